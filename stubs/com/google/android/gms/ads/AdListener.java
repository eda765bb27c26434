package com.google.android.gms.ads;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public class AdListener {
	/** The ad was closed. */
	public void f() {
	}
}
