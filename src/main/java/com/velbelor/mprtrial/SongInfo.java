package com.velbelor.mprtrial;

//***************************************************************************
/**
 * SongInfo
 * This is a class which defines a single song's information including
 *  - Song, Album and Artist Ids
 *  - Song, Album and Artist Names
 */
//***************************************************************************

public class SongInfo
{
	public long songId;         // the song's Id
	public long albumId;        // the song's album Id
	public long artistId;       // the song's artist Id
	public String songName;     // the song's name
	public String albumName;    // the song's album name
	public String artistName;   // the song's artist name
}
