package com.google.android.gms.ads;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
