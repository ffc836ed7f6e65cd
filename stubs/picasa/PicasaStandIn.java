// A stand-in for Picasa Web Albums and its Google sign-in (ClientLogin), for tests and trials on
// this machine only. One user. Albums are the folders of the data folder; uploaded photos are stored there.
// Usage: java PicasaStandIn.java <port> <key store (PKCS12)> <store password> <data folder> <user> <password>

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PicasaStandIn {

	static File data;
	static String user, password;
	static final String token = UUID.randomUUID().toString();

	public static void main(String[] args) throws Exception {
		data = new File(args[3]);
		user = args[4];
		password = args[5];

		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(args[1]), args[2].toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, args[2].toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/accounts/ClientLogin", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				clientLogin(ex);
			}
		});
		server.createContext("/data/feed/api/user/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					feed(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		System.out.println("Picasa stand-in listening on port " + args[0] + " for user " + user);
	}

	static void clientLogin(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String email = null, passwd = null;
		for (String kv : form.split("&")) {
			String[] p = kv.split("=", 2);
			String v = p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "";
			if (p[0].equals("Email")) email = v;
			if (p[0].equals("Passwd")) passwd = v;
		}
		System.out.println("ClientLogin for " + email);
		// Only the Email and Passwd fields are read. The service and accountType fields that
		// Google ClientLogin also takes are ignored, and the SID and LSID lines hold a fixed
		// placeholder.
		if (user.equals(email) && password.equals(passwd))
			reply(ex, 200, "text/plain", ("SID=x\nLSID=x\nAuth=" + token + "\n").getBytes(StandardCharsets.UTF_8));
		else
			reply(ex, 403, "text/plain", "Error=BadAuthentication\n".getBytes(StandardCharsets.UTF_8));
	}

	static void feed(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().entrySet());
		if (!("GoogleLogin auth=" + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
			reply(ex, 401, "text/plain", "Token invalid".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String prefix = "/data/feed/api/user/" + user;
		// The feed answers only a GET on the exact user path and ignores query parameters such as
		// kind. Each entry has a fixed updated time and only id, title and name, far less than the
		// real Picasa album feed gives.
		if (ex.getRequestMethod().equals("GET") && path.equals(prefix)) {
			StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
					+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'>"
					+ "<id>https://picasaweb.google.com" + prefix + "</id><updated>2012-01-01T00:00:00.000Z</updated>"
					+ "<title>" + user + "</title>");
			File[] albums = data.listFiles(File::isDirectory);
			Arrays.sort(albums);
			for (File album : albums) {
				xml.append("<entry><id>https://picasaweb.google.com" + prefix + "/album/" + album.getName() + "</id>"
						+ "<updated>2012-01-01T00:00:00.000Z</updated>"
						+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#album'/>"
						+ "<title>" + album.getName() + "</title><gphoto:name>" + album.getName() + "</gphoto:name></entry>");
			}
			xml.append("</feed>");
			reply(ex, 200, "application/atom+xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Matcher m = Pattern.compile(Pattern.quote(prefix) + "/(album|albumid)/([^/]+)").matcher(path);
		if (ex.getRequestMethod().equals("POST") && m.matches()) {
			File album = new File(data, m.group(2));
			if (m.group(1).equals("album") && !album.isDirectory()) {
				reply(ex, 404, "text/plain", "No such album".getBytes(StandardCharsets.UTF_8));
				return;
			}
			// multipart/related: the Atom entry, then the image
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] boundary = ("\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
			byte[] body = ex.getRequestBody().readAllBytes();
			byte[] entry = part(body, boundary, 1);
			byte[] image = part(body, boundary, 2);
			String atom = new String(entry, StandardCharsets.UTF_8);
			String title = atom.replaceAll("(?s).*<(?:atom:)?title[^>]*>([^<]*)</.*", "$1");
			String slug = ex.getRequestHeaders().getFirst("Slug");
			String name = slug != null && !slug.isEmpty() ? slug : title.isEmpty() ? "photo-" + System.currentTimeMillis() : title;
			album.mkdirs();
			Files.write(new File(album, new File(name).getName()).toPath(), image);
			System.out.println("Stored " + image.length + " bytes as " + album.getName() + "/" + name + ", entry " + atom);
			String xml = "<?xml version='1.0' encoding='UTF-8'?>"
					+ "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:gphoto='http://schemas.google.com/photos/2007'>"
					+ "<id>https://picasaweb.google.com" + path + "/photoid/" + System.currentTimeMillis() + "</id>"
					+ "<updated>2012-01-01T00:00:00.000Z</updated>"
					+ "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/photos/2007#photo'/>"
					+ "<title>" + name + "</title></entry>";
			// The photo entry returned holds only id, a fixed time, kind and title, with none of
			// the gphoto fields the real service sends.
			reply(ex, 201, "application/atom+xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	/** Content of the n-th part (from 1) of a multipart body */
	static byte[] part(byte[] body, byte[] boundary, int n) {
		byte[] b = new byte[2 + body.length]; // starts with CRLF so that the first boundary matches too
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int start = 0;
		for (int i = 0; i < n; i++)
			start = indexOf(b, boundary, start) + boundary.length;
		start = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 4;
		return Arrays.copyOfRange(b, start, indexOf(b, boundary, start));
	}

	static int indexOf(byte[] b, byte[] what, int from) {
		for (int i = from; i <= b.length - what.length; i++)
			if (Arrays.equals(b, i, i + what.length, what, 0, what.length))
				return i;
		throw new IllegalArgumentException("Bad multipart body");
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
