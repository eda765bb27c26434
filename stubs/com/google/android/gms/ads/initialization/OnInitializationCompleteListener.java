package com.google.android.gms.ads.initialization;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
