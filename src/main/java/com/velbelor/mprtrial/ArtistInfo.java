/*
 * Plain holder pairing an artist's name with its numeric id.
 */
package com.velbelor.mprtrial;

public class ArtistInfo 
{
	public String artistName;
	public long artistId;
}
