/*
 * Checks that FileServer sends a file's exact bytes over HTTP, whatever path is asked for. The
 * test writes 200000 random bytes to a temporary file and finds a free loopback port. It then
 * starts the server on that port and fetches a path that does not match the file's name. Finally
 * it compares the status, the content type and the whole body.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileServerTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void servesTheFileToAnHttpClientWhateverThePath() throws Exception
	{
		byte[] song = new byte[200000];
		// The fixed seed 7 gives the same bytes on every run, so a failure can be repeated.
		new Random(7).nextBytes(song);
		File songFile = m_folder.newFile("song.mp3");
		try (FileOutputStream out = new FileOutputStream(songFile)) {
			out.write(song);
		}

		InetAddress loopback = InetAddress.getLoopbackAddress();
		int port;
		// Port 0 lets the system choose a free port; the socket closes at the end of the try, so
		// the server can bind that port.
		try (ServerSocket socket = new ServerSocket(0, 1, loopback)) {
			port = socket.getLocalPort();
		}
		FileServer server = new FileServer(songFile.getPath(), "audio/mpeg", port);
		server.start();
		try {
			// The path names neither the file nor its folder, so a 200 with the file's bytes shows
			// that the path is ignored.
			HttpURLConnection connection = (HttpURLConnection) new URL("http", loopback.getHostAddress(), port, "/cast/any-name").openConnection();
			assertEquals(200, connection.getResponseCode());
			assertEquals("audio/mpeg", connection.getContentType());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				// read on a non-empty buffer returns at least one byte or -1, so the loop ends
				// only at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					body.write(buffer, 0, n);
				}
			}
			assertArrayEquals(song, body.toByteArray());
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop();
		}
	}
}
