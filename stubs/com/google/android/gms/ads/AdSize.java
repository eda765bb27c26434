package com.google.android.gms.ads;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public class AdSize {
	/** The banner size. */
	public static final AdSize g = new AdSize();
}
