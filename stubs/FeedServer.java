/*
 * Stand-in for the contest feed server https://contests.example/admin/fetch-news.php, which can't
 * be had here. It serves contests.example over HTTPS on 127.0.0.1:443 with the self-signed
 * certificate that the build makes (target/stub.jks), and answers from a data file that it reads
 * again on every request:
 *   GET /admin/fetch-news.php?period=N      every contest that expires from today to N days on
 *   GET /admin/fetch-news.php?period=N&max=1 one newsitem holding the newest sid of that same set
 *   GET /img/NAME                           an image of the image folder (stubs/img)
 * Any other path is a 404.
 *
 * Data file: one contest a line, fields separated by tabs, lines starting with # skipped:
 *   sid  expires  header  small_desc  big_desc  small_image  big_image  link_url
 * expires is a number of days from today (0 = today) or a date (2026-12-24); small_image and
 * big_image name files of the image folder. A line of only sid and expires cuts the full answer
 * off there, inside its newsitem, as a dropped connection does.
 *
 * Run: java stubs/FeedServer.java DATA_FILE KEYSTORE [IMAGE_FOLDER]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

public class FeedServer {
	static final String SITE = "https://contests.example";
	static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<news>\n";

	public static void main(String[] args) throws Exception {
		Path data = Paths.get(args[0]);
		Path images = Paths.get(args.length > 2 ? args[2] : "stubs/img");
		char[] password = "changeit".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(args[1]), password), password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				Path image = images.resolve(path.substring(path.lastIndexOf('/') + 1));
				if (path.equals("/admin/fetch-news.php")) {
					send(exchange, 200, "text/xml; charset=UTF-8", feed(data, exchange.getRequestURI().getRawQuery()));
				} else if (path.startsWith("/img/") && Files.isRegularFile(image)) {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(image));
				} else {
					send(exchange, 404, "text/plain", "not found\n".getBytes(UTF_8));
				}
			} catch (RuntimeException e) {
				send(exchange, 400, "text/plain", (e + "\n").getBytes(UTF_8));
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.start();
		System.out.println("FeedServer: " + SITE + " on 127.0.0.1:443, data " + data.toAbsolutePath());
	}

	static byte[] feed(Path data, String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		LocalDate today = LocalDate.now();
		LocalDate last = today.plusDays(Integer.parseInt(query.getOrDefault("period", "1")));
		boolean max = query.containsKey("max");

		StringBuilder items = new StringBuilder();
		int newest = -1;
		for (String line : Files.readAllLines(data, UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			String e = f[1].trim();
			LocalDate expires = e.matches("-?\\d+") ? today.plusDays(Integer.parseInt(e)) : LocalDate.parse(e);
			if (expires.isBefore(today) || expires.isAfter(last)) continue;
			int sid = Integer.parseInt(f[0].trim());
			newest = Math.max(newest, sid);
			if (max) continue;
			// A line of only sid and expires cuts the full reply off inside its newsitem, as a dropped
			// connection does.
			if (f.length < 8) return (HEAD + items + "  <newsitem sid=\"" + sid).getBytes(UTF_8);
			items.append("  <newsitem").append(attribute("sid", f[0].trim()))
					.append(attribute("header", f[2])).append(attribute("small_desc", f[3]))
					.append(attribute("big_desc", f[4])).append(attribute("small_image_url", SITE + "/img/" + f[5]))
					.append(attribute("big_image_url", SITE + "/img/" + f[6])).append(attribute("link_url", f[7]))
					.append(attribute("expires", expires.toString())).append(" />\n");
		}
		if (max && newest >= 0) items.append("  <newsitem").append(attribute("sid", "" + newest)).append(" />\n");
		return (HEAD + items + "</news>\n").getBytes(UTF_8);
	}

	static String attribute(String name, String value) {
		return " " + name + "=\"" + value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
