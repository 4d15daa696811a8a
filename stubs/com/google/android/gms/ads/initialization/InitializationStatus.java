// Stand-in for the ad service's initialisation status; MainActivity reads none of it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
