/*
 * Stand-in for the Last.fm web service (API 2.0 at ws.audioscrobbler.com), served by WebStandIn (no
 * URL of the app changes), as lastfm-java calls it: auth.getMobileSession, track.updateNowPlaying and
 * track.scrobble, posted as forms and answered in the service's XML. It knows the accounts a run or
 * test adds with addUser: a login with the right password (lastfm-java's authToken, the MD5 of the
 * user name and the password's MD5) gets a new session key, a wrong one the service's error 4; calls
 * with a key it did not give answer error 9. It keeps what each account was sent (nowPlaying,
 * scrobbles). While setAvailable(false), every call answers error 16, the service's "temporarily
 * unavailable".
 */
package com.velbelor.mprtrial.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

public class LastfmStandIn implements Function<URI, String>, HttpHandler {

	public static final String API_ROOT = "http://ws.audioscrobbler.com/2.0/";

	// user -> password, session key -> user, "user/nowplaying" and "user/scrobbles" -> "Artist - Track" sent
	private static final Map<String, String> s_users = WebStandIn.shared("lastfm.users", new ConcurrentHashMap<String, String>());
	private static final Map<String, String> s_sessions = WebStandIn.shared("lastfm.sessions", new ConcurrentHashMap<String, String>());
	private static final Map<String, List<String>> s_sent = WebStandIn.shared("lastfm.sent", new ConcurrentHashMap<String, List<String>>());
	private static final AtomicBoolean s_available = WebStandIn.shared("lastfm.available", new AtomicBoolean(true));

	public static void addUser(String username, String password) throws Exception {
		s_users.put(username, password);
		s_sent.put(username + "/nowplaying", new CopyOnWriteArrayList<String>());
		s_sent.put(username + "/scrobbles", new CopyOnWriteArrayList<String>());
		WebStandIn.serve(API_ROOT, new LastfmStandIn());
	}

	public static void setAvailable(boolean available) {
		s_available.set(available);
	}

	/** The tracks the account was told are playing, "Artist - Track", oldest first. */
	public static List<String> nowPlaying(String username) {
		return s_sent.get(username + "/nowplaying");
	}

	/** The scrobbles the account took, "Artist - Track @timestamp", oldest first. */
	public static List<String> scrobbles(String username) {
		return s_sent.get(username + "/scrobbles");
	}

	public String apply(URI request) {
		return null;
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		ByteArrayOutputStream form = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) form.write(buffer, 0, n);
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (form.toString("UTF-8") + "&" + (query != null ? query : "")).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String method = params.get("method");
		String user = params.containsKey("sk") ? s_sessions.get(params.get("sk")) : null;
		int status = 200;
		String content;
		if (!s_available.get()) {
			status = 503;
			content = error(16, "There was a temporary error processing your request. Please try again");
		} else if ("auth.getMobileSession".equals(method)) {
			String username = params.get("username");
			String password = username != null ? s_users.get(username) : null;
			if (password == null || !md5(username + md5(password)).equals(params.get("authToken"))) {
				status = 403;
				content = error(4, "Authentication Failed - You do not have permissions to access the service");
			} else {
				String key = md5(UUID.randomUUID().toString());
				s_sessions.put(key, username);
				content = "<session><name>" + xml(username) + "</name><key>" + key + "</key><subscriber>0</subscriber></session>";
			}
		} else if (!"track.updateNowPlaying".equals(method) && !"track.scrobble".equals(method)) {
			status = 400;
			content = error(3, "Invalid Method - No method with that name in this package");
		} else if (user == null) {
			status = 403;
			content = error(9, "Invalid session key - Please re-authenticate");
		} else if (params.get("artist") == null || params.get("track") == null || (method.equals("track.scrobble") && params.get("timestamp") == null)) {
			status = 400;
			content = error(6, "Invalid parameters - Your request is missing a required parameter");
		} else {
			String track = "<track corrected=\"0\">" + xml(params.get("track")) + "</track><artist corrected=\"0\">" + xml(params.get("artist"))
					+ "</artist><album corrected=\"0\"></album><albumArtist corrected=\"0\"></albumArtist>";
			if (method.equals("track.updateNowPlaying")) {
				nowPlaying(user).add(params.get("artist") + " - " + params.get("track"));
				content = "<nowplaying>" + track + "<ignoredMessage code=\"0\"></ignoredMessage></nowplaying>";
			} else {
				scrobbles(user).add(params.get("artist") + " - " + params.get("track") + " @" + params.get("timestamp"));
				content = "<scrobbles accepted=\"1\" ignored=\"0\"><scrobble>" + track + "<timestamp>" + xml(params.get("timestamp"))
						+ "</timestamp><ignoredMessage code=\"0\"></ignoredMessage></scrobble></scrobbles>";
			}
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<lfm status=\"" + (status == 200 ? "ok" : "failed") + "\">" + content + "</lfm>\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String error(int code, String message) {
		return "<error code=\"" + code + "\">" + message + "</error>";
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(String text) throws IOException {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
