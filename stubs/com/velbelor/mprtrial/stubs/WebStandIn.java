/*
 * Stand-in for the web sites and web services the app fetches from, none of which can be reached
 * here. One small web server on this machine's loopback address answers every host registered
 * with it, on the port the app's URL names (80 for http and 443 for https when the URL names none:
 * binding those needs root). No URL of the app changes: each host served is written into the hosts
 * file that -Djdk.net.hosts.file names (the JVM then resolves every name from that file alone), and
 * for https a self-signed key is made at run time (keytool) and its certificate written into the
 * JKS trust store that -Djavax.net.ssl.trustStore names. The JVM reads that trust store at its first
 * TLS connection, so a run registers its https services before it makes one. Under Robolectric
 * each sandbox loads this class anew, so the server's state lives once per JVM, in JDK types kept in
 * the system properties.
 * Pages are rendered from what runs and tests register with the server, nothing is canned:
 * - the lyrics site (Lyrics.lyricsUrlPrefix()): putLyrics(artist, song, lyrics) gives it the page
 *   "Artist:Song" with those lyrics in its lyrics box, as LyricsHTTPTask parses it; any other name
 *   answers 404.
 * The app's other web services (image search pages and hosts, the YouTube Data API and video feed,
 * Last.fm) go in the same way: a page registered with serve(url prefix, page), beside the lyrics site
 * (the image search site and image hosts: ImageSearchStandIn); a page that is a file of no text (an
 * image) answers a data URL of its bytes. A page that is also an HttpHandler answers the exchange
 * itself (a request's method and body, its own status, content type and bytes), and keeps its state
 * with shared(name, initial) as this does (YouTubeStandIn, LastfmStandIn).
 */
package com.velbelor.mprtrial.stubs;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.velbelor.mprtrial.Lyrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

public class WebStandIn {

	private static final String KEY_PASSWORD = "stand-in";

	// The one server of the JVM: "host:port/path prefix" -> page (the decoded path and raw query are
	// in the URI; null for no such page, 404), the ports listened on, the hosts served, the https ones
	private static final Map<String, Function<URI, String>> s_pages = shared("pages", new ConcurrentHashMap<String, Function<URI, String>>());
	private static final Set<Integer> s_ports = shared("ports", new HashSet<Integer>());
	private static final TreeSet<String> s_hosts = shared("hosts", new TreeSet<String>());
	private static final TreeSet<String> s_tlsHosts = shared("tlsHosts", new TreeSet<String>());
	// the https listeners' key: the one made last
	private static final AtomicReference<X509KeyManager> s_key = shared("key", new AtomicReference<X509KeyManager>());

	@SuppressWarnings("unchecked")
	static <T> T shared(String name, T initial) {
		synchronized (System.getProperties()) {
			String key = WebStandIn.class.getName() + "." + name;
			if (!System.getProperties().containsKey(key)) System.getProperties().put(key, initial);
			return (T) System.getProperties().get(key);
		}
	}

	/**
	 * Answers the requests under urlPrefix (scheme, host, optional port and path, as the app's code
	 * writes it) with the page; a longer prefix of the same host wins.
	 */
	public static void serve(String urlPrefix, Function<URI, String> page) throws Exception {
		synchronized (s_pages) {
			URL url = new URL(urlPrefix);
			String host = url.getHost().toLowerCase(Locale.US);
			int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();
			s_pages.put(host + ":" + port + url.getPath(), page);
			boolean tls = url.getProtocol().equals("https");
			if (s_hosts.add(host)) writeHostsFile();
			if (!s_ports.contains(port)) {
				InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
				HttpServer server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
				if (tls) {
					SSLContext ssl = SSLContext.getInstance("TLS");
					ssl.init(new KeyManager[] { KEY }, null, null);
					((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(ssl));
				}
				server.createContext("/", DISPATCHER);
				server.start();
				s_ports.add(port);
				Log.i("com.velbelor.mprtrial:WebStandIn serve", "listening on " + address);
			}
			if (tls && s_tlsHosts.add(host)) makeKey();
		}
	}

	// Every host served resolves to the loopback address
	private static void writeHostsFile() throws IOException {
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile == null) throw new IllegalStateException("run with -Djdk.net.hosts.file=<a file the stand-in writes>");
		FileWriter out = new FileWriter(hostsFile, false);
		for (String host : s_hosts) out.write(InetAddress.getLoopbackAddress().getHostAddress() + " " + host + "\n");
		out.close();
	}

	private static final X509ExtendedKeyManager KEY = new X509ExtendedKeyManager() {
		public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) { return s_key.get().chooseServerAlias(keyType, issuers, null); }
		public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) { return s_key.get().chooseServerAlias(keyType, issuers, socket); }
		public String[] getServerAliases(String keyType, Principal[] issuers) { return s_key.get().getServerAliases(keyType, issuers); }
		public X509Certificate[] getCertificateChain(String alias) { return s_key.get().getCertificateChain(alias); }
		public PrivateKey getPrivateKey(String alias) { return s_key.get().getPrivateKey(alias); }
		public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) { return null; }
		public String[] getClientAliases(String keyType, Principal[] issuers) { return null; }
	};

	// A new self-signed key naming every https host so far; its certificate becomes the trust store
	private static void makeKey() throws Exception {
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		if (trustStore == null) throw new IllegalStateException("run with -Djavax.net.ssl.trustStore=<a file the stand-in writes> -Djavax.net.ssl.trustStoreType=JKS");
		File keyFile = File.createTempFile("web-stand-in", ".p12");
		keyFile.delete();
		StringBuilder names = new StringBuilder("SAN=");
		for (String host : s_tlsHosts) names.append(names.length() > 4 ? "," : "").append("dns:").append(host);
		Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin" + File.separator + "keytool").getPath(),
				"-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
				"-dname", "CN=" + s_tlsHosts.first(), "-ext", names.toString(), "-storetype", "PKCS12",
				"-keystore", keyFile.getPath(), "-storepass", KEY_PASSWORD, "-keypass", KEY_PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) throw new IOException("keytool could not make the key");
		KeyStore key = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keyFile);
		key.load(in, KEY_PASSWORD.toCharArray());
		in.close();
		keyFile.delete();
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("stand-in", key.getCertificate("stand-in"));
		OutputStream out = new FileOutputStream(trustStore);
		trust.store(out, KEY_PASSWORD.toCharArray());
		out.close();
		KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
		keys.init(key, KEY_PASSWORD.toCharArray());
		s_key.set((X509KeyManager) keys.getKeyManagers()[0]);
	}

	private static final HttpHandler DISPATCHER = new HttpHandler() {
		public void handle(HttpExchange exchange) throws IOException {
			String page = null;
			try {
				String host = exchange.getRequestHeaders().getFirst("Host").toLowerCase(Locale.US).replaceFirst(":\\d+$", "");
				String path = host + ":" + exchange.getLocalAddress().getPort() + exchange.getRequestURI().getPath();
				String prefix = null;
				for (String p : s_pages.keySet()) {
					if (path.startsWith(p) && (prefix == null || p.length() > prefix.length())) prefix = p;
				}
				if (prefix != null && s_pages.get(prefix) instanceof HttpHandler) {
					Log.i("com.velbelor.mprtrial:WebStandIn handle", exchange.getRequestMethod() + " " + path);
					((HttpHandler) s_pages.get(prefix)).handle(exchange);
					return;
				}
				if (prefix != null) page = s_pages.get(prefix).apply(exchange.getRequestURI());
				Log.i("com.velbelor.mprtrial:WebStandIn handle", exchange.getRequestMethod() + " " + path + ": " + (page != null ? 200 : 404));
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in WebStandIn handle", e.getMessage(), e);
			}
			byte[] body = (page != null ? page : "<html><body><h1>Not Found</h1></body></html>").getBytes("UTF-8");
			String type = "text/html; charset=UTF-8";
			// a file that is no text (an image, ...) is answered as a data URL: "data:<type>;base64,<bytes>"
			if (page != null && page.startsWith("data:")) {
				type = page.substring(5, page.indexOf(';'));
				body = Base64.getDecoder().decode(page.substring(page.indexOf(',') + 1));
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(page != null ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	};

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/* *** the lyrics site: a page per "Artist:Song", its lyrics in the lyrics box *** */

	private static final Map<String, String> s_lyrics = shared("lyrics", new ConcurrentHashMap<String, String>());

	/**
	 * Gives the lyrics site the page of a song, named as the site names it ("Artist:Song"), with
	 * these lyrics (lines split by '\n'; "" for a page that has no lyrics).
	 */
	public static void putLyrics(String artist, String song, String lyrics) throws Exception {
		s_lyrics.put(artist + ":" + song, lyrics);
		serve(Lyrics.lyricsUrlPrefix(), LYRICS_SITE);
	}

	private static final Function<URI, String> LYRICS_SITE = new Function<URI, String>() {
		public String apply(URI request) {
			String name = request.getPath().substring(1);
			String lyrics = s_lyrics.get(name);
			if (lyrics == null) return null;
			return "<html><head><title>" + html(name) + " Lyrics</title></head><body>\n<h1>" + html(name) + "</h1>\n"
					+ "<div class='lyricbox'><div class='lyricsbreak'></div>" + html(lyrics).replace("\n", "<br />")
					+ "<!-- end of the lyrics --></div>\n</body></html>\n";
		}
	};
}
