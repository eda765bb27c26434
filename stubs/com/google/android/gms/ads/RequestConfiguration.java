/*
 * Keeps only the max ad content rating; the library's class holds more settings.
 */
package com.google.android.gms.ads;

/** Stand-in for the ads library (play-services-ads): no ads are fetched or shown. */
public class RequestConfiguration {
	final String maxAdContentRating;

	RequestConfiguration(String maxAdContentRating) {
		this.maxAdContentRating = maxAdContentRating;
	}

	public Builder toBuilder() {
		return new Builder().setMaxAdContentRating(maxAdContentRating);
	}

	public static class Builder {
		private String maxAdContentRating;

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating);
		}
	}
}
