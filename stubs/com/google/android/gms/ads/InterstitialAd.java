package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public class InterstitialAd {
	private AdListener listener = new AdListener();
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	/** Whether an ad has been loaded. */
	public boolean b() {
		return loaded;
	}

	/** Shows the ad: there is nothing to show, so it closes at once. */
	public void i() {
		loaded = false;
		listener.f();
	}
}
