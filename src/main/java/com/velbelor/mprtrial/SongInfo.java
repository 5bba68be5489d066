package com.velbelor.mprtrial;

import android.os.Parcel;
import android.os.Parcelable;

//***************************************************************************
/**
 * SongInfo
 * This is a class which defines a single song's information including
 *  - Song, Album and Artist Ids
 *  - Song, Album and Artist Names
 * It is Parcelable so that dialogs can keep their songs in saved instance state.
 */
//***************************************************************************

public class SongInfo implements Parcelable
{
	public long songId;         // the song's Id
	public long albumId;        // the song's album Id
	public long artistId;       // the song's artist Id
	public String songName;     // the song's name
	public String albumName;    // the song's album name
	public String artistName;   // the song's artist name

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(songId);
		out.writeLong(albumId);
		out.writeLong(artistId);
		out.writeString(songName);
		out.writeString(albumName);
		out.writeString(artistName);
	}

	public static final Parcelable.Creator<SongInfo> CREATOR = new Parcelable.Creator<SongInfo>() {
		public SongInfo createFromParcel(Parcel in) {
			SongInfo song = new SongInfo();
			song.songId = in.readLong();
			song.albumId = in.readLong();
			song.artistId = in.readLong();
			song.songName = in.readString();
			song.albumName = in.readString();
			song.artistName = in.readString();
			return song;
		}

		public SongInfo[] newArray(int size) {
			return new SongInfo[size];
		}
	};
}
