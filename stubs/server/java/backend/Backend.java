/*
 * Stands in for the Quizi backend (the app's PHP web services, images and pages), which can't be
 * had. It answers every call the app makes, the way the app's code sends and reads it, from data
 * kept in memory and loaded from stubs/server/seed.json; images and pages come from
 * stubs/server/www. Mail is not sent but printed and appended to target/mail.log.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Backend {

	public static final int PORT = 18080;

	/** Project root; the tests run in it. -Dquizi.root=DIR overrides. */
	private static final File ROOT = new File(System.getProperty("quizi.root", "."));
	private static final File HOME = new File(ROOT, "stubs/server");
	/** Density and size folders in image URLs; every one serves the same file. */
	private static final String DENSITIES = ",mdpi,hdpi,xhdpi,xxhdpi,small,high,xhigh,";

	private static HttpServer server;
	private static Api api;
	private static Store store;

	private Backend() {
	}

	/** Runs the backend until the process is stopped. */
	public static void main(String[] args) throws Exception {
		start();
		if (server == null) {
			System.out.println("Port " + PORT + " is already in use; assuming the backend runs there.");
			return;
		}
		System.out.println("Quizi backend on http://127.0.0.1:" + PORT + "/quizi/api/");
		Thread.currentThread().join();
	}

	/**
	 * Starts the backend once per JVM and returns at once. If 127.0.0.1:18080 is already bound it
	 * assumes the backend runs there (perhaps started from another class loader).
	 */
	public static synchronized void start() {
		if (server != null)
			return;
		final HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		} catch (BindException e) {
			return;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		try {
			store = new Store(new File(HOME, "seed.json"));
		} catch (Exception e) {
			s.stop(0);
			throw new IllegalStateException("Cannot load " + new File(HOME, "seed.json"), e);
		}
		api = new Api(store);
		s.createContext("/", Backend::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "quizi-backend");
			t.setDaemon(true);
			return t;
		}));
		// The server's dispatcher thread takes its daemon flag from the thread that starts it:
		// start it from a daemon thread so a test JVM can end while the backend still runs.
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> params = params(ex);
			JSONObject reply = null;
			if (path.equals("/quizi/api/app_version")) {
				send(ex, 200, "text/plain", api.appVersion().getBytes(StandardCharsets.UTF_8));
				return;
			} else if (path.startsWith("/quizi/api/"))
				reply = api.call(path.substring("/quizi/api/".length()), params);
			else if (path.startsWith("/quizi/admin/"))
				reply = api.admin(path.substring("/quizi/admin/".length()), params);
			else if (path.equals("/oauth2/v1/userinfo")) {
				googleProfile(ex, params.get("access_token"));
				return;
			} else {
				file(ex, path);
				return;
			}
			if (reply == null)
				send(ex, 404, "application/json", "{\"response_code\":0,\"message\":\"Unknown service\"}".getBytes());
			else
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", "{\"response_code\":0,\"message\":\"Server error\"}".getBytes());
		}
	}

	/** Query string and form body (application/x-www-form-urlencoded, UTF-8) together. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		String form = (query == null ? "" : query) + "&" + body.toString(StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	/**
	 * Images and pages: /quizi/img/... and /quizi/pages/... map to www/img/... and www/pages/...
	 * with density folders left out; uploaded profile photos come from memory.
	 */
	private static void file(HttpExchange ex, String path) throws IOException {
		if (path.equals("/quizi/download"))
			path = "/quizi/pages/landing.html";
		if (!path.startsWith("/quizi/img/") && !path.startsWith("/quizi/pages/")) {
			send(ex, 404, "text/plain", "Not found".getBytes());
			return;
		}
		StringBuilder local = new StringBuilder();
		for (String part : path.substring("/quizi/".length()).split("/")) {
			if (!part.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
				send(ex, 404, "text/plain", "Not found".getBytes());
				return;
			}
			if (!DENSITIES.contains("," + part + ","))
				local.append('/').append(part);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		String type = name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "image/jpeg";
		byte[] photo = null;
		if (path.startsWith("/quizi/img/profile/"))
			synchronized (api) {
				photo = store.photos.get(name);
			}
		File f = new File(HOME, "www" + local);
		if (photo != null)
			send(ex, 200, type, photo);
		else if (f.isFile())
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
		else
			send(ex, 404, "text/plain", "Not found".getBytes());
	}

	/**
	 * Google sign-in stand-in: the token is "gtok-" + URL-safe Base64 of the account's e-mail;
	 * the names come from the e-mail's local part ("jane.doe" gives Jane and Doe).
	 */
	private static void googleProfile(HttpExchange ex, String token) throws Exception {
		String email = "";
		try {
			// Any token that is "gtok-" plus a Base64 string decoding to something shaped like an
			// e-mail is accepted, and nothing checks that it was ever issued; Google's userinfo
			// service instead rejects access tokens it did not grant or that have expired.
			if (token != null && token.startsWith("gtok-"))
				email = new String(Base64.getUrlDecoder().decode(token.substring(5)), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			email = "";
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			send(ex, 401, "application/json", "{\"error\":{\"code\":401,\"message\":\"Invalid Credentials\"}}".getBytes());
			return;
		}
		String[] names = email.substring(0, email.indexOf('@')).split("\\.", 2);
		// The names here are built from the e-mail's local part, and gender and picture are always
		// empty; Google's service instead returns the profile fields stored for the signed-in
		// account.
		JSONObject profile = Store.obj("given_name", capital(names[0]), "family_name",
				names.length > 1 ? capital(names[1]) : "", "gender", "", "picture", "", "email", email);
		send(ex, 200, "application/json; charset=utf-8", profile.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String capital(String s) {
		return s.isEmpty() ? s : s.substring(0, 1).toUpperCase(Locale.ROOT) + s.substring(1);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** There is no mail server: the mail goes to stdout and target/mail.log. */
	static synchronized void mail(String to, String subject, String body) {
		String mail = "To: " + to + "\nSubject: " + subject + "\nDate: " + Store.now() + "\n\n" + body + "\n----\n";
		System.out.print(mail);
		File log = new File(ROOT, "target/mail.log");
		log.getParentFile().mkdirs();
		try (PrintStream out = new PrintStream(new FileOutputStream(log, true), true, "UTF-8")) {
			out.print(mail);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
