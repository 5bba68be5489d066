/*
 * Stand-in for Google Play services' CastMediaControlIntent: the media route control category of
 * the cast devices that can run a given receiver application.
 */
package com.google.android.gms.cast;

public final class CastMediaControlIntent {

	public static String categoryForCast(String applicationId) {
		return "com.google.android.gms.cast.CATEGORY_CAST/" + applicationId;
	}
}
