package com.velbelor.mprtrial;

public class Lyrics {
	
	/**
	 * Fixed start of every lyrics URL; callers append the page-specific part.
	 */
	private static final String LYRICS_URL_PREFIX	= "http://lyrics.wikia.com/";
	
	/**
	 * Return the static string fragment of the URL that we append to when creating a lyrics URL at run-time
	 * @return the string fragment used to create a lyrics URL
	 */
	public static String lyricsUrlPrefix() { return(LYRICS_URL_PREFIX); }

} // Lyrics
