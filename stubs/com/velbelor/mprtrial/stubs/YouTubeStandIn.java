/*
 * Stand-in for YouTube's web services, served by WebStandIn (no URL of the app changes): the YouTube
 * Data API v3 that YouTubePlayerDialogFragment calls through the google-api-services-youtube client
 * (search.list and videos.list, JSON), the thumbnail images its search answers point at, and the
 * older video search feed (gdata, JSON) whose first entry YoutubeJSONTask turns into a shared link.
 * It answers from the videos a run or test adds with addVideo, and the Data API takes only the
 * developer key given with setDataKey (any other key answers the API's keyInvalid error).
 * Searches rank the videos by how many words of the query their title and channel hold.
 */
package com.velbelor.mprtrial.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class YouTubeStandIn implements Function<URI, String>, HttpHandler {

	public static final String DATA_API = "https://www.googleapis.com/youtube/v3/";
	public static final String THUMBNAILS = "https://i.ytimg.com/vi/";
	public static final String FEED = "http://gdata.youtube.com/feeds/api/videos";

	// { id, title, channel, length in seconds }, in the order added; thumbnails by video id
	private static final List<String[]> s_videos = WebStandIn.shared("youtube.videos", new CopyOnWriteArrayList<String[]>());
	private static final Map<String, byte[]> s_thumbnails = WebStandIn.shared("youtube.thumbnails", new ConcurrentHashMap<String, byte[]>());
	private static final Map<String, String> s_keys = WebStandIn.shared("youtube.keys", new ConcurrentHashMap<String, String>());

	/** A video the searches find; its thumbnail is the image (bytes of a JPEG) the answers point at. */
	public static void addVideo(String videoId, String title, String channel, int seconds, byte[] thumbnail) throws Exception {
		s_videos.add(new String[] { videoId, title, channel, String.valueOf(seconds) });
		s_thumbnails.put(videoId, thumbnail);
		serveAll();
	}

	/** The developer key the Data API accepts. */
	public static void setDataKey(String key) throws Exception {
		s_keys.put("data", key);
		serveAll();
	}

	// both https hosts at once, so that one key names them before the first TLS connection
	private static void serveAll() throws Exception {
		YouTubeStandIn standIn = new YouTubeStandIn();
		WebStandIn.serve(DATA_API, standIn);
		WebStandIn.serve(THUMBNAILS, standIn);
		WebStandIn.serve(FEED, standIn);
	}

	public String apply(URI request) {
		return null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI request = exchange.getRequestURI();
		String path = request.getPath();
		Map<String, String> params = new HashMap<String, String>();
		if (request.getRawQuery() != null) {
			for (String pair : request.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			if (path.startsWith("/vi/")) {
				body = s_thumbnails.get(path.split("/")[2]);
				type = "image/jpeg";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else if (path.startsWith("/feeds/")) {
				body = feed(params).toString().getBytes("UTF-8");
			} else if (!params.containsKey("key") || !params.get("key").equals(s_keys.get("data"))) {
				status = 400;
				body = error(400, "keyInvalid", "Bad Request").toString().getBytes("UTF-8");
			} else if (path.endsWith("/search")) {
				body = search(params).toString().getBytes("UTF-8");
			} else if (path.endsWith("/videos")) {
				body = videos(params).toString().getBytes("UTF-8");
			} else {
				status = 404;
				body = error(404, "notFound", "Not Found").toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	// the videos holding words of the query, most words first, at most max of them
	private static List<String[]> find(String query, String max) {
		String[] words = query.toLowerCase(Locale.US).trim().split("\\s+");
		List<String[]> found = new ArrayList<String[]>();
		List<Integer> scores = new ArrayList<Integer>();
		for (String[] video : s_videos) {
			String text = (video[1] + " " + video[2]).toLowerCase(Locale.US);
			int score = 0;
			for (String word : words) if (word.length() > 0 && text.contains(word)) score++;
			if (score == 0) continue;
			int at = 0;
			while (at < scores.size() && scores.get(at) >= score) at++;
			found.add(at, video);
			scores.add(at, score);
		}
		int limit = max != null ? Integer.parseInt(max) : 5;
		return found.size() > limit ? found.subList(0, limit) : found;
	}

	private static JSONObject search(Map<String, String> params) throws Exception {
		JSONArray items = new JSONArray();
		for (String[] video : find(params.containsKey("q") ? params.get("q") : "", params.get("maxResults"))) {
			JSONObject thumbnail = new JSONObject().put("url", THUMBNAILS + video[0] + "/default.jpg").put("width", 120).put("height", 90);
			JSONObject snippet = new JSONObject().put("title", video[1]).put("channelTitle", video[2])
					.put("thumbnails", new JSONObject().put("default", thumbnail));
			items.put(new JSONObject().put("kind", "youtube#searchResult")
					.put("id", new JSONObject().put("kind", "youtube#video").put("videoId", video[0])).put("snippet", snippet));
		}
		return new JSONObject().put("kind", "youtube#searchListResponse").put("items", items);
	}

	private static JSONObject videos(Map<String, String> params) throws Exception {
		JSONArray items = new JSONArray();
		for (String id : params.containsKey("id") ? params.get("id").split(",") : new String[0]) {
			for (String[] video : s_videos) {
				if (!video[0].equals(id)) continue;
				int seconds = Integer.parseInt(video[3]);
				// ISO 8601 as the API writes it: PT4M13S, PT45S, PT1H2M, zero parts left out
				String duration = "PT" + (seconds >= 3600 ? seconds / 3600 + "H" : "") + (seconds % 3600 >= 60 ? seconds % 3600 / 60 + "M" : "")
						+ (seconds % 60 > 0 || seconds == 0 ? seconds % 60 + "S" : "");
				items.put(new JSONObject().put("kind", "youtube#video").put("id", id).put("contentDetails", new JSONObject().put("duration", duration)));
				break;
			}
		}
		return new JSONObject().put("kind", "youtube#videoListResponse").put("items", items);
	}

	// the feed's JSON (alt=json): an entry per video found, none when nothing is found
	private static JSONObject feed(Map<String, String> params) throws Exception {
		List<String[]> found = find(params.containsKey("q") ? params.get("q") : "", params.get("max-results"));
		JSONObject feed = new JSONObject().put("openSearch$totalResults", new JSONObject().put("$t", found.size()));
		if (!found.isEmpty()) {
			JSONArray entries = new JSONArray();
			for (String[] video : found) {
				entries.put(new JSONObject()
						.put("id", new JSONObject().put("$t", FEED + "/" + video[0]))
						.put("title", new JSONObject().put("$t", video[1]).put("type", "text"))
						.put("content", new JSONObject().put("type", "application/x-shockwave-flash")
								.put("src", "http://www.youtube.com/v/" + video[0] + "?version=3&f=videos&app=youtube_gdata"))
						.put("link", new JSONArray().put(new JSONObject().put("rel", "alternate").put("type", "text/html")
								.put("href", "http://www.youtube.com/watch?v=" + video[0] + "&feature=youtube_gdata")))
						.put("author", new JSONArray().put(new JSONObject().put("name", new JSONObject().put("$t", video[2]))))
						.put("media$group", new JSONObject().put("yt$duration", new JSONObject().put("seconds", video[3]))));
			}
			feed.put("entry", entries);
		}
		return new JSONObject().put("version", "1.0").put("encoding", "UTF-8").put("feed", feed);
	}

	private static JSONObject error(int code, String reason, String message) throws Exception {
		JSONObject error = new JSONObject().put("domain", "global").put("reason", reason).put("message", message);
		return new JSONObject().put("error", new JSONObject().put("errors", new JSONArray().put(error)).put("code", code).put("message", message));
	}
}
