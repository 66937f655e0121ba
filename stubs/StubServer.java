/*
 * Stand-in for http://www.adserver.example/, the server the app and its libraries talk to, which
 * can't be had here. stubs/hosts points that name at 127.0.0.1, where this listens on port 80.
 *
 * The image API does the real work from a folder of images (stubs/data unless one is given): each
 * sub-folder is a category named by its folder, and a folder inside another is its child.
 *   /onlineimages/api/getimages/<package>/<code>/<page>/<count>  page (1 first) of a category's images,
 *                                                                or of all images when code is empty
 *   /onlineimages/api/getcategories/<package>/all_child           the categories, parents first
 *   /onlineimages/images/<path>                                   an image file
 * The ad service is a plain stand-in, not rebuilt:
 *   /onlineimages/api/getads/<package>/<versionCode>   answered from stubs/ads.properties
 *   /onlineimages/img/get/<name>.png/width/<w>, /android_ad/package/<package_>/<type>
 *                                                      a placeholder banner, a solid PNG
 *
 * Run from the project's root: java stubs/StubServer.java [data folder]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/**
 * Answers each URL prefix with a handler registered in main, and every reply goes through send,
 * which encodes any non-byte body as UTF-8 and sends the status and exact length before writing
 * the body. The data folder set at startup is the only shared state: images pages through files
 * found by walking it, categories numbers its folders in sorted walk order, and ads reads
 * ads.properties beside it. Looking up a category by code takes the first folder with that name in
 * sorted order, so same-named folders under different parents resolve to the earliest. A page's
 * slice runs from (page-1)*count to page*count, so page 2 of 10 gives indices 10 to 19. A
 * non-numeric page, count or width is not caught by these handlers.
 */
public class StubServer {
	static Path data;

	public static void main(String[] args) throws IOException {
		data = Paths.get(args.length > 0 ? args[0] : "stubs/data").toAbsolutePath();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/onlineimages/api/getimages/", StubServer::images);
		server.createContext("/onlineimages/api/getcategories/", e -> send(e, "application/json", categories()));
		server.createContext("/onlineimages/api/getads/", e -> send(e, "application/json", ads()));
		server.createContext("/onlineimages/images/", e -> send(e, "image/png",
				Files.readAllBytes(data.resolve(path(e).substring("/onlineimages/images/".length())))));
		server.createContext("/onlineimages/img/get/", e -> send(e, "image/png", banner(path(e))));
		server.createContext("/android_ad/package/", e -> send(e, "image/png", banner(path(e))));
		server.setExecutor(Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("StubServer on 127.0.0.1:80, images from " + data);
	}

	static String path(HttpExchange e) {
		return e.getRequestURI().getRawPath();
	}

	static void send(HttpExchange e, String type, Object body) throws IOException {
		send(e, 200, type, body);
	}

	static void send(HttpExchange e, int status, String type, Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		e.getResponseHeaders().set("Content-Type", type);
		e.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = e.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * .../getimages/<package>/<code>/<page>/<count>. HttpClient merges the two slashes around an empty
	 * code, so that path has one part fewer. An unknown code gets a 404 page, not JSON.
	 */
	static void images(HttpExchange e) throws IOException {
		String[] parts = path(e).substring("/onlineimages/api/getimages/".length()).split("/", -1);
		String code = parts.length > 3 ? parts[parts.length - 3] : "";
		int page = Integer.parseInt(parts[parts.length - 2]);
		int count = Integer.parseInt(parts[parts.length - 1]);
		Path dir = code.isEmpty() ? data : folder(code);
		if (dir == null) {
			send(e, 404, "text/plain", "No such category: " + code);
			return;
		}
		List<String> all = files(dir, code.isEmpty() ? Integer.MAX_VALUE : 1);
		StringBuilder json = new StringBuilder("[");
		for (int i = Math.max(0, (page - 1) * count); i < Math.min(all.size(), page * count); i++)
			json.append(json.length() > 1 ? "," : "").append("{\"image\":").append(quote(all.get(i))).append("}");
		send(e, 200, "application/json", json.append("]"));
	}

	/** Image paths relative to the data folder, in order, down to the given depth. */
	static List<String> files(Path dir, int depth) throws IOException {
		try (Stream<Path> s = Files.walk(dir, depth)) {
			return s.filter(Files::isRegularFile).map(p -> data.relativize(p).toString().replace('\\', '/'))
					.sorted().collect(Collectors.toList());
		}
	}

	static List<Path> folders() throws IOException {
		try (Stream<Path> s = Files.walk(data)) {
			return s.filter(Files::isDirectory).filter(p -> !p.equals(data)).sorted().collect(Collectors.toList());
		}
	}

	static Path folder(String code) throws IOException {
		return folders().stream().filter(p -> p.getFileName().toString().equals(code)).findFirst().orElse(null);
	}

	/** Sorted paths put each parent before its children, so Parent always names an earlier Id. */
	static String categories() throws IOException {
		Map<Path, Integer> ids = new HashMap<>();
		StringBuilder json = new StringBuilder("[");
		for (Path dir : folders()) {
			ids.put(dir, ids.size() + 1);
			List<String> images = files(dir, 1);
			long children;
			try (Stream<Path> s = Files.list(dir)) {
				children = s.filter(Files::isDirectory).count();
			}
			String name = dir.getFileName().toString();
			json.append(json.length() > 1 ? "," : "").append("{\"Id\":").append(ids.get(dir))
					.append(",\"Image\":").append(quote(images.isEmpty() ? "" : images.get(0)))
					.append(",\"Name\":").append(quote(name)).append(",\"ChildCount\":").append(children)
					.append(",\"Code\":").append(quote(name))
					.append(",\"Parent\":").append(ids.getOrDefault(dir.getParent(), 0)).append("}");
		}
		return json.append("]").toString();
	}

	static String ads() throws IOException {
		Properties settings = new Properties();
		try (InputStream in = Files.newInputStream(data.resolveSibling("ads.properties"))) {
			settings.load(in);
		}
		String packages = settings.getProperty("adPackages", "").trim();
		return "{\"curVersion\":" + settings.getProperty("curVersion", "1").trim()
				+ ",\"updateNecessory\":" + settings.getProperty("updateNecessory", "false").trim()
				+ ",\"adPackages\":[" + (packages.isEmpty() ? "" : Stream.of(packages.split(","))
						.map(p -> quote(p.trim())).collect(Collectors.joining(","))) + "]}";
	}

	/** A solid placeholder banner, orange for an update and blue for an ad, width from /width/<w>. */
	static byte[] banner(String path) throws IOException {
		int at = path.indexOf("/width/");
		int width = at < 0 ? 480 : Integer.parseInt(path.substring(at + "/width/".length()));
		BufferedImage image = new BufferedImage(width, Math.max(1, width / 4), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(path.contains("update_banner") ? new Color(0xEF6C00) : new Color(0x1565C0));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
