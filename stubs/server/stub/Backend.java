/*
 * Stand-in for the company's backend, which can't be had: it answers the app's POSTs (form in,
 * JSON out) from the state in stubs/server/seed.json, loaded at start and kept in memory.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class Backend {

	/** One path of the API: the form's fields and the logged-in staff member (null at /login). */
	public interface Route {
		JSONObject answer(Map<String, String> form, JSONObject staff) throws Exception;
	}

	/** The path answered before logging in. */
	static final String LOGIN = "/login";

	public final JSONObject state;
	public final String contextPath;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final HttpServer server;
	private HttpExchange current;

	public static Backend start() throws Exception {
		Properties config = new Properties();
		InputStream in = new FileInputStream("src/main/assets/config.properties");
		config.load(in);
		in.close();
		return new Backend(URI.create(config.getProperty("serverUrl")));
	}

	private Backend(URI serverUrl) throws Exception {
		state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8));
		String api = serverUrl.getPath();
		contextPath = api.substring(0, api.indexOf("/api"));
		Staff.register(this);
		News.register(this);
		Reminds.register(this);
		Clients.register(this);
		Locks.register(this);
		Feeds.register(this);
		Phones.register(this);
		server = HttpServer.create(new InetSocketAddress(serverUrl.getHost(), serverUrl.getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				serve(exchange, api);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Stores the bytes served under a picture's address, inside the context path. */
	public void putPicture(String path, byte[] bytes) {
		pictures.put(path, bytes);
	}

	private synchronized void serve(HttpExchange exchange, String api) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json;charset=UTF-8";
		if (path.startsWith(api + "/")) {
			Route route = routes.get(path.substring(api.length()));
			if (route == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			Map<String, String> form = Forms.read(exchange);
			JSONObject staff = loggedIn(exchange);
			current = exchange;
			JSONObject reply = staff == null && !path.endsWith(LOGIN) ? reply(0, "请先登录")
					: route.answer(form, staff);
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith(contextPath + "/") && path.toLowerCase().endsWith(".jpg")) {
			body = pictures.get(path.substring(contextPath.length()));
			if (body == null) {
				body = placeholder(path.substring(contextPath.length()));
			}
			type = "image/jpeg";
		} else {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
	}

	private JSONObject loggedIn(HttpExchange exchange) {
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies.split(";")) {
			String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && "JSESSIONID".equals(pair[0]) && sessions.containsKey(pair[1])) {
				return find("staff", "sid", sessions.get(pair[1]));
			}
		}
		return null;
	}

	/** Opens a session for the staff member on the request being answered: its cookie goes back. */
	void startSession(String sid) {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, sid);
		current.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/; Max-Age=2592000");
	}

	/** A plain one-colour picture, its colour taken from its address. */
	private static byte[] placeholder(String path) throws Exception {
		BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static JSONObject reply(int status, String msg) throws Exception {
		return new JSONObject().put("status", status).put("msg", msg);
	}

	/** The first object in the state's list whose field holds the value, or null. */
	public JSONObject find(String list, String field, String value) {
		JSONArray array = state.optJSONArray(list);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (value != null && value.equals(item.optString(field))) {
				return item;
			}
		}
		return null;
	}

	/** The next free id of a list, as text. */
	public String nextId(String list, String field) {
		JSONArray array = state.optJSONArray(list);
		int max = 0;
		for (int i = 0; array != null && i < array.length(); i++) {
			max = Math.max(max, array.optJSONObject(i).optInt(field));
		}
		return String.valueOf(max + 1);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Appends an event (kind "client" or "lock") for the activity feeds, stamped now. */
	public JSONObject addEvent(String kind, JSONObject staff, JSONObject event) throws Exception {
		event.put("kind", kind).put("sid", staff.getString("sid")).put("time", now());
		state.getJSONArray("events").put(event);
		return event;
	}

	static String decode(String text) throws Exception {
		return URLDecoder.decode(text, "UTF-8");
	}
}
