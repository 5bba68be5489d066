/*
 * Plain public-field holder for Last.fm username, password, API key and secret.
 */
package com.velbelor.mprtrial;

public class LastFMAuthData
{
	public String username;
	public String password;
	public String apiKey;
	public String apiSecret;
}
