package com.belvaren.candyapps.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the CandyApps API server (api3). It answers every endpoint CandyConnectionManager
 * calls, in the JSON shapes the entities parse, from the data file candyapps-data.json, on
 * 127.0.0.1 at the port of the system property candyapps.server (default 18480). Image URLs in
 * its answers point at /img/ on this server, which serves one small blank PNG for any name.
 */
public class ApiServer {
	private static final int DEFAULT_PORT = 18480;
	/** Vertical screens (rows x cols apps each) that one pager page of apps/filter holds. */
	private static final int SCREENS_PER_PAGE = 2;
	/**
	 * Robolectric sandboxes load their own copy of this class, so the state of the one server of the
	 * JVM is kept in JDK types under this system-properties key and shared by every copy.
	 */
	private static final String STATE_KEY = "candyapps.server.state";
	private static ApiServer instance;

	private final List<String> requests;
	private final List<String> logs;
	private final List<String> tracked;
	private final AtomicBoolean failing;
	private final AtomicInteger users = new AtomicInteger();

	private String imageBase;
	private JsonObject data;
	private final List<JsonObject> apps = new ArrayList<JsonObject>();
	private final Map<String, JsonObject> appsById = new HashMap<String, JsonObject>();
	private final Map<Integer, JsonObject> categories = new HashMap<Integer, JsonObject>();
	private final Map<String, List<JsonObject>> comments = new HashMap<String, List<JsonObject>>();
	private byte[] png;

	@SuppressWarnings("unchecked")
	private ApiServer(Map<String, Object> state) {
		requests = (List<String>) state.get("requests");
		logs = (List<String>) state.get("logs");
		tracked = (List<String>) state.get("tracked");
		failing = (AtomicBoolean) state.get("failing");
	}

	/**
	 * Starts the server, or returns the one already running in this JVM.
	 */
	public static synchronized ApiServer start() {
		if (instance == null) {
			synchronized (System.class) {
				@SuppressWarnings("unchecked")
				Map<String, Object> state = (Map<String, Object>) System.getProperties().get(STATE_KEY);
				boolean running = state != null;
				if (!running) {
					state = new HashMap<String, Object>();
					state.put("requests", new CopyOnWriteArrayList<String>());
					state.put("logs", new CopyOnWriteArrayList<String>());
					state.put("tracked", new CopyOnWriteArrayList<String>());
					state.put("failing", new AtomicBoolean());
				}
				ApiServer server = new ApiServer(state);
				if (!running) {
					URI uri = URI.create(System.getProperty("candyapps.server", "http://127.0.0.1:" + DEFAULT_PORT + "/api3/"));
					try {
						server.listen(uri.getPort() > 0 ? uri.getPort() : DEFAULT_PORT, uri.getPath());
					} catch (IOException e) {
						throw new IllegalStateException("Cannot start the API server stand-in", e);
					}
					System.getProperties().put(STATE_KEY, state);
				}
				instance = server;
			}
		}
		return instance;
	}

	/** When failing, every endpoint answers HTTP 500 with a plain-text body. */
	public void setFailing(boolean failing) {
		this.failing.set(failing);
	}

	/** Each request as "path json", e.g. "apps/filter {...}"; the body for trackapps/add. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The JSON of each stat/log request. */
	public List<String> logs() {
		return new ArrayList<String>(logs);
	}

	/** The body of each trackapps/add request. */
	public List<String> trackedApps() {
		return new ArrayList<String>(tracked);
	}

	public void reset() {
		requests.clear();
		logs.clear();
		tracked.clear();
		failing.set(false);
	}

	private void listen(int port, String prefix) throws IOException {
		load();
		imageBase = "http://127.0.0.1:" + port + "/img/";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xDDDDDD);
		ImageIO.write(image, "png", out);
		png = out.toByteArray();

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(prefix, ex -> handle(ex, ex.getRequestURI().getPath().substring(prefix.length())));
		server.createContext("/img/", ex -> send(ex, 200, "image/png", png));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "candyapps-server");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void load() throws IOException {
		try (InputStreamReader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/candyapps-data.json"), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (String kind : new String[] { "app_categories", "game_categories" }) {
			for (JsonElement c : data.getAsJsonArray(kind)) {
				categories.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject());
			}
		}
		for (JsonElement e : data.getAsJsonArray("apps")) {
			JsonObject app = e.getAsJsonObject();
			apps.add(app);
			appsById.put(app.get("id").getAsString(), app);
		}
		int n = 0;
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject c = e.getAsJsonObject();
			c.addProperty("id", "c" + (++n));
			comments.computeIfAbsent(c.get("app").getAsString(), k -> new ArrayList<JsonObject>()).add(c);
		}
	}

	private void handle(HttpExchange ex, String path) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> params = form(query);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("x-www-form-urlencoded")) {
			params.putAll(form(body));
		}
		String json = params.containsKey("json") ? params.get("json")
				: "POST".equals(ex.getRequestMethod()) ? body : query == null ? "" : decode(query);
		requests.add(path + " " + json);
		if (failing.get()) {
			send(ex, 500, "text/plain", "Internal Server Error".getBytes(StandardCharsets.UTF_8));
			return;
		}
		try {
			JsonObject req = json.trim().startsWith("{") ? JsonParser.parseString(json).getAsJsonObject() : new JsonObject();
			JsonObject answer = answer(path, req, json);
			send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8",
					(answer == null ? error("unknown method " + path) : answer).toString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String path, JsonObject req, String json) {
		JsonObject answer = ok();
		switch (path) {
		case "users/new":
			answer.addProperty("user_id", "user-" + users.incrementAndGet());
			return answer;
		case "categories/bundle":
			answer.add("APPS", filters(data.getAsJsonArray("app_categories")));
			answer.add("GAMES", filters(data.getAsJsonArray("game_categories")));
			answer.add("TAGS", filters(data.getAsJsonArray("supertags")));
			return answer;
		case "categories/tags": {
			Set<Integer> wanted = ints(req.get("categories"));
			JsonArray items = new JsonArray();
			for (JsonElement c : data.getAsJsonArray("game_categories")) {
				if (wanted.isEmpty() || wanted.contains(c.getAsJsonObject().get("id").getAsInt())) {
					items.addAll(filters(c.getAsJsonObject().getAsJsonArray("tags")));
				}
			}
			answer.add("items", items);
			return answer;
		}
		case "apps/filter":
			return filterApps(req);
		case "apps/search": {
			String str = req.has("str") ? req.get("str").getAsString().toLowerCase() : "";
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject app : apps) {
				if (priceMatches(req, app) && app.get("name").getAsString().toLowerCase().contains(str)) {
					found.add(app);
				}
			}
			return appPage(found, integer(req, "offset", 0), integer(req, "count", 10));
		}
		case "apps/suggests": {
			String text = req.has("text") ? req.get("text").getAsString().toLowerCase() : "";
			JsonArray items = new JsonArray();
			for (JsonObject app : apps) {
				if (items.size() < 10 && app.get("name").getAsString().toLowerCase().contains(text)) {
					items.add(app.get("name"));
				}
			}
			answer.add("items", items);
			return answer;
		}
		case "apps/info": {
			JsonObject app = appsById.get(string(req, "id"));
			if (app == null) {
				return error("no application " + string(req, "id"));
			}
			answer.add("app", fullApp(app));
			return answer;
		}
		case "apps/comments": {
			List<JsonObject> list = comments.getOrDefault(string(req, "id"), Collections.<JsonObject>emptyList());
			JsonArray items = new JsonArray();
			for (JsonObject c : page(list, answer, integer(req, "offset", 0), integer(req, "count", 10))) {
				JsonObject item = copy(c, "id", "name", "rate", "date", "text");
				item.addProperty("icon", image("avatar_" + c.get("id").getAsString()));
				items.add(item);
			}
			answer.add("items", items);
			return answer;
		}
		case "apps/featured": {
			JsonArray banners = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("featured")) {
				JsonObject f = e.getAsJsonObject();
				JsonObject app = appsById.get(f.get("app").getAsString());
				JsonObject banner = copy(f, "caption", "color_caption", "color_background");
				banner.addProperty("banner_type", f.get("type").getAsInt());
				banner.addProperty("detail_id", app.get("id").getAsString());
				banner.addProperty("detail_type", "app");
				banner.addProperty("title", app.get("name").getAsString());
				banner.addProperty("image", image(f.get("image").getAsString()));
				banner.addProperty("price", price(app.get("price")));
				banners.add(banner);
			}
			answer.add("banners", banners);
			return answer;
		}
		case "apps/price_drops":
			return appPage(priceDrops(string(req, "sort_by")), integer(req, "offset", 0), integer(req, "count", 12));
		case "apps/splash": {
			JsonObject splash = data.getAsJsonObject("splash");
			JsonObject banner = copy(splash, "id", "show_count");
			banner.addProperty("image", image(splash.get("image").getAsString()));
			banner.addProperty("url", marketLink(appsById.get(splash.get("app").getAsString())));
			answer.add("banner", banner);
			return answer;
		}
		case "collections/list": {
			String reviewId = string(req, "review_id");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : data.getAsJsonArray("collections")) {
				if (reviewId == null || e.getAsJsonObject().getAsJsonArray("reviews").contains(req.get("review_id"))) {
					list.add(e.getAsJsonObject());
				}
			}
			JsonArray items = new JsonArray();
			for (JsonObject c : page(list, answer, integer(req, "offset", 0), integer(req, "count", 12))) {
				JsonObject item = copy(c, "id", "name", "date", "text");
				item.addProperty("image", image("collection_" + c.get("id").getAsString()));
				item.addProperty("count", c.getAsJsonArray("apps").size());
				items.add(item);
			}
			answer.add("items", items);
			return answer;
		}
		case "collections/info2": {
			JsonObject c = find("collections", string(req, "id"));
			if (c == null) {
				return error("no collection " + string(req, "id"));
			}
			JsonObject collection = copy(c, "id", "name", "text");
			collection.addProperty("reviews_count", c.getAsJsonArray("reviews").size());
			JsonArray list = new JsonArray();
			for (JsonElement id : c.getAsJsonArray("apps")) {
				list.add(shortApp(appsById.get(id.getAsString())));
			}
			collection.add("apps", list);
			answer.add("collection", collection);
			return answer;
		}
		case "reviews/list": {
			JsonObject c = find("collections", string(req, "collection_id"));
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : data.getAsJsonArray("reviews")) {
				if (!req.has("collection_id") || c != null && c.getAsJsonArray("reviews").contains(e.getAsJsonObject().get("id"))) {
					list.add(e.getAsJsonObject());
				}
			}
			JsonArray items = new JsonArray();
			for (JsonObject r : page(list, answer, integer(req, "offset", 0), integer(req, "count", 10))) {
				items.add(shortReview(r));
			}
			answer.add("items", items);
			return answer;
		}
		case "reviews/info": {
			JsonObject r = find("reviews", string(req, "id"));
			if (r == null) {
				return error("no review " + string(req, "id"));
			}
			JsonObject review = shortReview(r);
			review.add("text", r.get("text"));
			review.add("author", r.get("author"));
			review.addProperty("url", "http://www.candyapps.example/reviews/" + r.get("id").getAsString());
			JsonArray list = new JsonArray();
			for (JsonElement id : r.getAsJsonArray("apps")) {
				// entities.AppInReviewEntity reads app_id, name, rate and icon of these.
				list.add(shortApp(appsById.get(id.getAsString())));
			}
			review.add("apps", list);
			answer.add("review", review);
			return answer;
		}
		case "widget/all": {
			JsonArray drops = new JsonArray();
			for (JsonObject app : priceDrops("date")) {
				drops.add(shortApp(app));
			}
			answer.add("pricedrops", drops);
			JsonObject all = new JsonObject();
			all.addProperty("count", 100);
			answer.add("reviews", answer("reviews/list", all, "").get("items"));
			answer.add("collections", answer("collections/list", all, "").get("items"));
			return answer;
		}
		case "stat/log":
			logs.add(json);
			return answer;
		case "trackapps/add":
			tracked.add(json);
			return answer;
		default:
			return null;
		}
	}

	/** Pager page x holds SCREENS_PER_PAGE screens of rows x cols apps; y is the screen within it. */
	private JsonObject filterApps(JsonObject req) {
		JsonObject categoryTags = req.has("categorytags") ? req.getAsJsonObject("categorytags") : null;
		Set<Integer> supertags = ints(req.get("supertags"));
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (!priceMatches(req, app)) {
				continue;
			}
			if (categoryTags != null) {
				// An empty tag list means the whole category.
				JsonElement tags = categoryTags.get(app.get("cat").getAsString());
				if (tags == null || !ints(tags).isEmpty() && Collections.disjoint(ints(tags), ints(app.get("tags")))) {
					continue;
				}
			}
			if (!supertags.isEmpty() && Collections.disjoint(supertags, ints(app.get("super")))) {
				continue;
			}
			found.add(app);
		}
		int screen = Math.max(1, integer(req, "rows", 1)) * Math.max(1, integer(req, "cols", 1));
		int x = integer(req, "x", 0);
		int pageStart = x * screen * SCREENS_PER_PAGE;
		int pageEnd = Math.min(pageStart + screen * SCREENS_PER_PAGE, found.size());
		int from = Math.max(0, Math.min(pageStart + integer(req, "y", 0) * screen, pageEnd));
		int to = Math.min(from + screen, pageEnd);
		JsonObject answer = appPage(found.subList(from, to), 0, screen);
		answer.addProperty("has_below", to < pageEnd);
		answer.addProperty("has_right", pageStart + screen * SCREENS_PER_PAGE < found.size());
		answer.addProperty("has_left", x > 0);
		return answer;
	}

	/** Apps with an old price; newest drop first, cheapest first, or best rated first. */
	private List<JsonObject> priceDrops(String sortBy) {
		List<JsonObject> drops = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (app.has("old")) {
				drops.add(app);
			}
		}
		Comparator<JsonObject> order;
		if ("date".equals(sortBy)) {
			order = Comparator.comparing((JsonObject a) -> a.get("drop").getAsString()).reversed();
		} else if ("price".equals(sortBy)) {
			order = Comparator.comparingDouble(a -> a.get("price").getAsDouble());
		} else {
			order = Comparator.comparingDouble((JsonObject a) -> a.get("rate").getAsDouble()).reversed();
		}
		drops.sort(order);
		return drops;
	}

	private JsonObject appPage(List<JsonObject> list, int offset, int count) {
		JsonObject answer = ok();
		JsonArray items = new JsonArray();
		for (JsonObject app : page(list, answer, offset, count)) {
			items.add(shortApp(app));
		}
		answer.add("apps", items);
		return answer;
	}

	/** Sets total (the number of items in this answer) and has_below; returns the slice. */
	private static <T> List<T> page(List<T> list, JsonObject answer, int offset, int count) {
		int from = Math.max(0, Math.min(offset, list.size()));
		int to = Math.min(list.size(), from + Math.max(0, count));
		answer.addProperty("total", to - from);
		answer.addProperty("has_below", to < list.size());
		return list.subList(from, to);
	}

	/** api.Application */
	private JsonObject shortApp(JsonObject app) {
		String id = app.get("id").getAsString();
		JsonObject a = copy(app, "name", "rate", "price");
		a.addProperty("app_id", id);
		a.addProperty("icon", image("icon_" + id));
		a.addProperty("preview", image("shot_" + id + "_1"));
		a.addProperty("price_drop", app.has("old"));
		a.add("old_price", app.has("old") ? app.get("old") : app.get("price"));
		a.addProperty("currency", "USD");
		a.addProperty("short_desc", shortDescription(app));
		a.addProperty("market_package_id", packageName(app));
		a.addProperty("highlight", app.has("old"));
		return a;
	}

	/** entities.AppFullInfoEntity */
	private JsonObject fullApp(JsonObject app) {
		int id = app.get("id").getAsInt();
		JsonObject a = shortApp(app);
		int[] installs = { 1000, 5000, 10000, 50000, 100000, 500000, 1000000 };
		a.addProperty("size", (id * 7 % 40 + 2) + "." + id % 10 + " MB");
		a.addProperty("link", marketLink(app));
		a.addProperty("icon_orig", image("icon_" + id + "_orig"));
		a.addProperty("full_desc", shortDescription(app) + " It is quick to learn, easy to use and looks good on every"
				+ " screen size. Thousands of people already use it every day, and new features arrive with every update.\n"
				+ "What you get: a clean and simple interface, regular updates with new content, no registration and no"
				+ " hidden costs, support for phones and tablets, and friendly help from the developer whenever you need"
				+ " it. Try it today and tell us what you think in the comments.");
		if (id % 3 == 0) {
			a.addProperty("video_id", "v" + id);
			a.addProperty("video_link", "https://www.youtube.com/watch?v=v" + id);
			a.addProperty("video_preview", image("video_" + id));
		}
		a.addProperty("rate_count", id * 37 % 9000 + 120);
		JsonArray shots = new JsonArray();
		for (int i = 1; i <= 3; i++) {
			shots.add(image("shot_" + id + "_" + i));
		}
		a.add("screenshots", shots);
		a.addProperty("installs_min", installs[id % 6]);
		a.addProperty("installs_max", installs[id % 6 + 1]);
		a.addProperty("comments_count", comments.getOrDefault(app.get("id").getAsString(), Collections.<JsonObject>emptyList()).size());
		return a;
	}

	/** entities.ReviewShortEntity, also the common part of entities.ReviewEntity */
	private JsonObject shortReview(JsonObject r) {
		JsonObject review = copy(r, "id", "name", "date", "comments_count", "announce");
		review.addProperty("image", image("review_" + r.get("id").getAsString()));
		return review;
	}

	private String shortDescription(JsonObject app) {
		JsonObject category = categories.get(app.get("cat").getAsInt());
		String kind = category.get("name").getAsString().toLowerCase() + (category.has("tags") ? " game" : " app");
		return app.get("name").getAsString() + (kind.matches("[aeiou].*") ? " is an " : " is a ") + kind
				+ " for Android phones and tablets.";
	}

	private static String packageName(JsonObject app) {
		return "com.example.candy." + app.get("name").getAsString().toLowerCase().replaceAll("[^a-z0-9]", "");
	}

	private static String marketLink(JsonObject app) {
		return "https://play.google.com/store/apps/details?id=" + packageName(app);
	}

	private static String price(JsonElement price) {
		return price.getAsDouble() == 0 ? "Free" : "$" + price.getAsString();
	}

	private String image(String name) {
		return imageBase + name + ".png";
	}

	/** entities.FilterEntity list: id and name only. */
	private static JsonArray filters(JsonArray source) {
		JsonArray list = new JsonArray();
		for (JsonElement e : source) {
			list.add(copy(e.getAsJsonObject(), "id", "name"));
		}
		return list;
	}

	private JsonObject find(String kind, String id) {
		for (JsonElement e : data.getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static boolean priceMatches(JsonObject req, JsonObject app) {
		if (!req.has("free")) {
			return true;
		}
		return req.get("free").getAsBoolean() == (app.get("price").getAsDouble() == 0);
	}

	private static JsonObject copy(JsonObject from, String... names) {
		JsonObject to = new JsonObject();
		for (String name : names) {
			if (from.has(name)) {
				to.add(name, from.get(name));
			}
		}
		return to;
	}

	private static Set<Integer> ints(JsonElement array) {
		Set<Integer> set = new HashSet<Integer>();
		if (array != null && array.isJsonArray()) {
			for (JsonElement e : array.getAsJsonArray()) {
				set.add(e.getAsInt());
			}
		}
		return set;
	}

	private static int integer(JsonObject req, String name, int fallback) {
		return req.has(name) && !req.get(name).isJsonNull() ? req.get(name).getAsInt() : fallback;
	}

	private static String string(JsonObject req, String name) {
		return req.has(name) && !req.get(name).isJsonNull() ? req.get(name).getAsString() : null;
	}

	private static JsonObject ok() {
		JsonObject answer = new JsonObject();
		answer.addProperty("error_code", 0);
		return answer;
	}

	private static JsonObject error(String description) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error_code", 1);
		answer.addProperty("error_description", description);
		return answer;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
