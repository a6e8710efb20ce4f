/*
 * Replacement for the store's backend, which cannot be had here: a small server on the JDK's HttpServer
 * that serves what HttpUtility and ContentAdapter call. Its catalogue comes from catalog.tsv, each pack's
 * zip, preview and icon from its folder under packs/; balances, purchases and credited pay keys are kept
 * per device in memory, and crash reports are appended to a file.
 * Run from the project root: java stubs/store/StoreServer.java [port] [reports file]
 */
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StoreServer {
	// coins of PayPal bundles 0, 1 and 2
	static final int[] BUNDLES = {100, 550, 1200};

	final File packs;
	final File reports;
	final Map<String, String[]> catalog = new LinkedHashMap<>(); // content_id -> position, price, name, description
	String[] update; // name, description, url
	final Map<String, Integer> balances = new HashMap<>();
	final Map<String, List<String>> owned = new HashMap<>();
	final Set<String> payKeys = new HashSet<>();
	HttpServer http;

	public StoreServer(File data, File reports) throws IOException {
		this.packs = new File(data, "packs");
		this.reports = reports;
		for (String line : Files.readAllLines(new File(data, "catalog.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (line.startsWith("#") || f.length < 4) {
				continue;
			}
			if (f[0].equals("update")) {
				update = Arrays.copyOfRange(f, 1, 4);
			} else {
				catalog.put(f[0], Arrays.copyOfRange(f, 1, 5));
			}
		}
	}

	/** Listens on 127.0.0.1 at the port (0 for any) and answers the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "store");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/api/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		p.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		int[] code = {200};
		byte[] body;
		synchronized (this) {
			body = answer(path, p, code);
		}
		ex.sendResponseHeaders(code[0], body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	byte[] answer(String path, Map<String, String> p, int[] code) throws IOException {
		String device = p.getOrDefault("device", "");
		List<String> mine = owned.computeIfAbsent(device, d -> new ArrayList<>());
		String id = p.getOrDefault("content_id", "");
		String[] pack = catalog.get(id);
		switch (path) {
		case "getall.php":
			return getAll(mine).getBytes(StandardCharsets.UTF_8);
		case "getpoints.php":
			return text(balances.getOrDefault(device, 0));
		case "purchase.php":
			return text(purchase(device, mine, id, pack));
		case "award_paypal.php":
			return text(award(device, p.get("bundle"), p.get("pay_key")));
		case "download.php":
			if (pack != null && mine.contains(id)) {
				return zip(id);
			}
			code[0] = 403;
			return text("This device does not own " + id);
		case "preview.php":
			return image(id, code);
		case "error_report.php":
			try (Writer w = new FileWriter(reports, true)) {
				w.write("---- report\n");
				for (Map.Entry<String, String> e : p.entrySet()) {
					w.write(e.getKey() + "=" + e.getValue() + "\n");
				}
			}
			return text("ok");
		default:
			if (path.startsWith("icons/") && path.endsWith(".png")) {
				return image(path.substring("icons/".length(), path.length() - ".png".length()), code);
			}
			code[0] = 404;
			return text("not found");
		}
	}

	String getAll(List<String> mine) {
		StringBuilder json = new StringBuilder("{\"purchased\":[");
		for (int i = 0; i < mine.size(); i++) {
			json.append(i > 0 ? "," : "").append("{\"content_id\":").append(quote(mine.get(i))).append("}");
		}
		json.append("],\"available\":[");
		String comma = "";
		for (Map.Entry<String, String[]> e : catalog.entrySet()) {
			String[] f = e.getValue();
			json.append(comma).append("{\"name\":").append(quote(f[2])).append(",\"position\":").append(quote(f[0]))
					.append(",\"id\":").append(quote(e.getKey())).append(",\"description\":").append(quote(f[3]))
					.append(",\"content_id\":").append(quote(e.getKey())).append(",\"price\":").append(quote(f[1]))
					.append(",\"parent_id\":null}");
			comma = ",";
		}
		json.append("]");
		if (update != null) {
			json.append(",\"updates\":{\"name\":").append(quote(update[0])).append(",\"description\":")
					.append(quote(update[1])).append(",\"url\":").append(quote(update[2])).append("}");
		}
		return json.append("}").toString();
	}

	String purchase(String device, List<String> mine, String id, String[] pack) {
		if (pack == null) {
			return "That item is not in the store.";
		}
		if (mine.contains(id)) {
			return "success";
		}
		int price = Integer.parseInt(pack[1]);
		int balance = balances.getOrDefault(device, 0);
		if (balance < price) {
			return "You need " + (price - balance) + " more coins to get " + pack[2] + "!";
		}
		balances.put(device, balance - price);
		mine.add(id);
		return "success";
	}

	String award(String device, String bundle, String payKey) {
		int b;
		try {
			b = Integer.parseInt(bundle);
		} catch (NumberFormatException e) {
			return "Unknown bundle.";
		}
		if (payKey == null || payKey.isEmpty() || b < 0 || b >= BUNDLES.length) {
			return "Unknown bundle or payment.";
		}
		if (!payKeys.add(payKey)) {
			return "That payment was credited already.";
		}
		balances.merge(device, BUNDLES[b], Integer::sum);
		return "success";
	}

	File[] images(String id) {
		File[] files = catalog.containsKey(id) ? new File(packs, id).listFiles(File::isFile) : null;
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	// a pack's first image is its preview and its icon
	byte[] image(String id, int[] code) throws IOException {
		File[] files = images(id);
		if (files.length == 0) {
			code[0] = 404;
			return text("no image for " + id);
		}
		return Files.readAllBytes(files[0].toPath());
	}

	byte[] zip(String id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File f : images(id)) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	static byte[] text(Object value) {
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}

	static Map<String, String> params(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static String quote(String s) {
		StringBuilder q = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				q.append('\\').append(c);
			} else if (c < 0x20) {
				q.append(String.format("\\u%04x", (int) c));
			} else {
				q.append(c);
			}
		}
		return q.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		File reports = new File(args.length > 1 ? args[1] : "error_reports.txt");
		new StoreServer(new File("stubs/store"), reports).start(port);
		System.out.println("store backend on http://127.0.0.1:" + port + "/api/, reports in " + reports);
	}
}
