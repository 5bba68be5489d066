/*
 * Plain public-field holder for one scrobble's session key, artist, song and timestamp.
 */
package com.velbelor.mprtrial;

public class LastFMScrobbleData
{
	public String lastFMSessionKey;
	public String artistName;
	public String songName;
	public long timestamp;
}
