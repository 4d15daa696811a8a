package jp.obratix.powerpocketcalc;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Checks and evaluates one formula line such as "(1+2)*3=". A formula is numbers of digits with
 * at most one ".", the operators + - * / (* and / before + and -, left to right), balanced
 * brackets, a "-" sign only at the very start or right after "(", and one "=" only at the end.
 * An empty formula ("=") is worth 0, like the cleared calculator.
 */
public class MyStringParser {

	/** Quotients are cut at this many decimals, well past the 8 that MainActivity shows. */
	static final int DIVIDE_SCALE = 32;

	boolean error_flag = false;
	/** 0-based position of the first offending character, or -1 while there is no error. */
	int error_index = -1;

	String formula;
	int pos;
	boolean calc_flag;

	public MyStringParser(String formula) {
		this.formula = formula;
	}

	/** True when the text is a well-formed formula; otherwise error_index tells where it fails. */
	public boolean check_str() {
		calc_flag = false;
		return parse() != null;
	}

	/** The formula's value; division by zero sets error_flag, with error_index at its "/", and gives 0. */
	public BigDecimal calculate_by_BigDecimal() {
		calc_flag = true;
		BigDecimal value = parse();
		return value == null ? BigDecimal.ZERO : value;
	}

	BigDecimal parse() {
		pos = 0;
		error_flag = false;
		error_index = -1;
		BigDecimal value = BigDecimal.ZERO;
		if (peek() != '=') {
			value = expression();
		}
		if (value != null && (peek() != '=' || pos != formula.length() - 1)) {
			value = fail(peek() == '=' ? pos + 1 : pos);
		}
		return error_flag ? null : value;
	}

	/** expression := ["-"] term (("+" | "-") term)* ; the sign is allowed here only. */
	BigDecimal expression() {
		boolean negative = peek() == '-';
		if (negative) pos++;
		BigDecimal value = term();
		if (value == null) return null;
		if (negative) value = value.negate();
		while (peek() == '+' || peek() == '-') {
			char op = formula.charAt(pos++);
			BigDecimal right = term();
			if (right == null) return null;
			value = op == '+' ? value.add(right) : value.subtract(right);
		}
		return value;
	}

	/** term := factor (("*" | "/") factor)* */
	BigDecimal term() {
		BigDecimal value = factor();
		while (value != null && (peek() == '*' || peek() == '/')) {
			int op_index = pos;
			char op = formula.charAt(pos++);
			BigDecimal right = factor();
			if (right == null) return null;
			if (op == '*') {
				value = value.multiply(right);
			} else if (right.signum() == 0) {
				if (calc_flag) return fail(op_index);
			} else {
				value = value.divide(right, DIVIDE_SCALE, RoundingMode.HALF_UP);
			}
		}
		return value;
	}

	/** factor := number | "(" expression ")" */
	BigDecimal factor() {
		if (peek() == '(') {
			pos++;
			BigDecimal value = expression();
			if (value == null) return null;
			if (peek() != ')') return fail(pos);
			pos++;
			return value;
		}
		int start = pos;
		boolean digit = false;
		boolean point = false;
		while ((peek() >= '0' && peek() <= '9') || peek() == '.') {
			if (peek() == '.') {
				if (point) return fail(pos);
				point = true;
			} else {
				digit = true;
			}
			pos++;
		}
		if (!digit) return fail(pos);
		return new BigDecimal(formula.substring(start, pos));
	}

	char peek() {
		return pos < formula.length() ? formula.charAt(pos) : '\0';
	}

	BigDecimal fail(int index) {
		error_flag = true;
		error_index = index;
		return null;
	}
}
