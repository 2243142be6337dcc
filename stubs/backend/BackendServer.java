package backend;

// Stand-in for the services the app reaches over the network: its backend (api.photoapp.example/v1), the news
// page host (api.loopfeed.example), the password page (www.app.example), the upload store that s3signature hands
// out, the iTunes search and top-songs feeds, and Twitter's REST API (TwitterApi). One in-memory HTTP server on
// loopback; the app is pointed at it by the system property gifboom.server (its base URL).

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class BackendServer {

	static final ObjectMapper M = new ObjectMapper();
	private static JsonNode songs;
	final Data data = new Data();
	private static Data last;

	/** Starts a server on 127.0.0.1 (port 0: any free port) and returns its base URL, e.g. http://127.0.0.1:8080. */
	public static String start(int port) throws IOException {
		BackendServer backend = new BackendServer();
		last = backend.data;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", backend::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The reports users made so far on the last server started, each {reporter id, reported id, reason}. */
	public static List<String[]> reports() {
		return new ArrayList<String[]>(last.reports);
	}

	public static void main(String[] args) throws IOException {
		String base = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend at " + base + " (run the app with -Dgifboom.server=" + base + ")");
	}

	/** Thrown by a route: answered as {"error": code, "message": message} with the given status. */
	static class Fail extends RuntimeException {
		final int status;
		final String code;
		Fail(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	/** One request: its parameters (query, form or multipart text), file parts and the caller. */
	static class Call {
		String method, path, base;
		Headers headers;
		byte[] body;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, Data.Raw> files = new HashMap<String, Data.Raw>();
		final List<String> args = new ArrayList<String>();
		Data.Account me;

		String p(String name) {
			return params.get(name);
		}

		/** Matches "VERB a/<wildcard>/b" against the path below /v1/, keeping the wildcard segments in args. */
		boolean is(String route) {
			String[] r = route.split(" "), want = r[1].split("/"), got = path.substring(4).split("/");
			if (!method.equals(r[0]) || want.length != got.length) return false;
			args.clear();
			for (int i = 0; i < want.length; i++) {
				if (want[i].equals("*")) args.add(got[i]);
				else if (!want[i].equals(got[i])) return false;
			}
			return true;
		}
	}

	private void handle(HttpExchange x) throws IOException {
		int status = 200;
		Object out;
		try {
			out = route(read(x));
		} catch (Fail f) {
			status = f.status;
			out = error(f.code, f.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = error("error", String.valueOf(e));
		}
		Data.Raw raw = out instanceof Data.Raw ? (Data.Raw) out
				: out instanceof String ? new Data.Raw("text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8))
				: new Data.Raw("application/json; charset=utf-8", M.writeValueAsBytes(out));
		x.getResponseHeaders().set("Content-Type", raw.type);
		x.sendResponseHeaders(status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
		x.getResponseBody().write(raw.bytes);
		x.close();
	}

	static ObjectNode error(String code, String message) {
		ObjectNode o = M.createObjectNode();
		o.put("error", code);
		o.put("message", message);
		return o;
	}

	private Call read(HttpExchange x) throws IOException {
		Call c = new Call();
		c.method = x.getRequestMethod();
		c.path = x.getRequestURI().getRawPath();
		c.headers = x.getRequestHeaders();
		String host = c.headers.getFirst("Host");
		c.base = "http://" + (host != null ? host : "127.0.0.1:" + x.getLocalAddress().getPort());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = x.getRequestBody();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) body.write(buf, 0, n);
		c.body = body.toByteArray();
		decodeForm(x.getRequestURI().getRawQuery(), c.params);
		String type = String.valueOf(c.headers.getFirst("Content-Type"));
		if (type.startsWith("application/x-www-form-urlencoded")) {
			decodeForm(new String(c.body, StandardCharsets.UTF_8), c.params);
		} else if (type.startsWith("multipart/form-data")) {
			decodeMultipart(c, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		}
		String token = c.headers.getFirst("X-USER-AUTHENTICATION-TOKEN");
		for (Data.Account a : data.accounts.values()) {
			if (token != null && token.equals(a.token)) c.me = a;
		}
		return c;
	}

	private static void decodeForm(String s, Map<String, String> into) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Files go to c.files; text parts, which the client URL-encodes, to c.params. */
	private static void decodeMultipart(Call c, String boundary) throws IOException {
		String all = new String(c.body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String head = part.substring(0, split), content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head), file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find()) continue;
			if (file.find()) {
				String type = java.net.URLConnection.guessContentTypeFromName(file.group(1));
				c.files.put(name.group(1), new Data.Raw(type != null ? type : "application/octet-stream", content.getBytes(StandardCharsets.ISO_8859_1)));
			} else {
				c.params.put(name.group(1), URLDecoder.decode(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "UTF-8"));
			}
		}
	}

	private Object route(Call c) throws IOException {
		String p = c.path;
		if (p.startsWith("/v1/")) return new Api(data, c).route();
		if (p.equals("/search")) return searchSongs(c);
		if (p.startsWith("/US/rss/topsongs/")) return topSongs(c);
		if (p.startsWith("/songs/")) return song(c, p.substring(7));
		if (p.startsWith("/uploads/")) return upload(c, p.substring(9));
		if (p.startsWith("/users/password")) return password(c);
		if (p.startsWith("/twitter/1.1/")) return TwitterApi.route(c);
		throw new Fail(404, "not_found", "Nothing here.");
	}

	// ---- upload store: PUTs signed by /items/s3signature, served back on GET
	private Object upload(Call c, String key) {
		if (c.method.equals("PUT")) {
			String auth = data.uploadAuth.get(key);
			// The Authorization header must equal the exact string recorded when the key was
			// signed; S3 instead recomputes the signature from the request itself, so a different
			// but validly signed request would pass there and fail here.
			if (auth == null || !auth.equals(c.headers.getFirst("Authorization"))) {
				throw new Fail(403, "forbidden", "This upload was not signed.");
			}
			data.files.put(key, new Data.Raw(c.headers.getFirst("Content-Type"), c.body));
			// A stored PUT answers with a JSON status body here, while S3 answers a successful PUT
			// with an empty body and an ETag header.
			return Api.status("ok", "stored");
		}
		Data.Raw file = data.files.get(key);
		if (file == null) throw new Fail(404, "not_found", "No such file.");
		return file;
	}

	// ---- iTunes search and top songs, over the catalogue in songs.json
	private static synchronized JsonNode songs() throws IOException {
		if (songs == null) songs = M.readTree(BackendServer.class.getResourceAsStream("songs.json"));
		return songs;
	}

	private Object searchSongs(Call c) throws IOException {
		String[] words = String.valueOf(c.p("term")).toLowerCase().trim().split("\\s+");
		// The limit is used as given, with no upper bound, whereas the iTunes Search API caps it
		// at 200; parameters such as media, entity or country are ignored, so only songs ever come
		// back.
		int limit = c.p("limit") != null ? Integer.parseInt(c.p("limit")) : 50;
		ArrayNode results = M.createArrayNode();
		for (JsonNode s : songs()) {
			String text = (s.get("name").asText() + " " + s.get("artist").asText()).toLowerCase();
			boolean all = true;
			for (String w : words) all &= text.contains(w);
			if (all && results.size() < limit) {
				// Each result carries only these fields, while iTunes search results also carry
				// others, such as wrapperType, collectionName and artworkUrl100.
				ObjectNode o = results.addObject();
				o.put("kind", "song");
				o.put("trackId", s.get("id").asLong());
				o.put("trackName", s.get("name").asText());
				o.put("artistName", s.get("artist").asText());
				o.put("previewUrl", c.base + "/songs/" + s.get("id").asText() + ".wav");
				o.put("artworkUrl60", c.base + "/songs/" + s.get("id").asText() + ".png");
				o.put("trackViewUrl", c.base + "/songs/" + s.get("id").asText() + ".html");
			}
		}
		ObjectNode o = M.createObjectNode();
		o.put("resultCount", results.size());
		o.put("results", results);
		return o;
	}

	private Object topSongs(Call c) throws IOException {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><feed xmlns:im=\"http://itunes.apple.com/rss\">");
		// The whole catalogue is listed whatever follows /topsongs/ in the path, whereas the
		// iTunes feed takes its length from a limit=N segment there.
		for (JsonNode s : songs()) {
			String url = c.base + "/songs/" + s.get("id").asText();
			x.append("<entry><im:id id=\"").append(s.get("id").asText()).append("\"/><im:name>").append(Api.html(s.get("name").asText()))
					.append("</im:name><im:artist>").append(Api.html(s.get("artist").asText())).append("</im:artist><im:image height=\"60\">")
					.append(url).append(".png</im:image><link rel=\"alternate\" href=\"").append(url).append(".html\"/><link rel=\"enclosure\" href=\"")
					.append(url).append(".wav\"/></entry>");
		}
		return new Data.Raw("application/xml; charset=utf-8", x.append("</feed>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A song's preview (a two-second tone at its pitch, WAV), artwork (60x60 PNG in its colour) or page. */
	private Object song(Call c, String file) throws IOException {
		String id = file.replaceAll("\\..*", "");
		for (JsonNode s : songs()) {
			if (!s.get("id").asText().equals(id)) continue;
			if (file.endsWith(".wav")) {
				// The iTunes previewUrl points at an AAC (.m4a) clip of about thirty seconds of
				// the recording, not a synthesized tone.
				int rate = 8000, n = rate * 2, hz = s.get("hz").asInt();
				ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
				b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
						.putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
				for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
				return new Data.Raw("audio/wav", b.array());
			}
			if (file.endsWith(".png")) {
				BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
				int rgb = Color.decode(s.get("color").asText()).getRGB();
				for (int i = 0; i < 3600; i++) img.setRGB(i % 60, i / 60, rgb);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(img, "png", png);
				return new Data.Raw("image/png", png.toByteArray());
			}
			return "<html><body><h1>" + Api.html(s.get("name").asText()) + "</h1><p>" + Api.html(s.get("artist").asText()) + "</p></body></html>";
		}
		throw new Fail(404, "not_found", "No such song.");
	}

	// ---- password reset pages (the link is written to the server's output in place of an email)
	private Object password(Call c) {
		String page = "<html><body><h1>Reset your password</h1>";
		if (c.path.equals("/users/password/new")) {
			return page + "<form method=\"post\" action=\"/users/password\"><input name=\"email\" type=\"email\"/><button>Send me reset instructions</button></form></body></html>";
		}
		if (c.path.equals("/users/password") && c.method.equals("POST")) {
			for (Data.Account a : data.accounts.values()) {
				if (a.email != null && a.email.equalsIgnoreCase(String.valueOf(c.p("email")).trim())) {
					String token = data.secret();
					data.resets.put(token, a.id);
					System.out.println("Password reset for " + a.email + ": " + c.base + "/users/password/edit?reset_password_token=" + token);
					return page + "<p>You will receive an email with instructions in a few minutes.</p></body></html>";
				}
			}
			return page + "<p>Email not found.</p><a href=\"/users/password/new\">Try again</a></body></html>";
		}
		String id = data.resets.get(c.p("reset_password_token"));
		if (id == null) throw new Fail(404, "not_found", "This reset link is not valid.");
		if (c.method.equals("POST") && c.p("password") != null && c.p("password").length() >= 6) {
			data.accounts.get(id).password = c.p("password");
			data.resets.remove(c.p("reset_password_token"));
			return page + "<p>Your password was changed. You can log in now.</p></body></html>";
		}
		return page + "<form method=\"post\"><input type=\"hidden\" name=\"reset_password_token\" value=\"" + Api.html(c.p("reset_password_token"))
				+ "\"/><input name=\"password\" type=\"password\"/> (6 characters or more)<button>Change my password</button></form></body></html>";
	}
}
