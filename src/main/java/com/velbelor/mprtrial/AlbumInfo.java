package com.velbelor.mprtrial;

//***************************************************************************
/**
 * AlbumInfo
 * This is a class which defines a single album's information including
 *  - Album Id
 *  - Album Name
 *  - Artist Name
 */
//***************************************************************************

public class AlbumInfo
{
	/**
	 * A plain holder with public fields and no validation; the name fields may be null.
	 */
	public long albumId;        // the album's Id
    public String albumName;    // the album's name
    public String artistName;   // the album's artist name
}
