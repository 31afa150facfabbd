/*
 * Runs one of two loopback HTTP handlers, chosen by start. The location handler reverse-geocodes
 * to the PLACES row nearest by squared coordinate distance, and forward-geocodes by a
 * case-insensitive substring match on the formatted address. The social handler lists platforms
 * and runs a sign-in: oauth.json stores a one-time code and redirects to accountInfo.json, which
 * consumes that code for a token kept in tokens. The share endpoints need a token whose stored
 * type|openid matches the request, and they append to shares under its lock; remokeOauth.json
 * drops the token. params merges multipart parts, query and urlencoded body into one map, with
 * later keys overriding earlier ones.
 */
package com.lannetra.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-ins for the makers' location server and social server, JDK only, on loopback:
 * java stubs/servers/com/lannetra/stubs/StubServers.java location|social [port]
 * Every answer is computed from the request and the small tables below; codes, tokens and shares
 * stay in memory.
 */
public class StubServers {

	/** formatted_address, province, city, district, street, street_number, lng, lat */
	static final String[][] PLACES = {
		{"1 Dongchang'an Street, Dongcheng District, Beijing", "Beijing", "Beijing", "Dongcheng", "Dongchang'an Street", "1", "116.397", "39.909"},
		{"100 Century Avenue, Pudong New Area, Shanghai", "Shanghai", "Shanghai", "Pudong", "Century Avenue", "100", "121.505", "31.234"},
		{"8 Tianhe Road, Tianhe District, Guangzhou", "Guangdong", "Guangzhou", "Tianhe", "Tianhe Road", "8", "113.324", "23.135"},
		{"18 Beishan Street, Xihu District, Hangzhou", "Zhejiang", "Hangzhou", "Xihu", "Beishan Street", "18", "120.149", "30.259"},
	};
	static final List<String> LOCATION_KEYS = List.of("demo-location-key");
	/** social service keys with their WeChat app ids */
	static final Map<String, String> SOCIAL_KEYS = Map.of("demo-social-key", "wx5d3e7a19c04b");
	/** type, name, pic_url */
	static final String[][] PLATFORMS = {{"1", "Sina Weibo", "sina.png"}, {"2", "Tencent Weibo", "tqq.png"}, {"3", "Renren", "renren.png"}};
	static final String BASE = "/api/socialservice/";
	static final String OLD_ADDRESS = "http://api.legacy-host.example";
	static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

	/** one-time code -> servicekey|type */
	final Map<String, String> codes = new ConcurrentHashMap<>();
	/** live token -> type|openid */
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	final List<String> shares = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : args[0].equals("location") ? 8701 : 8702;
		start(args[0], port);
		System.out.println(args[0] + " stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
	}

	/** Start the "location" or "social" stand-in on a loopback port, 0 for any free one. */
	public static HttpServer start(String kind, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		StubServers stubs = new StubServers();
		server.createContext("/", kind.equals("location") ? stubs::location : stubs::social);
		server.start();
		return server;
	}

	void location(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		if (!path.equals("/locationToAddress") && !path.equals("/addressToLocation")) {
			send(ex, 404, "no such endpoint: " + path);
		} else if (!LOCATION_KEYS.contains(p.get("servicekey"))) {
			send(ex, 200, error("\"101\"", "unknown service key"));
		} else if (path.equals("/locationToAddress")) {
			double lng = number(p.get("longitude")), lat = number(p.get("latitude"));
			if (!(Math.abs(lng) <= 180 && Math.abs(lat) <= 90)) {
				send(ex, 200, error("\"102\"", "longitude or latitude out of range"));
				return;
			}
			String[] best = null;
			double bestDistance = Double.MAX_VALUE;
			for (String[] place : PLACES) {
				double distance = Math.pow(number(place[6]) - lng, 2) + Math.pow(number(place[7]) - lat, 2);
				if (distance < bestDistance) {
					best = place;
					bestDistance = distance;
				}
			}
			send(ex, 200, "{\"status\":\"000\",\"result\":{\"formatted_address\":" + q(best[0]) + ",\"addressComponent\":{\"province\":" + q(best[1])
					+ ",\"city\":" + q(best[2]) + ",\"district\":" + q(best[3]) + ",\"street\":" + q(best[4]) + ",\"street_number\":" + q(best[5]) + "}}}");
		} else {
			String address = p.getOrDefault("address", "").trim().toLowerCase(Locale.ROOT);
			for (String[] place : PLACES) {
				if (!address.isEmpty() && place[0].toLowerCase(Locale.ROOT).contains(address)) {
					send(ex, 200, "{\"status\":\"000\",\"result\":{\"lng\":" + place[6] + ",\"lat\":" + place[7] + "}}");
					return;
				}
			}
			send(ex, 200, error("\"103\"", address.isEmpty() ? "empty address" : "no place matches the address"));
		}
	}

	void social(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String path = ex.getRequestURI().getPath();
		String key = p.get("servicekey"), type = p.get("type"), token = p.get("token");
		String[] platform = null;
		for (String[] plat : PLATFORMS) {
			if (plat[0].equals(type)) {
				platform = plat;
			}
		}
		switch (path.startsWith(BASE) ? path.substring(BASE.length()) : path) {
		case "getConsumers.json":
			String appId = SOCIAL_KEYS.get(key);
			send(ex, 200, "{\"consumerInfo\":[" + (appId == null ? "" : "{\"weixinID_android\":" + q(appId) + "}") + "]}");
			break;
		case "getPlatforms.json":
			if (!SOCIAL_KEYS.containsKey(key)) {
				send(ex, 200, error("101", "unknown service key"));
				break;
			}
			List<String> list = new ArrayList<>();
			for (String[] plat : PLATFORMS) {
				list.add("{\"name\":" + q(plat[1]) + ",\"type\":" + plat[0] + ",\"pic_url\":" + q(plat[2]) + "}");
			}
			send(ex, 200, "{\"platformInfo\":[" + String.join(",", list) + "]}");
			break;
		case "oauth.json":
			if (!SOCIAL_KEYS.containsKey(key) || platform == null) {
				send(ex, 200, error("101", "unknown service key or platform type"));
				break;
			}
			String code = UUID.randomUUID().toString();
			codes.put(code, key + "|" + type);
			ex.getResponseHeaders().set("Location", OLD_ADDRESS + BASE + "accountInfo.json?code=" + code);
			send(ex, 302, "");
			break;
		case "accountInfo.json":
			String grant = p.get("code") == null ? null : codes.remove(p.get("code"));
			if (grant == null || !grant.equals(key + "|" + type)) {
				send(ex, 200, error("401", "sign-in code unknown or used"));
				break;
			}
			String newToken = UUID.randomUUID().toString().replace("-", "");
			String openid = Integer.toHexString((key + "|" + type).hashCode());
			tokens.put(newToken, type + "|" + openid);
			send(ex, 200, "{\"token\":" + q(newToken) + ",\"name\":" + q(platform[1] + " user " + openid) + ",\"openid\":" + q(openid) + "}");
			break;
		case "sendShare.json":
		case "sendSharePicUrl.json":
		case "sendSharePicStream.json":
			if (token == null || !(type + "|" + p.get("openid")).equals(tokens.get(token))) {
				send(ex, 200, error("401", "token not live for this platform and user"));
			} else if (p.getOrDefault("content", "").isEmpty()) {
				send(ex, 200, error("400", "empty content"));
			} else {
				String pic = p.containsKey("pic") ? (path.endsWith("Stream.json") ? p.get("pic").length() + " bytes" : p.get("pic")) : null;
				synchronized (shares) {
					shares.add(type + "|" + p.get("openid") + "|" + p.get("content") + "|" + pic);
					send(ex, 200, error("200", "share " + shares.size() + " sent to " + platform[1] + (pic == null ? "" : " with picture " + pic)));
				}
			}
			break;
		case "remokeOauth.json":
			if (token != null && tokens.getOrDefault(token, "").startsWith(type + "|")) {
				tokens.remove(token);
				send(ex, 200, error("200", "token revoked"));
			} else {
				send(ex, 200, error("401", "token not live"));
			}
			break;
		default:
			send(ex, 404, "no such endpoint: " + path);
		}
	}

	/** Query and body parameters; a multipart file part keeps its bytes as ISO-8859-1 text. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				int headEnd = part.indexOf("\r\n\r\n");
				Matcher name = PART_NAME.matcher(headEnd < 0 ? "" : part.substring(0, headEnd));
				if (name.find()) {
					String value = part.substring(headEnd + 4, part.length() - 2);
					p.put(name.group(1), part.substring(0, headEnd).contains("filename=") ? value : utf8(value));
				}
			}
			body = "";
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + utf8(body)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String utf8(String iso) {
		return new String(iso.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	static String error(String status, String message) {
		return "{\"status\":" + status + ",\"message\":" + q(message) + "}";
	}

	static String q(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
