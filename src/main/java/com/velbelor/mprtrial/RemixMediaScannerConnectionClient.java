/*
 * Rescans a single media file and, once the scan is done, refreshes playback state if that file is
 * the one currently playing. The caller builds the client, assigns a MediaScannerConnection to
 * connection and connects it. The connected callback starts the scan, and the completion callback
 * disconnects, compares the service's audio id with songId, and then updates the cursor, the album
 * art and the owning screen's list.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

public final class RemixMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {
	private final IMediaService mService;
	private final Context context;
	private final String path;
	private final String mimeType;
	private final long songId;

	/**
	 * This must be set before the connection connects, because onMediaScannerConnected
	 * dereferences it.
	 */
	public MediaScannerConnection connection;

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public RemixMediaScannerConnectionClient(Context context, IMediaService mService, long songId, String path,
			String mimeType) {
		this.context = context;
		this.mService = mService;
		this.songId = songId;
		this.path = path;
		this.mimeType = mimeType;
	}

	public void onMediaScannerConnected() {
		if(m_INFO)Log.i("com.velbelor.mprtrial:RemixMediaScannerConnectionClient onMediaScannerConnected",
				"path = "+path);
		connection.scanFile(path, mimeType);
	}

	/**
	 * The path parameter shadows the field and holds the path reported by the scanner. The
	 * connection is closed before any service work, so a later failure cannot leave it open.
	 */
	public void onScanCompleted(String path, Uri uri) {
		if(m_INFO)Log.i("com.velbelor.mprtrial:RemixMediaScannerConnectionClient onScanCompleted",
				"path = "+path);
		connection.disconnect();

		if (mService != null) {
			try {
				if(m_INFO)Log.i("com.velbelor.mprtrial:RemixMediaScannerConnectionClient onScanCompleted",
						"mService.getAudioId() = "+mService.getAudioId()+", songId = "+songId);
				
				long audioID = mService.getAudioId();
				
				// refresh only if the scanned file is the track currently playing
				if(audioID == songId)
				{					
					mService.updateCursor();
					mService.updateAlbumArt(true);
					
					// This compares the exact direct superclass, so a context that is two
					// inheritance levels below RemixBrowsingFragmentActivity is not refreshed.
					if(context.getClass().getSuperclass() == RemixBrowsingFragmentActivity.class)
						((RemixBrowsingFragmentActivity)context).updateList();
				}
			} catch (RemoteException ex) {
				// A remote call failure is logged and leaves the remaining refresh steps undone.
				if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in com.velbelor.mprtrial:RemixMediaScannerConnectionClient onScanCompleted (RemoteException)",ex.getMessage(),ex);	      
			}
			catch(Exception e){
				if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in com.velbelor.mprtrial:RemixMediaScannerConnectionClient onScanCompleted",e.getMessage(),e);
			}
		}
		else{
			if(m_INFO)Log.i("com.velbelor.mprtrial:RemixMediaScannerConnectionClient onScanCompleted",
					"mService is NULL");			
		}
	}
}
