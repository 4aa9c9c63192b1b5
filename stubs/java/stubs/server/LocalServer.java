// Stands in for the maker's servers (theme list and images, Explore, auth-code mail, upgrade, feedback): one local HTTP server.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlanor.privacysecurity.http.Host;
import com.zenlanor.privacysecurity.theme.ThemeConstant;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the app's server calls from the files in stubs/data and from each request. The app's
 * host names reach it through stubs/hosts (-Djdk.net.hosts.file). System properties: stubs.port
 * (80), and, read on each request so that a test can point them at its own folders, stubs.dir
 * (stubs, holding data/) and stubs.out (target/stubs-out), where the server "mails" an auth code
 * as mail/&lt;address&gt; (the file holds the code) and appends each feedback to feedback.txt.
 */
public class LocalServer implements HttpHandler {

	private static final Pattern IMAGE = Pattern.compile(".*/img/([0-9a-fA-F]{6})_(\\d{1,4})x(\\d{1,4})\\.png");
	private static final String DATA_PATH = URI.create(Host.HOST_DATA).getPath();
	private static final int THEME_PAGE = 10;

	private static HttpServer sServer;

	private final SecureRandom mRandom = new SecureRandom();

	public static synchronized void start() throws IOException {
		if (sServer != null) {
			return;
		}
		try {
			sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					Integer.getInteger("stubs.port", 80)), 0);
		} catch (BindException e) {
			// Another class loader (a second Robolectric sandbox) already runs this server.
			return;
		}
		sServer.createContext("/", new LocalServer());
		sServer.setExecutor(Executors.newCachedThreadPool());
		sServer.start();
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod())) {
				q.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
			}
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			Matcher img = IMAGE.matcher(path);
			if (img.matches()) {
				send(ex, 200, "image/png", image(Integer.parseInt(img.group(1), 16),
						Integer.parseInt(img.group(2)), Integer.parseInt(img.group(3))));
			} else if (path.equals(URI.create(ThemeConstant.HOST_URL).getPath())) {
				send(ex, 200, "application/json", themes(host, q).toString().getBytes("UTF-8"));
			} else if (path.equals("/appController.do")) {
				send(ex, 200, "application/json", explore(q).toString().getBytes("UTF-8"));
			} else if (path.equals(Host.SEND_AUTHCODE_EMAIL) && q.containsKey("emailaddress")) {
				send(ex, 200, "text/plain", mail(q.get("emailaddress")).getBytes("UTF-8"));
			} else if (path.equals(DATA_PATH + Host.APP_UPDATE)) {
				send(ex, 200, "application/json", update(host, json("upgrade.json"), Long.parseLong(q.get("versionCode"))).toString().getBytes("UTF-8"));
			} else if (path.startsWith(DATA_PATH + "/apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(data(), path.substring(path.lastIndexOf('/') + 1)).toPath()));
			} else if (path.equals(DATA_PATH + Host.FEED_BACK) && "POST".equals(ex.getRequestMethod())) {
				keep("feedback.txt", new JSONObject(q).toString());
				send(ex, 200, "text/plain", "ok".getBytes("UTF-8"));
			} else {
				send(ex, 404, "text/plain", path.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	/**
	 * One page (pageNum, from 1) of the themes in themes.json. Each theme's colour and preview count
	 * become image URLs on this host, sized for the request's displaySize (1 = high density).
	 */
	private JSONObject themes(String host, Map<String, String> q) throws Exception {
		JSONArray all = new JSONArray(read("themes.json"));
		boolean large = "1".equals(q.get("displaySize"));
		int from = (Integer.parseInt(q.get("pageNum")) - 1) * THEME_PAGE;
		JSONArray list = new JSONArray();
		for (int i = from; i < all.length() && i < from + THEME_PAGE; i++) {
			JSONObject theme = new JSONObject(all.getJSONObject(i).toString());
			String color = theme.getString("color");
			int previews = theme.getInt("previews");
			JSONArray thumbs = new JSONArray();
			JSONArray full = new JSONArray();
			for (int n = 0; n < previews; n++) {
				thumbs.put(host + "/app/img/" + color + "_" + (large ? "240x400" : "120x200") + ".png");
				full.put(host + "/app/img/" + color + "_" + (large ? "480x800" : "240x400") + ".png");
			}
			theme.put("preview_list_thumb", thumbs);
			theme.put("preview_list", full);
			theme.put("google_source_url", "https://play.google.com/store/apps/details?id=" + theme.getString("package_name"));
			list.put(theme);
		}
		return new JSONObject().put("code", "0").put("themeList", list);
	}

	/**
	 * "isopen" gives explore.json's switch; "listforjson" gives limit apps from offset.
	 */
	private JSONObject explore(Map<String, String> q) throws Exception {
		JSONObject explore = json("explore.json");
		if (q.containsKey("isopen")) {
			return new JSONObject().put("result", explore.getBoolean("isopen"));
		}
		JSONArray apps = explore.getJSONArray("apps");
		int offset = Integer.parseInt(q.get("offset"));
		int limit = Integer.parseInt(q.get("limit"));
		JSONArray data = new JSONArray();
		for (int i = offset; i < apps.length() && i < offset + limit; i++) {
			data.put(apps.get(i));
		}
		return new JSONObject().put("result", true).put("data", data);
	}

	/**
	 * A new code per request, "mailed" to the address by writing it to mail/&lt;address&gt;.
	 */
	private String mail(String address) throws IOException {
		String code = String.format("%06d", mRandom.nextInt(1000000));
		File box = new File(out(), "mail");
		box.mkdirs();
		Files.write(new File(box, address).toPath(), code.getBytes("UTF-8"));
		return code;
	}

	/**
	 * Offers the newest release of upgrade.json to any older version; below forceBelow the update
	 * is forced.
	 */
	private JSONObject update(String host, JSONObject upgrade, long versionCode) throws JSONException {
		JSONArray releases = upgrade.getJSONArray("releases");
		JSONObject newest = releases.getJSONObject(0);
		for (int i = 1; i < releases.length(); i++) {
			if (releases.getJSONObject(i).getLong("versionCode") > newest.getLong("versionCode")) {
				newest = releases.getJSONObject(i);
			}
		}
		if (versionCode >= newest.getLong("versionCode")) {
			return new JSONObject().put("update", false);
		}
		return new JSONObject().put("update", true)
				.put("force", versionCode < upgrade.getLong("forceBelow"))
				.put("versionCode", newest.getLong("versionCode"))
				.put("versionName", newest.getString("versionName"))
				.put("description", newest.getString("description"))
				.put("size", new File(data(), newest.getString("apk")).length())
				.put("url", host + DATA_PATH + "/apk/" + newest.getString("apk"));
	}

	private byte[] image(int rgb, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(255, 255, 255, 90));
		g.fillOval(w / 4, h / 2 - w / 4, w / 2, w / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private synchronized void keep(String name, String line) throws IOException {
		out().mkdirs();
		FileWriter out = new FileWriter(new File(out(), name), true);
		out.write(line + "\n");
		out.close();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data(), name).toPath()), "UTF-8");
	}

	private static File data() {
		return new File(System.getProperty("stubs.dir", "stubs"), "data");
	}

	private static File out() {
		return new File(System.getProperty("stubs.out", "target/stubs-out"));
	}

	private JSONObject json(String name) throws Exception {
		return new JSONObject(read(name));
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
