package com.velbelor.mprtrial;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the page at the URL given to execute, off the UI thread, and hands its body to
 * handleResult on that same background thread (null when the fetch failed). A cancelled task hands
 * nothing on.
 */
public abstract class HTTPAsyncTask extends AsyncTask<String, Void, String> {

	private static boolean m_ERROR = true;

	/**
	 * Parses the fetched page; runs on the background thread, so UI work must be posted.
	 */
	public abstract void handleResult(String result);

	@Override
	protected String doInBackground(String... urls) {
		String result = null;
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) new URL(urls[0]).openConnection();
			urlConn.setConnectTimeout(10000);
			urlConn.setReadTimeout(20000);
			if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = urlConn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int bytesRead;
				while ((bytesRead = is.read(buffer)) != -1 && !isCancelled()) {
					body.write(buffer, 0, bytesRead);
				}
				is.close();
				// The page's own charset if it names one, else UTF-8
				String charset = "UTF-8";
				String contentType = urlConn.getContentType();
				if (contentType != null && contentType.toLowerCase().contains("charset=")) {
					charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
				}
				result = body.toString(charset);
			} else {
				Log.w("com.velbelor.mprtrial:WARNING in HTTPAsyncTask doInBackground", "HTTP " + urlConn.getResponseCode() + " for " + urls[0]);
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in HTTPAsyncTask doInBackground", e.getMessage(), e);
		} finally {
			if (urlConn != null) urlConn.disconnect();
		}
		if (!isCancelled()) handleResult(result);
		return result;
	}
}
