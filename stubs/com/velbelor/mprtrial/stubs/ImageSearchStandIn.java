/*
 * Stand-in for the image search site that the album art search asks (Yahoo's image search pages,
 * Yahoo.yahooImageSearchUrl) and for the image hosts its results name, served by the web stand-in
 * (WebStandIn) like the app's other web services. Nothing is canned: a run or test puts images on
 * the hosts (putImage) and says which of them the site finds for a query (putResults). A result
 * page lists each found image as the site's result data does: "iurl" (its URL, slashes escaped),
 * then its height "h" and width "w" (read from the image itself) and its place "pos". A query with no results gets a
 * page with none.
 */
package com.velbelor.mprtrial.stubs;

import com.velbelor.mprtrial.Yahoo;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

public class ImageSearchStandIn {

	// query (lower case) -> the image URLs the site finds for it
	private static final Map<String, List<String>> s_results = new ConcurrentHashMap<String, List<String>>();
	// image URL -> its bytes
	private static final Map<String, byte[]> s_images = new ConcurrentHashMap<String, byte[]>();

	/** An image host answers url with this image (PNG, JPEG, GIF). */
	public static void putImage(String url, byte[] image) throws Exception {
		s_images.put(url, image);
		final String data = "data:" + URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(image)) + ";base64," + Base64.getEncoder().encodeToString(image);
		WebStandIn.serve(url, new Function<URI, String>() {
			public String apply(URI request) {
				return data;
			}
		});
	}

	/** The image search site finds these images (put with putImage) for the query, in this order. */
	public static void putResults(String query, String... imageUrls) throws Exception {
		s_results.put(query.toLowerCase(Locale.US), Arrays.asList(imageUrls));
		WebStandIn.serve(Yahoo.yahooImageSearchUrl(""), SEARCH_SITE);
	}

	private static final Function<URI, String> SEARCH_SITE = new Function<URI, String>() {
		public String apply(URI request) {
			String query = "";
			for (String param : request.getRawQuery().split("&")) {
				try {
					if (param.startsWith("p=")) query = URLDecoder.decode(param.substring(2), "UTF-8");
				} catch (Exception e) {
					return null;
				}
			}
			List<String> found = s_results.get(query.toLowerCase(Locale.US));
			StringBuilder data = new StringBuilder();
			for (int i = 0; found != null && i < found.size(); i++) {
				try {
					BufferedImage image = ImageIO.read(new ByteArrayInputStream(s_images.get(found.get(i))));
					data.append(data.length() > 0 ? "," : "").append("{\"iurl\":\"").append(found.get(i).replace("/", "\\/"))
							.append("\",\"h\":\"").append(image.getHeight()).append("\",\"w\":\"").append(image.getWidth()).append("\",\"pos\":\"").append(i + 1).append("\"}");
				} catch (Exception e) {
					return null;
				}
			}
			return "<html><head><title>Image Search Results</title></head><body>\n<script>var results = [" + data + "];</script>\n</body></html>\n";
		}
	};
}
