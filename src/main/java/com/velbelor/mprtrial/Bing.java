/*
 * Builds a Bing image search URL from query text passed through URLParamEncoder.
 */
package com.velbelor.mprtrial;

public class Bing {
	public static String bingImageSearchUrl(final String queryStr) {		
		URLParamEncoder encoder = new URLParamEncoder();
		return "http://www.bing.com/images/search?q="+encoder.encode(queryStr);
	}
}
