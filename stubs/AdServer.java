package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * A stand-in for the ad service, not the real one: a small HTTP server on the JDK's
 * com.sun.net.httpserver that computes every answer from the request and its catalog
 * (stubs/catalog.tsv). It answers GetAd2 with the next ad after lastPosition for the request type
 * (AdId -1 for an unknown app key, -2 when it has no ad of that type), serves the bodies, solid
 * colour PNGs, landing pages with a download link and an APK that aapt builds from a manifest,
 * and records requests, show logs and install reports.
 * Alone: java stubs/AdServer.java PORT; in-process: new AdServer(port, catalog).
 */
public final class AdServer {
	/** Seconds the client is told to wait when no ad of its type exists. */
	public static final int NO_AD_WAIT = 30;
	public static final String APK_PACKAGE = "com.selrafen.demoapp";
	static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> showLogs = new CopyOnWriteArrayList<>();
	public final List<Map<String, String>> installs = new CopyOnWriteArrayList<>();
	/** Paths of every GET: bodies, images, pages, the APK. */
	public final List<String> gets = new CopyOnWriteArrayList<>();

	private final Set<String> appKeys = new HashSet<>();
	/** Ads by kind (banner, full), in catalog order; an ad's position is its index. */
	private final Map<String, List<Ad>> ads = new HashMap<>();
	private final Map<String, Ad> byId = new HashMap<>();
	private final byte[] apk;
	private final HttpServer server;

	record Ad(String kind, String id, int showTime, int turns, List<String[]> bodies) {
	}

	public AdServer(int port, Path catalog) throws IOException, InterruptedException {
		for (String line : Files.readAllLines(catalog)) {
			String[] f = line.split("\t", -1);
			if (line.startsWith("#") || f.length < 2)
				continue;
			if (f[0].equals("app")) {
				appKeys.add(f[1]);
				continue;
			}
			Ad ad = byId.get(f[1]);
			if (ad == null) {
				ad = new Ad(f[0], f[1], Integer.parseInt(f[2]), Integer.parseInt(f[3]), new ArrayList<>());
				byId.put(f[1], ad);
				ads.computeIfAbsent(f[0], k -> new ArrayList<>()).add(ad);
			}
			ad.bodies().add(f);
		}
		apk = buildApk();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static void main(String[] args) throws Exception {
		AdServer s = new AdServer(Integer.parseInt(args[0]), Path.of("stubs/catalog.tsv"));
		System.out.println("ad service stand-in at " + s.url() + " (set AdConfig.serviceUrl to it)");
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An APK holding only a manifest, so PackageManager can read its package name. */
	private static byte[] buildApk() throws IOException, InterruptedException {
		Path dir = Files.createTempDirectory("adserver");
		Path manifest = Files.writeString(dir.resolve("AndroidManifest.xml"),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
						+ APK_PACKAGE + "\" android:versionCode=\"1\" android:versionName=\"1.0\"/>");
		Path out = dir.resolve("demo.apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.toString(), "-I",
				FRAMEWORK, "-F", out.toString()).inheritIO().start();
		if (aapt.waitFor() != 0)
			throw new IOException("aapt failed");
		return Files.readAllBytes(out);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		String base = "http://" + x.getRequestHeaders().getFirst("Host");
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = "application/json";
		byte[] out;
		if (path.endsWith("/GetAd2")) {
			out = head(form(x), base);
		} else if (path.endsWith("/ShowLog")) {
			showLogs.add(form(x));
			out = "true".getBytes();
		} else if (path.endsWith("/Install")) {
			installs.add(form(x));
			out = "true".getBytes();
		} else {
			gets.add(path);
			if (path.startsWith("/body/") && byId.containsKey(name)) {
				out = body(byId.get(name), base);
			} else if (path.startsWith("/img/") && name.matches("[0-9a-f]{6}\\.png")) {
				type = "image/png";
				out = png(Integer.parseInt(name.substring(0, 6), 16));
			} else if (path.startsWith("/page/")) {
				type = "text/html; charset=utf-8";
				out = ("<html><body><h1>Ad " + name + "</h1><a href=\"" + base
						+ "/apk/demo.apk\">Download</a></body></html>").getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/apk/demo.apk")) {
				type = "application/vnd.android.package-archive";
				out = apk;
			} else {
				x.sendResponseHeaders(404, -1);
				x.close();
				return;
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(200, out.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(out);
		}
	}

	private static Map<String, String> form(HttpExchange x) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The next ad of the request's type after its lastPosition, round robin. */
	private byte[] head(Map<String, String> form, String base) {
		requests.add(form);
		String json;
		List<Ad> list = ads.get("2".equals(form.get("requestType")) ? "full" : "banner");
		if (!appKeys.contains(form.get("appId"))) {
			json = "{\"AdId\":-1}";
		} else if (list == null) {
			json = "{\"AdId\":-2,\"ShowTime\":" + NO_AD_WAIT + "}";
		} else {
			int position = Integer.parseInt(form.getOrDefault("lastPosition", "-1")) + 1;
			position = position < 0 || position >= list.size() ? 0 : position;
			Ad ad = list.get(position);
			json = String.format("{\"AdId\":%s,\"ShowTime\":%d,\"Turns\":%d,\"AdType\":%d,"
					+ "\"LastPosition\":%d,\"Uri\":\"%s/body/%s\"}", ad.id(), ad.showTime(), ad.turns(),
					ad.kind().equals("full") ? 2 : 1, position, base, ad.id());
		}
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] body(Ad ad, String base) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < ad.bodies().size(); i++) {
			String[] f = ad.bodies().get(i);
			json.append(i > 0 ? "," : "").append(String.format("{\"Id\":\"%d\",\"Type\":\"%s\","
					+ "\"WidthPercent\":%s,\"Image\":\"%s\",\"Text\":\"%s\",\"Title\":\"%s\","
					+ "\"Content\":\"%s\",\"Link\":\"%s/page/%s-%d\"}", i + 1, f[4], f[5],
					f[6].isEmpty() ? "" : base + "/img/" + f[6] + ".png", f[7], f[8], f[9], base, ad.id(), i));
		}
		return json.append("]").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		var g = image.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
