/*
 * Tests MyStringParser through both entry points: check_str for syntax and calculate_by_BigDecimal
 * for the value. value requires both to pass with no error left. rejected requires check_str to
 * fail at a given 0-based index, so every bad case pins where the first offending character is.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

public class MyStringParserTest {

    static BigDecimal value(String formula) {
        MyStringParser parser = new MyStringParser(formula);
        assertTrue(formula, parser.check_str());
        // parse resets pos and the error fields on each call, so the same parser can be evaluated
        // after check_str.
        BigDecimal value = parser.calculate_by_BigDecimal();
        assertFalse(formula, parser.error_flag);
        assertEquals(-1, parser.error_index);
        return value;
    }

    static void rejected(String formula, int index) {
        MyStringParser parser = new MyStringParser(formula);
        assertFalse(formula, parser.check_str());
        assertEquals(formula, index, parser.error_index);
    }

    @Test
    public void precedenceBracketsAndSigns() {
        // * and / bind first: 2+12-2 = 12.
        assertEquals(0, value("2+3*4-6/3=").compareTo(new BigDecimal("12")));
        // Left to right: (8-3)-2 = 3, not 8-(3-2) = 4... written as 7 elsewhere would be wrong;
        // the grouping gives 3.
        assertEquals(0, value("8-3-2=").compareTo(new BigDecimal("3")));
        assertEquals(0, value("(1+2)*3=").compareTo(new BigDecimal("9")));
        assertEquals(0, value("-5+2=").compareTo(new BigDecimal("-3")));
        // A sign is accepted right after "(".
        assertEquals(0, value("2*(-5)=").compareTo(new BigDecimal("-10")));
        assertEquals(0, value("=").compareTo(BigDecimal.ZERO));
    }

    @Test
    public void exactArithmeticAndRoundedDivision() {
        String big = "1" + "0".repeat(199);
        // A 200-digit sum stays exact; assertEquals on BigDecimal compares scale too.
        assertEquals(new BigDecimal(big).add(BigDecimal.ONE), value(big + "+1="));
        // 0.1*0.2 has scale 2, matching "0.02" exactly.
        assertEquals(new BigDecimal("0.02"), value("0.1*0.2="));
        assertEquals("0.66666667", value("2/3=").setScale(8, BigDecimal.ROUND_HALF_UP).toPlainString());
        // 1/3 has 32 threes, so times 3 it gives 0.999… with 32 nines, which rounds to 1 at 8
        // decimals.
        assertEquals(0, value("1/3*3=").setScale(8, BigDecimal.ROUND_HALF_UP).compareTo(BigDecimal.ONE));
    }

    @Test
    public void malformedFormulasPointAtTheFirstBadCharacter() {
        rejected("1.2.3=", 3);
        // factor needs a number, so ")" at 1 fails.
        rejected("()=", 1);
        // The absent ")" is reported at the "=", index 4.
        rejected("(1+2=", 4);
        // An "=" that is not last is reported one past it, at 4.
        rejected("1+2=5=", 4);
        rejected("+5=", 0);
        // A sign is allowed only at the start or after "(", so the second "-" at 2 fails.
        rejected("5--3=", 2);
        // After 2 comes neither an operator nor "=", so parse fails at 1.
        rejected("2(3)=", 1);
        rejected("1+2)=", 3);
        // The point alone has no digit; factor has moved past it and fails at 1.
        rejected(".=", 1);
        // After "+" a number is required; the end of text gives index 3, its length.
        rejected("12+", 3);
    }

    @Test
    public void divisionByZeroSetsTheErrorFlagWithoutThrowing() {
        // check_str skips the zero test, so the text is valid; only calculate_by_BigDecimal flags
        // the "/" at 3 and returns 0.
        MyStringParser parser = new MyStringParser("1+7/(2-2)=");
        assertTrue(parser.check_str());
        assertEquals(BigDecimal.ZERO, parser.calculate_by_BigDecimal());
        assertTrue(parser.error_flag);
        assertEquals(3, parser.error_index);
    }
}
