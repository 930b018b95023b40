/*
 * Stand-in for the two sign-in and posting services of the Share page, Twitter and Facebook (NOT the
 * real ones), for tests only: just the calls the app's Spring Social classes make.
 *
 * HTTPS on 127.0.0.1 (the JDK's com.sun.net.httpserver.HttpsServer) with the stand-ins' test
 * certificate the build makes in target/ (pom.xml, generate-test-resources) for api.twitter.com,
 * graph.facebook.com and the back end's production host; stubs/hosts maps the two names here and
 * only the test JVM trusts the certificate
 * (surefire's argLine, -Djavax.net.ssl.trustStore). It routes on the Host header. Each provider has
 * one account, which its authorize page signs in at once (the page a test fetches in place of the
 * web view, then hands the redirect to the app):
 * - Twitter, OAuth 1.0a: POST /oauth/request_token issues a request token for the header's
 *   oauth_callback; GET /oauth/authorize?oauth_token= redirects to that callback with an
 *   oauth_verifier; POST /oauth/access_token trades token and verifier, once, for an access token;
 *   GET /1.1/account/verify_credentials.json gives the account; POST /1.1/statuses/update.json
 *   keeps the status and answers the tweet. Tokens are checked, signatures are not.
 * - Facebook, OAuth 2 (implicit grant): GET /oauth/authorize?client_id&redirect_uri&response_type=token
 *   redirects to redirect_uri#access_token=..&expires_in=..; GET /me gives the account; POST /me/feed
 *   keeps the message and answers its id.
 * An unknown token is refused as the provider refuses it. tweets() and feedPosts() give what was posted.
 * Run: java stub.backend.SocialServer [port [keystore]]  (defaults 443 and target/stub-tls.p12).
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class SocialServer {

	/** The stand-ins' keystore (made by the build), relative to the project directory. */
	public static final String DEFAULT_KEYSTORE = "target/stub-tls.p12";
	public static final String KEYSTORE_PASSWORD = "stubpass";
	static final Logger LOG = Logger.getLogger(SocialServer.class.getName());

	private static final String TWITTER = "api.twitter.com";
	private static final String FACEBOOK = "graph.facebook.com";
	private static final long TWITTER_ID = 4242;
	private static final String FACEBOOK_ID = "100004242";
	private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	/** A Twitter request token: its secret, the app's callback and, once signed in, the verifier. */
	private static class RequestToken {
		final String secret;
		final String callback;
		String verifier;

		RequestToken(String secret, String callback) {
			this.secret = secret;
			this.callback = callback;
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Reply(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}
	}

	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final HttpsServer https;
	private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
	private final Map<String, String> twitterTokens = new HashMap<String, String>();
	private final List<String> facebookTokens = new ArrayList<String>();
	private final List<String> tweets = new ArrayList<String>();
	private final List<String> feedPosts = new ArrayList<String>();

	private SocialServer(int port, File keystore) throws Exception {
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
		https.createContext("/", this::handle);
	}

	/** A TLS context serving the certificate in the keystore. */
	static SSLContext tls(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		// The first TLS provider: under Robolectric that is Conscrypt, the one the app's client uses.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Starts the stand-in on 127.0.0.1:port with the certificate in the keystore. */
	public static SocialServer start(int port, File keystore) throws Exception {
		SocialServer server = new SocialServer(port, keystore);
		server.https.start();
		LOG.info("Twitter and Facebook stand-in listening on 127.0.0.1:" + port);
		return server;
	}

	public void stop() {
		https.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 443,
				new File(args.length > 1 ? args[1] : DEFAULT_KEYSTORE));
	}

	/** The statuses posted to Twitter, oldest first. */
	public synchronized List<String> tweets() {
		return new ArrayList<String>(tweets);
	}

	/** The messages posted to the Facebook feed, oldest first. */
	public synchronized List<String> feedPosts() {
		return new ArrayList<String>(feedPosts);
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			synchronized (this) {
				if (host.equals(TWITTER)) {
					reply = twitter(method, path, query, oauthHeader(auth), form(body));
				} else if (host.equals(FACEBOOK)) {
					reply = facebook(method, path, query, bearer(auth), form(body));
				} else {
					reply = new Reply(404, "text/plain", "Unknown host " + host);
				}
			}
		} catch (Exception e) {
			LOG.log(Level.WARNING, "Request failed: " + ex.getRequestURI(), e);
			reply = new Reply(500, "text/plain", "Server error");
		}
		try {
			ex.getResponseHeaders().set("Content-Type", reply.type);
			if (reply.location != null) {
				ex.getResponseHeaders().set("Location", reply.location);
			}
			ex.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		} finally {
			ex.close();
		}
	}

	private Reply twitter(String method, String path, Map<String, String> query, Map<String, String> oauth,
			Map<String, String> form) throws Exception {
		if (method.equals("POST") && path.equals("/oauth/request_token")) {
			String callback = oauth.get("oauth_callback");
			if (oauth.get("oauth_consumer_key") == null || callback == null) {
				return twitterError(401, 32, "Could not authenticate you.");
			}
			String token = newToken();
			String secret = newToken();
			requestTokens.put(token, new RequestToken(secret, callback));
			return new Reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&oauth_callback_confirmed=true");
		}
		if (method.equals("GET") && path.equals("/oauth/authorize")) {
			String token = query.get("oauth_token");
			RequestToken request = token == null ? null : requestTokens.get(token);
			if (request == null || request.verifier != null) {
				return new Reply(400, "text/html", "<html><body>This page is no longer valid.</body></html>");
			}
			request.verifier = newToken();
			return redirect(request.callback + (request.callback.contains("?") ? "&" : "?") + "oauth_token="
					+ token + "&oauth_verifier=" + request.verifier);
		}
		if (method.equals("POST") && path.equals("/oauth/access_token")) {
			RequestToken request = requestTokens.get(String.valueOf(oauth.get("oauth_token")));
			if (request == null || request.verifier == null || !request.verifier.equals(oauth.get("oauth_verifier"))) {
				return twitterError(401, 89, "Invalid or expired token");
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String token = TWITTER_ID + "-" + newToken();
			String secret = newToken();
			twitterTokens.put(token, secret);
			return new Reply(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret
					+ "&user_id=" + TWITTER_ID + "&screen_name=bcr_tester");
		}
		if (!twitterTokens.containsKey(String.valueOf(oauth.get("oauth_token")))) {
			return twitterError(401, 89, "Invalid or expired token");
		}
		if (method.equals("GET") && path.equals("/1.1/account/verify_credentials.json")) {
			return json(twitterProfile());
		}
		if (method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
			String status = form.get("status");
			if (status == null || status.isEmpty()) {
				return twitterError(403, 170, "Missing required parameter: status.");
			}
			// Any non-empty status is kept, even one that repeats the last or runs past Twitter's
			// length limit, unlike Twitter, which refuses duplicate and over-long statuses.
			tweets.add(status);
			ObjectNode tweet = mapper.createObjectNode();
			// Tweet ids here count this server's posts from 1, unlike Twitter, whose tweet ids are
			// large and not sequential for an account.
			tweet.put("id", tweets.size());
			tweet.put("id_str", String.valueOf(tweets.size()));
			tweet.put("text", status);
			tweet.put("created_at", twitterDate(new Date()));
			tweet.put("source", "web");
			tweet.putNull("in_reply_to_status_id");
			tweet.putNull("in_reply_to_user_id");
			tweet.putNull("in_reply_to_screen_name");
			tweet.put("retweet_count", 0);
			tweet.put("retweeted", false);
			tweet.put("favorited", false);
			tweet.put("user", twitterProfile());
			return json(tweet);
		}
		return twitterError(404, 34, "Sorry, that page does not exist");
	}

	private Reply facebook(String method, String path, Map<String, String> query, String token,
			Map<String, String> form) throws Exception {
		if (method.equals("GET") && path.equals("/oauth/authorize")) {
			String redirect = query.get("redirect_uri");
			if (query.get("client_id") == null || redirect == null || !"token".equals(query.get("response_type"))) {
				return facebookError(400, 100, "Invalid parameter");
			}
			String accessToken = newToken();
			facebookTokens.add(accessToken);
			return redirect(redirect + "#access_token=" + accessToken + "&expires_in=5183999");
		}
		if (token == null) {
			token = query.get("access_token");
		}
		// Tokens stay valid here for as long as the server runs, whatever the expires_in sent with
		// them, unlike Facebook, whose access tokens lapse once that time is up.
		if (!facebookTokens.contains(token)) {
			return facebookError(400, 190, "Invalid OAuth access token.");
		}
		if (method.equals("GET") && path.equals("/me")) {
			ObjectNode me = mapper.createObjectNode();
			me.put("id", FACEBOOK_ID);
			me.put("name", "BCR Tester");
			me.put("first_name", "BCR");
			me.put("last_name", "Tester");
			me.put("username", "bcr.tester");
			me.put("locale", "en_US");
			return json(me);
		}
		if (method.equals("POST") && path.equals("/me/feed")) {
			String message = form.get("message");
			if (message == null || message.isEmpty()) {
				return facebookError(400, 100, "Missing message or attachment");
			}
			feedPosts.add(message);
			ObjectNode post = mapper.createObjectNode();
			post.put("id", FACEBOOK_ID + "_" + feedPosts.size());
			return json(post);
		}
		return facebookError(400, 803, "Unknown path components: " + path);
	}

	private ObjectNode twitterProfile() {
		ObjectNode user = mapper.createObjectNode();
		user.put("id", TWITTER_ID);
		user.put("id_str", String.valueOf(TWITTER_ID));
		user.put("screen_name", "bcr_tester");
		user.put("name", "BCR Tester");
		user.put("profile_image_url", "https://" + TWITTER + "/profile_images/" + TWITTER_ID + ".png");
		user.put("description", "");
		user.put("location", "");
		user.put("created_at", twitterDate(new Date(0)));
		return user;
	}

	private static String twitterDate(Date date) {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss ZZZZZ yyyy", Locale.ENGLISH).format(date);
	}

	private Reply twitterError(int status, int code, String message) {
		return new Reply(status, "application/json", "{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}");
	}

	private Reply facebookError(int status, int code, String message) {
		return new Reply(status, "application/json", "{\"error\":{\"message\":\"" + message
				+ "\",\"type\":\"OAuthException\",\"code\":" + code + "}}");
	}

	private Reply json(ObjectNode node) throws IOException {
		return new Reply(200, "application/json", mapper.writeValueAsString(node));
	}

	private static Reply redirect(String location) {
		Reply reply = new Reply(302, "text/html", "");
		reply.location = location;
		return reply;
	}

	private String newToken() {
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder s = new StringBuilder();
		for (byte b : bytes) {
			s.append(String.format("%02x", b));
		}
		return s.toString();
	}

	/** The parameters of an OAuth 1 Authorization header (OAuth k="v", ...), percent-decoded. */
	private static Map<String, String> oauthHeader(String header) {
		Map<String, String> params = new HashMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = OAUTH_PARAM.matcher(header);
			while (m.find()) {
				params.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	/** The token of an OAuth 2 Authorization header ("OAuth t" or "Bearer t"). */
	private static String bearer(String header) {
		return header == null || header.indexOf(' ') < 0 ? null : header.substring(header.indexOf(' ') + 1).trim();
	}

	/** Form or query parameters, decoded (the first of each name). */
	private static Map<String, String> form(String raw) {
		Map<String, String> params = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
