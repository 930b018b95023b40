/*
 * Stand-in for the app's back end (NOT the real one), for tests and local runs only.
 *
 * A small HTTP server on the JDK's com.sun.net.httpserver plus Jackson 1.x that does the back
 * end's work for every call the app makes:
 * - company, users, events and each event's attendee registry come from a seed JSON file
 *   (stubs/server/seed.json);
 * - login issues path-safe keys that expire after a configurable TTL; a wrong, expired or
 *   other user's key answers 401; a password-reset request writes the mail to the log;
 * - contacts are kept in memory per user: list, save or edit, delete; badges are
 *   resolved against the event's attendees; uploaded card images are kept in memory
 *   and served at their imageUrl;
 * - POST /admin/contacts/{id}/transcription {"status","fields"} is the operator's
 *   card-transcription step, moving a pending card on.
 * - GET /maps/api/directions/xml?origin=lat,lng&destination=lat,lng&mode=driving stands in for the
 *   directions web service (the maps host name is in stubs/hosts): a straight-line route of a few
 *   steps between the two points, or status ZERO_RESULTS when they are over 5000 km apart.
 * It routes on path and query only; the Host header is used only to build image URLs. HTTP on
 * 127.0.0.1; HTTPS, for the production host (stubs/hosts maps it to 127.0.0.2), on 127.0.0.2 port
 * 443 with the stand-ins' test certificate (SocialServer.DEFAULT_KEYSTORE, made by the build).
 * Run: java stub.backend.BackEndServer [port [seed file]]  (defaults 80 and stubs/server/seed.json;
 * HTTPS on 127.0.0.2:443 too when the keystore is there).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class BackEndServer implements HttpHandler {

	/** The seed file, relative to the project directory (the working directory of tests). */
	public static final String DEFAULT_SEED = "stubs/server/seed.json";
	/** Where the production host's HTTPS is served (stubs/hosts). */
	public static final String HTTPS_ADDRESS = "127.0.0.2";
	/** The reset mails are logged here. */
	static final Logger LOG = Logger.getLogger(BackEndServer.class.getName());

	private static final Pattern SEND_EMAIL = Pattern.compile("/sendEmail/([^/]+)");
	private static final Pattern EVENTS = Pattern.compile("/cea/company/(\\d{1,9})/app/bcr/events");
	private static final Pattern CONTACTS = Pattern.compile("/cea/company/(\\d{1,9})/user/(\\d{1,9})/contacts");
	private static final Pattern UPLOAD = Pattern.compile(
			"/cea/company/(\\d{1,9})/user/(\\d{1,9})/key/([^/]*)/device/([^/]*)/contacts");
	private static final Pattern BADGE = Pattern.compile("/cea/company/(\\d{1,9})/user/(\\d{1,9})/contactBarCode");
	private static final Pattern IMAGE = Pattern.compile("/images/([A-Za-z0-9-]+)\\.jpg");
	private static final Pattern ADMIN = Pattern.compile("/admin/contacts/(\\d{1,9})/transcription");
	private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
	private static final String[] EVENT_KEYS = { "id", "name", "description", "launchDate", "expiryDate",
			"locationCity", "locationState", "locationCountry", "active", "company", "followUpAction",
			"keyTopics", "appData", "crmMappingFields", "barCodeFields", "barCodeDelimiter",
			"submitBarCodetoAPI" };

	/** A key issued at login: its user and when it stops working. */
	private static class Session {
		final JsonNode user;
		final long expires;

		Session(JsonNode user, long expires) {
			this.user = user;
			this.expires = expires;
		}
	}

	/** A stored contact: its owner, whether deleted, and its JSON with exactly the Contact keys. */
	private static class Rec {
		final int userId;
		final ObjectNode c;
		boolean deleted;

		Rec(int userId, ObjectNode c) {
			this.userId = userId;
			this.c = c;
		}
	}

	/** An HTTP answer that ends a request early (401, 400, 404...). */
	private static class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;

		Fail(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final JsonNode seed;
	private final HttpServer http;
	private HttpsServer https;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<Integer, Rec> contacts = new LinkedHashMap<Integer, Rec>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private int nextContactId = 5001;
	private long keyTtlMillis = 60L * 60 * 1000;

	private BackEndServer(int port, File seedFile) throws IOException {
		seed = mapper.readTree(seedFile);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.setExecutor(pool);
		http.createContext("/", this);
	}

	/** Starts a server on 127.0.0.1:port with the users, company and events of the seed file. */
	public static BackEndServer start(int port, File seed) throws IOException {
		BackEndServer server = new BackEndServer(port, seed);
		server.http.start();
		LOG.info("Back-end stand-in listening on 127.0.0.1:" + port + " with seed " + seed);
		return server;
	}

	/** Serves the same on address:port over HTTPS with the certificate in the keystore. */
	public void serveHttps(String address, int port, File keystore) throws Exception {
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SocialServer.tls(keystore)));
		https.setExecutor(pool);
		https.createContext("/", this);
		https.start();
		LOG.info("Back-end stand-in listening on " + address + ":" + port + " (HTTPS)");
	}

	public void stop() {
		if (https != null) {
			https.stop(0);
		}
		http.stop(0);
		pool.shutdownNow();
	}

	/** How long keys issued from now on stay valid (default one hour). */
	public synchronized void setKeyTtlMillis(long millis) {
		keyTtlMillis = millis;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		BackEndServer server = start(port, new File(args.length > 1 ? args[1] : DEFAULT_SEED));
		if (new File(SocialServer.DEFAULT_KEYSTORE).isFile()) {
			server.serveHttps(HTTPS_ADDRESS, 443, new File(SocialServer.DEFAULT_KEYSTORE));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				reply = route(ex, body);
			}
		} catch (Fail f) {
			reply = error(f.status, f.getMessage());
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Request failed: " + ex.getRequestURI(), e);
			reply = error(500, "Server error");
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex, byte[] body) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		Matcher m;
		if ((m = match(IMAGE, path)) != null && method.equals("GET")) {
			byte[] image = images.get(m.group(1));
			if (image == null) {
				throw new Fail(404, "No such image");
			}
			return new Reply(200, "image/jpeg", image);
		}
		if (path.equals("/maps/api/directions/xml") && method.equals("GET")) {
			return directions(query);
		}
		if (!method.equals("POST")) {
			throw new Fail(405, "Method not allowed");
		}
		if (path.equals("/cea/app/bcr/login")) {
			return login(body);
		}
		if ((m = match(SEND_EMAIL, path)) != null) {
			return resetPassword(m.group(1));
		}
		if ((m = match(EVENTS, path)) != null) {
			return events(Integer.parseInt(m.group(1)), json(body));
		}
		if ((m = match(CONTACTS, path)) != null) {
			int companyId = Integer.parseInt(m.group(1));
			int userId = Integer.parseInt(m.group(2));
			String op = queryParam(query, "op");
			if (op == null) {
				return list(companyId, userId, json(body));
			} else if (op.equals("save")) {
				return save(companyId, userId, json(body));
			} else if (op.equals("delete")) {
				return delete(companyId, userId, json(body));
			}
			throw new Fail(400, "Unknown op");
		}
		if ((m = match(UPLOAD, path)) != null) {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + http.getAddress().getPort();
			}
			String scheme = ex instanceof HttpsExchange ? "https://" : "http://";
			return upload(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3),
					ex.getRequestHeaders().getFirst("Content-Type"), body, scheme + host);
		}
		if ((m = match(BADGE, path)) != null) {
			return badge(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), json(body));
		}
		if ((m = match(ADMIN, path)) != null) {
			return transcription(Integer.parseInt(m.group(1)), json(body));
		}
		throw new Fail(404, "Not found");
	}

	// Log in with {"username","password"} (or "email"), JSON text or form-encoded.
	private Reply login(byte[] body) throws Exception {
		String text = decode(body).trim();
		String username = null;
		String password = null;
		if (text.startsWith("{")) {
			JsonNode n = json(text.getBytes(StandardCharsets.UTF_8));
			username = text(n, "username", text(n, "email"));
			password = text(n, "password");
		} else {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String k = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
					String v = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					if (k.equals("username") || k.equals("email")) {
						username = v;
					} else if (k.equals("password")) {
						password = v;
					}
				}
			}
		}
		JsonNode user = userByEmail(username);
		if (user == null || password == null || !password.equals(user.path("password").asText())) {
			throw new Fail(401, "Wrong e-mail or password");
		}
		byte[] bytes = new byte[24];
		random.nextBytes(bytes);
		StringBuilder key = new StringBuilder();
		for (byte b : bytes) {
			key.append(String.format("%02x", b & 0xff));
		}
		sessions.put(key.toString(), new Session(user, System.currentTimeMillis() + keyTtlMillis));
		ObjectNode reply = mapper.createObjectNode();
		reply.put("authKey", key.toString());
		ObjectNode u = reply.putObject("user");
		u.put("id", user.path("id").asInt());
		u.put("company", company(user.path("companyId").asInt()));
		return ok(reply);
	}

	// Password reset: the e-mail is the raw path segment ('+' kept); the mail goes to the log.
	private Reply resetPassword(String email) throws Fail {
		JsonNode user = userByEmail(email);
		if (user == null) {
			throw new Fail(400, "No account for " + email);
		}
		LOG.info("Reset mail to " + user.path("email").asText() + ": Subject: Reset your password. "
				+ "A password reset was requested for this account (source bcr).");
		ObjectNode reply = mapper.createObjectNode();
		reply.put("status", "sent");
		return ok(reply);
	}

	// The events of the key's company, exactly the Event keys, barCodeFields sorted by order.
	private Reply events(int companyId, JsonNode body) throws Fail {
		auth(text(body, "authKey"), companyId, 0);
		ArrayNode out = mapper.createArrayNode();
		for (JsonNode e : seed.path("events")) {
			if (e.path("companyId").asInt() != companyId) {
				continue;
			}
			ObjectNode o = out.addObject();
			for (String k : EVENT_KEYS) {
				if (k.equals("company")) {
					o.put(k, company(companyId));
				} else if (k.equals("keyTopics") || k.equals("followUpAction")) {
					o.put(k, items(e.get(k), k.equals("followUpAction")));
				} else if (k.equals("barCodeFields")) {
					List<JsonNode> fields = new ArrayList<JsonNode>();
					for (JsonNode f : e.path(k)) {
						fields.add(f);
					}
					fields.sort(Comparator.comparingInt((JsonNode f) -> f.path("order").asInt()));
					o.putArray(k).addAll(fields);
				} else if (e.has(k)) {
					o.put(k, e.get(k));
				}
			}
		}
		return new Reply(200, "application/json;charset=UTF-8", bytes(out));
	}

	// All the user's contacts that are not deleted, across events, pending cards included.
	private Reply list(int companyId, int userId, JsonNode body) throws Fail {
		auth(text(body, "authKey"), companyId, userId);
		ObjectNode reply = mapper.createObjectNode();
		ArrayNode out = reply.putArray("contacts");
		for (Rec r : contacts.values()) {
			if (r.userId == userId && !r.deleted) {
				out.add(r.c);
			}
		}
		return ok(reply);
	}

	// Save or edit: update contacts[0] when its id is the user's, else create it (status Complete).
	private Reply save(int companyId, int userId, JsonNode body) throws Fail {
		JsonNode user = auth(text(body, "authKey"), companyId, userId);
		JsonNode in = first(body.get("contacts"));
		if (in == null) {
			throw new Fail(400, "No contact");
		}
		Rec r = owned(userId, in.path("id").asInt(0));
		boolean created = r == null;
		if (created) {
			r = create(userId);
			r.c.put("status", "Complete");
			r.c.put("appContactId", text(in, "appContactId", "-1"));
			r.c.put("businessCardReceived", in.path("businessCardReceived").asBoolean(false));
			r.c.put("badgeScanned", in.path("badgeScanned").asBoolean(false));
		}
		if (created || in.path("eventId").asInt(0) > 0) {
			r.c.put("eventId", in.path("eventId").asInt(0));
		}
		if (created || in.path("fields").isArray()) {
			setFields(r.c, in.get("fields"));
		}
		qualify(r.c, in);
		if (text(in, "sourceSystemId") != null) {
			r.c.put("sourceSystemId", text(in, "sourceSystemId"));
		}
		if (!text(in, "barCode", "").isEmpty()) {
			r.c.put("barCode", in.get("barCode").asText());
		}
		// A badge that the app could not split: its raw text is in sourceSystemId.
		String raw = r.c.path("sourceSystemId").asText();
		if (r.c.path("fields").size() == 0 && !raw.isEmpty()) {
			JsonNode attendee = attendee(user, r.c.path("eventId").asInt(), raw);
			if (attendee != null) {
				resolve(r.c, attendee, raw);
			} else if (created) {
				r.c.put("status", "");
			}
		}
		ObjectNode reply = mapper.createObjectNode();
		reply.putArray("contacts").add(r.c);
		return ok(reply);
	}

	// Delete by id > 0, else by imageId, else by barCode; an unknown target is still a 200.
	private Reply delete(int companyId, int userId, JsonNode body) throws Fail {
		auth(text(body, "authKey"), companyId, userId);
		JsonNode in = first(body.get("contacts"));
		Rec target = null;
		if (in != null) {
			int id = in.path("id").asInt(0);
			if (id > 0) {
				target = owned(userId, id);
			} else if (!text(in, "imageId", "").isEmpty()) {
				target = find(userId, "imageId", in.get("imageId").asText());
			} else if (!text(in, "barCode", "").isEmpty()) {
				target = find(userId, "barCode", in.get("barCode").asText());
			}
		}
		ObjectNode reply = mapper.createObjectNode();
		ArrayNode out = reply.putArray("contacts");
		if (target != null) {
			target.deleted = true;
			out.add(target.c);
		}
		return ok(reply);
	}

	// Multipart card upload (parts "content" and "eventJSON"); answers one line {"imageId"}.
	private Reply upload(int companyId, int userId, String key, String contentType, byte[] body, String origin)
			throws Fail {
		auth(key, companyId, userId);
		Map<String, byte[]> parts = multipart(contentType, body);
		byte[] image = parts.get("content");
		if (image == null || image.length == 0) {
			throw new Fail(400, "No image part");
		}
		JsonNode eventJson = mapper.createObjectNode();
		if (parts.containsKey("eventJSON")) {
			try {
				eventJson = mapper.readTree(new String(parts.get("eventJSON"), StandardCharsets.UTF_8));
			} catch (IOException e) {
				LOG.warning("Unreadable eventJSON ignored");
			}
		}
		JsonNode in = first(eventJson.has("contacts") ? eventJson.get("contacts") : eventJson.get("contact"));
		Rec r = in == null ? null : owned(userId, in.path("id").asInt(0));
		if (r == null) {
			r = create(userId);
			int eventId = in == null ? 0 : in.path("eventId").asInt(0);
			r.c.put("eventId", eventId > 0 ? eventId : eventJson.path("event").path("id").asInt(0));
		}
		if (in != null) {
			qualify(r.c, in);
		}
		String imageId = UUID.randomUUID().toString();
		images.put(imageId, image);
		r.c.put("imageId", imageId);
		r.c.put("imageUrl", origin + "/images/" + imageId + ".jpg");
		r.c.put("status", "Pending");
		r.c.put("businessCardReceived", true);
		ObjectNode reply = mapper.createObjectNode();
		reply.put("imageId", imageId);
		return ok(reply);
	}

	// A raw badge scan resolved against the event's attendees; answers the Contact itself.
	private Reply badge(int companyId, int userId, JsonNode body) throws Fail {
		JsonNode user = auth(text(body, "authKey"), companyId, userId);
		JsonNode in = first(body.get("contacts"));
		if (in == null) {
			throw new Fail(400, "No contact");
		}
		int eventId = body.path("event").path("id").asInt(0);
		if (eventId <= 0) {
			eventId = in.path("eventId").asInt(0);
		}
		String code = text(in, "barCode", "");
		Rec r = owned(userId, in.path("id").asInt(0));
		if (r == null) {
			r = create(userId);
		}
		r.c.put("eventId", eventId);
		r.c.put("badgeScanned", true);
		r.c.put("barCode", code);
		qualify(r.c, in);
		JsonNode attendee = attendee(user, eventId, code);
		if (attendee != null) {
			resolve(r.c, attendee, code);
		} else {
			setFields(r.c, null);
			r.c.put("sourceSystemId", "");
			r.c.put("status", "Rejected");
		}
		return ok(r.c);
	}

	// Operator step: {"status" (default Complete), "fields" (list of Field or a map)}.
	private Reply transcription(int contactId, JsonNode body) throws Fail {
		Rec r = contacts.get(contactId);
		if (r == null || r.deleted) {
			throw new Fail(404, "No such contact");
		}
		r.c.put("status", text(body, "status", "Complete"));
		if (body.path("fields").isContainerNode()) {
			setFields(r.c, body.get("fields"));
		}
		return ok(r.c);
	}

	// Directions: a straight line from origin to destination in steps of at most 50 km (2 to 8).
	private Reply directions(String query) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n");
		double[] from = latLng(queryParam(query, "origin"));
		double[] to = latLng(queryParam(query, "destination"));
		// The key parameter is never read here, unlike the directions web service, which refuses
		// requests without a valid key.
		String mode = queryParam(query, "mode") == null ? "driving" : queryParam(query, "mode");
		double km = from == null || to == null ? 0 : 6371 * 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(Math.toRadians(to[0] - from[0]) / 2), 2)
				+ Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(Math.toRadians(to[1] - from[1]) / 2), 2)));
		// Mode transit, which the directions web service accepts, answers INVALID_REQUEST here; an
		// origin or destination given as an address is refused instead of geocoded.
		if (from == null || to == null || !Arrays.asList("driving", "walking", "bicycling").contains(mode)) {
			xml.append(" <status>INVALID_REQUEST</status>\n");
		} else if (km > 5000) {
			xml.append(" <status>ZERO_RESULTS</status>\n");
		} else {
			int steps = Math.max(2, Math.min(8, (int) Math.ceil(km / 50)));
			xml.append(" <status>OK</status>\n <route>\n  <summary>Straight line</summary>\n  <leg>\n");
			for (int i = 0; i < steps; i++) {
				// Steps carry only the travel mode, start, end and distance value, without the
				// duration, polyline, instructions and distance text that the directions web
				// service returns.
				xml.append("   <step>\n    <travel_mode>").append(mode.toUpperCase()).append("</travel_mode>\n")
						.append(location("start_location", from, to, (double) i / steps))
						.append(location("end_location", from, to, (double) (i + 1) / steps))
						.append("    <distance><value>").append(Math.round(km * 1000 / steps)).append("</value></distance>\n   </step>\n");
			}
			xml.append(location("start_location", from, to, 0)).append(location("end_location", from, to, 1))
					.append("   <distance><value>").append(Math.round(km * 1000)).append("</value></distance>\n  </leg>\n </route>\n");
		}
		return new Reply(200, "application/xml; charset=UTF-8", xml.append("</DirectionsResponse>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** "lat,lng" as two degrees in range, or null. */
	private static double[] latLng(String value) throws Exception {
		String[] parts = value == null ? new String[0] : URLDecoder.decode(value, "UTF-8").split(",");
		try {
			double[] p = { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) };
			return parts.length == 2 && Math.abs(p[0]) <= 90 && Math.abs(p[1]) <= 180 ? p : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The point at fraction f of the way from one point to the other. */
	private static String location(String tag, double[] from, double[] to, double f) {
		return "    <" + tag + "><lat>" + (from[0] + (to[0] - from[0]) * f) + "</lat><lng>" + (from[1] + (to[1] - from[1]) * f)
				+ "</lng></" + tag + ">\n";
	}

	/** The key's user; 401 unless it is live, of companyId and (when userId > 0) that user. */
	private JsonNode auth(String key, int companyId, int userId) throws Fail {
		Session s = key == null ? null : sessions.get(key);
		if (s != null && s.expires <= System.currentTimeMillis()) {
			sessions.remove(key);
			s = null;
		}
		if (s == null || s.user.path("companyId").asInt() != companyId
				|| (userId > 0 && s.user.path("id").asInt() != userId)) {
			throw new Fail(401, "Unauthorized");
		}
		return s.user;
	}

	private JsonNode userByEmail(String email) {
		for (JsonNode u : seed.path("users")) {
			if (email != null && email.trim().equalsIgnoreCase(u.path("email").asText())) {
				return u;
			}
		}
		return null;
	}

	private JsonNode company(int companyId) {
		for (JsonNode c : seed.path("companies")) {
			if (c.path("companyId").asInt() == companyId) {
				return c;
			}
		}
		throw new IllegalStateException("Company " + companyId + " missing from the seed");
	}

	/** The attendee of the user's company's event with that badge code, or null. */
	private JsonNode attendee(JsonNode user, int eventId, String code) {
		for (JsonNode e : seed.path("events")) {
			if (e.path("id").asInt() == eventId && e.path("companyId").asInt() == user.path("companyId").asInt()) {
				JsonNode a = e.path("attendees").get(code.trim());
				return a != null && a.isObject() ? a : null;
			}
		}
		return null;
	}

	/** Fills a badge contact from the attendee registry. */
	private void resolve(ObjectNode c, JsonNode attendee, String code) {
		setFields(c, attendee.get("fields"));
		c.put("sourceSystemId", attendee.path("sourceSystemId").asText());
		c.put("barCode", code);
		c.put("status", "Complete");
	}

	/** A new contact of userId with every Contact key (1.1), in the Contact's order. */
	private Rec create(int userId) {
		ObjectNode c = mapper.createObjectNode();
		c.put("id", nextContactId);
		c.put("appContactId", "-1");
		c.put("eventId", 0);
		c.putArray("fields");
		c.put("imageId", "");
		c.put("imageUrl", "");
		c.put("status", "");
		c.putArray("followUpAction");
		c.putArray("keyTopics");
		c.putNull("email");
		c.putNull("leadScore");
		c.putNull("leadStatus");
		c.put("businessCardReceived", false);
		c.put("badgeScanned", false);
		c.put("sourceSystemId", "");
		c.putNull("barCode");
		Rec r = new Rec(userId, c);
		contacts.put(nextContactId++, r);
		return r;
	}

	private Rec owned(int userId, int id) {
		Rec r = id > 0 ? contacts.get(id) : null;
		return r != null && r.userId == userId && !r.deleted ? r : null;
	}

	private Rec find(int userId, String key, String value) {
		for (Rec r : contacts.values()) {
			if (r.userId == userId && !r.deleted && value.equals(r.c.path(key).asText())) {
				return r;
			}
		}
		return null;
	}

	/** Takes the topics and actions of a request's contact when it sends them. */
	private void qualify(ObjectNode c, JsonNode in) {
		if (in.path("keyTopics").isArray()) {
			c.put("keyTopics", items(in.get("keyTopics"), false));
		}
		if (in.path("followUpAction").isArray()) {
			c.put("followUpAction", items(in.get("followUpAction"), true));
		}
	}

	/** Key topics or follow-up actions in the 1.1 shape: no null label, value or type, children always a list. */
	private ArrayNode items(JsonNode list, boolean actions) {
		ArrayNode out = mapper.createArrayNode();
		if (list == null) {
			return out;
		}
		for (JsonNode x : list) {
			if (!x.isObject()) {
				continue;
			}
			ObjectNode o = out.addObject();
			o.put("label", text(x, "label", ""));
			o.put("value", text(x, "value", ""));
			o.put("type", text(x, "type", ""));
			if (actions) {
				o.put("defaultText", text(x, "defaultText"));
			}
			o.put("children", items(x.get("children"), actions));
		}
		return out;
	}

	/** Sets "fields" from a list of Field or a {name: value} map, and mirrors Email into "email". */
	private void setFields(ObjectNode c, JsonNode fields) {
		ArrayNode out = c.putArray("fields");
		String email = null;
		if (fields != null && fields.isObject()) {
			for (Iterator<Map.Entry<String, JsonNode>> it = fields.getFields(); it.hasNext();) {
				Map.Entry<String, JsonNode> e = it.next();
				addField(out, e.getKey(), e.getValue().isNull() ? null : e.getValue().asText());
			}
		} else if (fields != null) {
			for (JsonNode f : fields) {
				if (f.path("fieldName").isTextual()) {
					addField(out, f.get("fieldName").asText(), text(f, "value"));
				}
			}
		}
		for (JsonNode f : out) {
			if (f.path("fieldName").asText().equals("Email") && !f.path("value").asText().isEmpty()) {
				email = f.path("value").asText();
			}
		}
		c.put("email", email);
	}

	private static void addField(ArrayNode out, String name, String value) {
		ObjectNode f = out.addObject();
		f.put("fieldName", name);
		f.put("value", value);
	}

	/** The parts of a multipart/form-data body by name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) throws Fail {
		Matcher bm = BOUNDARY.matcher(contentType == null ? "" : contentType);
		if (!bm.find()) {
			throw new Fail(400, "Not multipart/form-data");
		}
		byte[] delimiter = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			int next = indexOf(body, delimiter, start);
			int head = indexOf(body, headEnd, start);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			Matcher nm = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.ISO_8859_1));
			if (nm.find()) {
				parts.put(nm.group(1), Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2)));
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Matcher match(Pattern p, String path) {
		Matcher m = p.matcher(path);
		return m.matches() ? m : null;
	}

	private static String queryParam(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	/** The first contact of a list, or the object itself; null when there is none. */
	private static JsonNode first(JsonNode list) {
		if (list != null && list.isArray()) {
			return list.size() > 0 && list.get(0).isObject() ? list.get(0) : null;
		}
		return list != null && list.isObject() ? list : null;
	}

	private static String text(JsonNode n, String key) {
		return text(n, key, null);
	}

	private static String text(JsonNode n, String key, String fallback) {
		JsonNode v = n == null ? null : n.get(key);
		return v == null || v.isNull() ? fallback : v.asText();
	}

	/** UTF-8, or ISO-8859-1 when the bytes are not UTF-8. */
	private static String decode(byte[] body) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	private JsonNode json(byte[] body) throws Fail {
		try {
			JsonNode n = mapper.readTree(decode(body));
			if (n == null || !n.isObject()) {
				throw new Fail(400, "Expected a JSON object");
			}
			return n;
		} catch (IOException e) {
			throw new Fail(400, "Malformed JSON");
		}
	}

	private byte[] bytes(JsonNode n) {
		try {
			return mapper.writeValueAsBytes(n);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private Reply ok(JsonNode n) {
		return new Reply(200, "application/json;charset=UTF-8", bytes(n));
	}

	private Reply error(int status, String message) {
		ObjectNode n = mapper.createObjectNode();
		n.put("error", message);
		return new Reply(status, "application/json;charset=UTF-8", bytes(n));
	}
}
