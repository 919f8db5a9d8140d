// Stands in for the outside servers the app talks to: the CyveRel sign-in service (the wire protocol of
// cyverel-protocol.md, accounts kept in memory), the Syrira analytics collector, and the game's order and
// resource servers. Not rebuilt: one plain local HTTP server on 127.0.0.1 (port 18080 by default).
package standin;

import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	/** PKCS#8 private half of the key whose public half the client's RSAEncrypt encrypts with. */
	private static final String PRIVATE_KEY =
			"MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBANVVxvXDvMCRTDwG+idwDd7J4w7jzw0n0hQod+NLCWvjNq2r"
			+ "VFKN1DoYSplVq/B+jWurfwQ2txprBn77kkNV56O9Opt+nLUE6ph7uUOf67YeZUGi95Nq8ma+dl0Qeu6TlyovESHkmAumomaR"
			+ "YrwdNCQ1gjREhuqg8bXTzv2hivP3AgMBAAECgYA7Mg8AGO0iHe8iZOk60jv3CtwHQK0uQFNppoUFu8eEeUqty/Gc6p/t8tmY"
			+ "TI5mMCd7rd2TxL7wBKyLxbCjII4ifmkaqyg0oZ79i2yqFVSzaNLP0lEubN/pojr3q895jXXDehi5MiaM/jRrk9XQ3CTHuycm"
			+ "KJ4kVPPDNwXAI0tFeQJBAOoieBQm+Tc216uJrgnG/BYOWM28Za42a5g+6k13lbQty98YqU9jib92DUFyNqpo43P27HBG4Qlh"
			+ "xMpm1dHk8iMCQQDpQgvKQmG5S4jraKz4J4DtPLO+ppgJMt9tuNYYkwRzXK94qno0GhFbR2iyBrnRQmD6/wWOKv4E2+MzmQQx"
			+ "v8IdAkBSGAHodv3dCUK3p8+5J+cNyLwEbzFr0zMIr86xmOOJyKD6OYhsCKes1TSypNxcBejyqTqf54pSItDAcyw3q0HnAkAw"
			+ "/uSHGaZ5S3p5KEWc4n9cVbHTzB6HYB46Z+bgxpDawo9BI14D763RpJBDRNJnODAyyLqcAD/XOXDh97Q/1u2pAkEAj7Is6Suw"
			+ "UGSb45cFEnOWYOZ4YX5DY9WbOiNIb2UgR65eZqlZwnYoKQ1qUEstbDcpEmM6GelRGEHjxZGHxL3hxg==";

	/** The client's register key string: the RC4 key is the 10 characters starting at "random". */
	private static final String RC_KEY = "SJ4E9HO0FXDIK3PU9YJAKW5LRQMJNDA3S8M3XC4JMH9CT5LKY82130AQGZENWPUI7BFR6UAVQ8C76H2EY50DZ3LSOGTFKBXPJA19UINWM4R78NZGPWIRLVKY6TDQ12B5Q69Z2SEHPOVT1DBVHWFNE0GQLTR52OZ7CA41M6JI8MBYC43FTKU6Z9GCORXVL4178IW0HSEF";

	private static StandInServer instance = null;

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File resDir;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Accounts by plain name. */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** The accounts saved (saveuser) for each device id. */
	private final Map<String, Set<Account>> devices = new HashMap<String, Set<Account>>();
	private final List<String[]> events = new ArrayList<String[]>();
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private int lastId = 0;

	private static class Account {
		String name;
		String md5pwd;
		int id;
		String uuid = UUID.randomUUID().toString();
		String email;
		String question;
		String answer;
		/** The secret of the current session (null when logged out). */
		String secret;
		/** The encrypted sessionkey last sent. */
		String sentKey;
		Date lastLogin = new Date();

		int openID() {
			return 100000 + id;
		}
	}

	private StandInServer(int port, String resDir) throws IOException {
		this.resDir = new File(resDir);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
	}

	/**
	 * Starts the server on 127.0.0.1:port, serving /res/ from resDir; a second call returns the running one.
	 */
	public static synchronized StandInServer start(int port, String resDir) {
		if (instance == null) {
			try {
				instance = new StandInServer(port, resDir);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/** args: [port] [resDir] */
	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
				args.length > 1 ? args[1] : ".");
		System.out.println("StandInServer listening on 127.0.0.1:" + s.getPort());
	}

	public void stop() {
		server.stop(0);
		pool.shutdown();
		synchronized (StandInServer.class) {
			instance = null;
		}
	}

	private int getPort() {
		return server.getAddress().getPort();
	}

	/** The bodies posted to /syrira/events as {body, X-Syrira-Signature}, in order. */
	public synchronized List<String[]> getEvents() {
		return new ArrayList<String[]>(events);
	}

	/** The form fields (code, order, signature) of each post to /order, in order. */
	public synchronized List<Map<String, String>> getOrders() {
		return new ArrayList<Map<String, String>>(orders);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// "//cyverel/..." would parse as an authority: drop the extra leading slashes first
		URI uri = URI.create(ex.getRequestURI().toString().replaceFirst("^/+", "/"));
		String path = uri.getPath().replaceAll("/+", "/");
		boolean post = "POST".equals(ex.getRequestMethod());
		byte[] in = ex.getRequestBody().readAllBytes();
		String type = "text/plain; charset=utf-8";
		byte[] out = null;
		int status = 200;
		try {
			if (path.startsWith("/cyverel/")) {
				JSONObject answer = cyverel(path.substring(9), form(uri.getRawQuery()));
				if (answer != null) {
					out = answer.toString().getBytes(StandardCharsets.UTF_8);
				}
				type = "application/json; charset=utf-8";
			} else if (post && path.equals("/syrira/events")) {
				synchronized (this) {
					events.add(new String[] { new String(in, StandardCharsets.UTF_8),
							ex.getRequestHeaders().getFirst("X-Syrira-Signature") });
				}
				out = "ok".getBytes(StandardCharsets.UTF_8);
			} else if (post && path.equals("/order")) {
				out = order(form(new String(in, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/res/") && new File(resDir, path.substring(5)).isFile()) {
				out = Files.readAllBytes(new File(resDir, path.substring(5)).toPath());
				type = "application/octet-stream";
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = e.toString().getBytes(StandardCharsets.UTF_8);
			status = 500;
		}
		if (out == null) {
			status = 404;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out == null ? -1 : out.length);
		if (out != null) {
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** Keeps the post; answers success with the order's id, or failure when it carries no signature. */
	private synchronized String order(Map<String, String> fields) throws Exception {
		orders.add(fields);
		String orderId = new JSONObject(fields.get("order")).optString("orderId");
		String signature = fields.get("signature");
		return (signature == null || signature.isEmpty() ? "androidpurchasefailed!," : "androidpurchasesuccess!,")
				+ orderId;
	}

	/** One call of the protocol; null for an unknown cmd. */
	private synchronized JSONObject cyverel(String cmd, Map<String, String> p) throws Exception {
		JSONObject o = new JSONObject().put("cmd", cmd).put("errortype", 0);
		Account a = accounts.get(name(p.get("username")));
		int error;
		String[] v;
		switch (cmd) {
		case "serverlist":
			return o.put("servers", new JSONArray().put(new JSONObject().put("host", "127.0.0.1").put("port", getPort())));
		case "firstopen":
			return o.put("action", 2);
		case "userslist":
			Set<Account> saved = devices.get(p.get("deviceid"));
			if (saved == null) {
				return o.put("errortype", 33);
			}
			JSONObject list = new JSONObject();
			for (Account s : saved) {
				list.put(s.name, timeFormat.format(s.lastLogin));
			}
			return o.put("newusernamelist", list);
		case "saveuser":
			if (a == null) {
				return o.put("errortype", 33);
			}
			devices.computeIfAbsent(p.get("deviceid"), k -> new LinkedHashSet<Account>()).add(a);
			return o;
		case "register":
			if (accounts.containsKey(name(p.get("username")))) {
				return o.put("errortype", 32);
			}
			int random = Integer.parseInt(p.get("random"));
			a = add(name(p.get("username")),
					RC4_java.decry_RC4(rsa(p.get("password")), RC_KEY.substring(random, random + 10)));
			return o.put("username", a.name);
		case "requestlogin":
			if (a == null && !"ilgp".equals(p.get("platform"))) {
				a = add(name(p.get("username")), MD5Encrypt.MD5(name(p.get("username"))));
			}
			if (a == null) {
				return o.put("errortype", 33);
			}
			return o.put("sessionkey", newSecret(a));
		case "login":
			if (a == null) {
				return o.put("errortype", 33);
			}
			return proofOk(a, p.get("proof")) ? loggedIn(o, a) : o.put("errortype", 48);
		case "autologin":
			if (a == null) {
				return o.put("errortype", 33);
			}
			if (a.sentKey == null || !MD5Encrypt.MD5(a.sentKey).equals(p.get("sessionkey"))) {
				return o.put("errortype", 18);
			}
			return proofOk(a, p.get("proof")) ? loggedIn(o, a) : o.put("errortype", 48);
		case "logout":
			if (a == null) {
				return o.put("errortype", 33);
			}
			a.secret = null;
			a.sentKey = null;
			return o;
		case "changepwd":
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			v = RC4_java.decry_RC4(p.get("proof"), a.secret).split(",");
			if (!v[0].equals(a.md5pwd)) {
				return o.put("errortype", 48);
			}
			a.md5pwd = v[1];
			a.sentKey = RC4_java.encry_RC4(a.secret, a.md5pwd);
			return o.put("sessionkey", a.sentKey);
		case "changename":
		case "changenamepwd":
			// proof: "old,new" or "guest,new,newmd5"
			v = RC4_java.decry_RC4(p.get("proof"), "cyverel").split(",");
			a = accounts.get(v[0]);
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			if (accounts.containsKey(v[1])) {
				return o.put("errortype", 32);
			}
			accounts.remove(a.name);
			a.name = v[1];
			accounts.put(a.name, a);
			if (v.length > 2) {
				a.md5pwd = v[2];
				return o;
			}
			return o.put("sessionkey", a.sentKey);
		case "userinfo":
			for (Account u : accounts.values()) {
				if (String.valueOf(u.openID()).equals(p.get("openid"))) {
					return o.put("username", u.name).put("isBind", u.email != null ? 1 : 0)
							.put("isSet", u.question != null ? 1 : 0);
				}
			}
			return o.put("errortype", 33);
		case "safetycenter":
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			return o.put("isBindingEmail", a.email != null ? 1 : 0).put("email", a.email != null ? a.email : "")
					.put("isBindingQuestion", a.question != null ? 1 : 0);
		case "bindemail":
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			a.email = p.get("email");
			return o;
		case "setquestion":
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			a.question = p.get("question");
			a.answer = p.get("answer");
			return o;
		case "checksecurity":
			if ((error = session(a, p.get("sessionkey"))) != 0) {
				return o.put("errortype", error);
			}
			return p.get("answer").equals(a.question != null ? a.answer : a.email) ? o : o.put("errortype", 48);
		default:
			return null;
		}
	}

	private Account add(String name, String md5pwd) {
		Account a = new Account();
		a.name = name;
		a.md5pwd = md5pwd;
		a.id = ++lastId;
		accounts.put(name, a);
		return a;
	}

	/** A fresh secret for the account; returns the sessionkey sent for it. */
	private static String newSecret(Account a) {
		a.secret = UUID.randomUUID().toString().replace("-", "");
		a.sentKey = RC4_java.encry_RC4(a.secret, a.md5pwd);
		return a.sentKey;
	}

	/** The proof the client makes from the current secret and its password MD5. */
	private static boolean proofOk(Account a, String proof) {
		return a.secret != null && MD5Encrypt.MD5(RC4_java.encry_RC4(a.secret, a.md5pwd.substring(0, 16))
				+ a.md5pwd.substring(16)).equals(proof);
	}

	/** 33 without an account, 16 when key is not the MD5 of its current secret, else 0. */
	private static int session(Account a, String key) {
		if (a == null) {
			return 33;
		}
		return a.secret != null && MD5Encrypt.MD5(a.secret).equals(key) ? 0 : 16;
	}

	/** The answer of login and autologin, with a new secret. */
	private JSONObject loggedIn(JSONObject o, Account a) throws Exception {
		String sessionkey = newSecret(a);
		a.lastLogin = new Date();
		return o.put("openID", a.openID()).put("sessionkey", sessionkey)
				.put("proof", MD5Encrypt.MD5(a.openID() + a.secret)).put("uuid", a.uuid)
				.put("uuidProof", MD5Encrypt.MD5(a.uuid + a.secret))
				.put("isBind", a.email != null ? 1 : 0).put("isSet", a.question != null ? 1 : 0)
				.put("id", RC4_java.encry_RC4(String.valueOf(a.id), a.secret));
	}

	/** The plain name of an encry_RC4(name, "cyverel"). */
	private static String name(String username) {
		return username == null ? null : RC4_java.decry_RC4(username, "cyverel");
	}

	private static String rsa(String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	/** Name/value pairs of a query string or form body. */
	private static Map<String, String> form(String s) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				fields.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
