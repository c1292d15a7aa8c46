// 替身：广告服务器的替身。真正的服务器是拿不到的外部代码，这里只做库用到的几页和文件下载。
// Stand-in for the ad server, outside code that can't be had: the pages the library posts to and the file downloads.
// 运行: java stubs/java/adserver/AdServer.java <port> <dataDir>；测试里: AdServer.start(port, dataDir)
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A loopback HTTP server that reads ads.json from the data directory, replacing every {base} with
 * its own address, and answers on worker threads. A GET under /files/ returns that file, either
 * whole or, for a "Range: bytes=N-" header, from byte N with status 206. A POST reads a form whose
 * param field is URL-safe Base64 JSON. It serves the ad list at bvmain.aspx and a single task at
 * vmainTest.aspx. At bvupload.aspx it adds each row's counters into totals per video_task_id.
 * Every answer is JSON with its result code under the key "", Base64-encoded the same way, and
 * uploads() and ranges() return copies of what was received.
 */
@SuppressWarnings("unchecked")
public class AdServer {

	/** bvupload.aspx 每行累加的计数 */
	private static final String[] COUNTERS = { "video_play_count", "video_play_finish", "video_close_count",
			"apk_download_click_count", "apk_download_count", "apk_install" };
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

	private final HttpServer server;
	private final ExecutorService executor;
	private final String baseUrl;
	private final File filesDir;
	/** ads.json，{base} 已换成本服务器的地址 */
	private final Map<String, Object> ads;
	private final Map<Integer, Map<String, Integer>> uploads = new LinkedHashMap<Integer, Map<String, Integer>>();
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java AdServer.java <port> <dataDir>");
			System.exit(2);
		}
		AdServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("ad server at " + server.baseUrl());
	}

	/** 在回环地址上启动；port 为 0 时任取空闲端口。dataDir 下有 ads.json 和 files/ */
	public static AdServer start(int port, File dataDir) throws IOException {
		return new AdServer(port, dataDir);
	}

	private AdServer(int port, File dataDir) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		String host = loopback.getHostAddress();
		if (loopback instanceof Inet6Address) {
			host = "[" + host + "]";
		}
		baseUrl = "http://" + host + ":" + server.getAddress().getPort() + "/";
		filesDir = new File(dataDir, "files");
		String text = new String(Files.readAllBytes(new File(dataDir, "ads.json").toPath()), StandardCharsets.UTF_8);
		ads = (Map<String, Object>) Json.parse(text.replace("{base}", baseUrl));
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "AdServer");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** "http://<回环地址>:<端口>/" */
	public String baseUrl() {
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** 至今收到的统计：video_task_id -> 计数名 -> 累加值 */
	public Map<Integer, Map<String, Integer>> uploads() {
		synchronized (uploads) {
			Map<Integer, Map<String, Integer>> copy = new LinkedHashMap<Integer, Map<String, Integer>>();
			for (Map.Entry<Integer, Map<String, Integer>> entry : uploads.entrySet()) {
				copy.put(entry.getKey(), new LinkedHashMap<String, Integer>(entry.getValue()));
			}
			return copy;
		}
	}

	/** 文件下载收到的 Range 头，按到达顺序 */
	public List<String> ranges() {
		synchronized (ranges) {
			return new ArrayList<String>(ranges);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (method.equals("GET") && path.startsWith("/files/")) {
				sendFile(exchange, path.substring("/files/".length()));
				return;
			}
			String answer = null;
			if (method.equals("POST")) {
				Map<String, String> form = readForm(exchange);
				switch (path) {
				case "/bvmain.aspx":
					answer = pull(form);
					break;
				case "/vmainTest.aspx":
					answer = pullTask(form);
					break;
				case "/bvupload.aspx":
					answer = upload(form);
					break;
				}
			}
			if (answer == null) {
				System.out.println(method + " " + path + " -> 404");
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = encode(answer).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} finally {
			exchange.close();
		}
	}

	/** bvmain.aspx：任务、设置、stamps 和播放顺序 */
	private String pull(Map<String, String> form) {
		Object request = readParam(form);
		System.out.println("bvmain.aspx " + (request == null ? form : Json.write(request)));
		if (!(request instanceof Map)) {
			return answer(1, null);
		}
		List<Object> extra = new ArrayList<Object>();
		extra.add(item("task", ads.get("tasks")));
		extra.add(item("settings", ads.get("settings")));
		extra.add(item("stamps", ads.get("stamps")));
		extra.add(item("order", ads.get("order")));
		return answer(0, extra);
	}

	/** vmainTest.aspx：task_id=<n>（不编码），答那一个任务 */
	private String pullTask(Map<String, String> form) {
		String taskId = form.get("task_id");
		System.out.println("vmainTest.aspx task_id=" + taskId);
		try {
			int id = Integer.parseInt(taskId == null ? "" : taskId.trim());
			for (Object task : (List<Object>) ads.get("tasks")) {
				if (((Number) ((Map<String, Object>) task).get("video_task_id")).intValue() == id) {
					List<Object> extra = new ArrayList<Object>();
					extra.add(item("task", Collections.singletonList(task)));
					return answer(0, extra);
				}
			}
		} catch (NumberFormatException e) {
		}
		return answer(2, null);
	}

	/** bvupload.aspx：每行的计数加进总数；有一行读不懂就整批不收 */
	private String upload(Map<String, String> form) {
		Object rows = readParam(form);
		System.out.println("bvupload.aspx " + (rows == null ? form : Json.write(rows)));
		if (!(rows instanceof List)) {
			return answer(1, null);
		}
		for (Object row : (List<Object>) rows) {
			if (!(row instanceof Map) || !(((Map<String, Object>) row).get("video_task_id") instanceof Number)) {
				return answer(1, null);
			}
			for (String name : COUNTERS) {
				Object value = ((Map<String, Object>) row).get(name);
				if (value != null && !(value instanceof Number)) {
					return answer(1, null);
				}
			}
		}
		synchronized (uploads) {
			for (Object row : (List<Object>) rows) {
				Map<String, Object> values = (Map<String, Object>) row;
				int id = ((Number) values.get("video_task_id")).intValue();
				Map<String, Integer> sums = uploads.get(id);
				if (sums == null) {
					sums = new LinkedHashMap<String, Integer>();
					for (String name : COUNTERS) {
						sums.put(name, 0);
					}
					uploads.put(id, sums);
				}
				for (String name : COUNTERS) {
					Object value = values.get(name);
					if (value != null) {
						sums.put(name, sums.get(name) + ((Number) value).intValue());
					}
				}
			}
			System.out.println("uploads so far " + uploads);
		}
		return answer(0, null);
	}

	/** files/<name>；带 "Range: bytes=N-" 时从 N 起答 206 */
	private void sendFile(HttpExchange exchange, String name) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		System.out.println("GET files/" + name + (range == null ? "" : " Range: " + range));
		if (range != null) {
			ranges.add(range);
		}
		File file = new File(filesDir, name);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		long length = file.length();
		long offset = 0;
		int status = 200;
		Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
		if (matcher != null && matcher.matches()) {
			offset = Long.parseLong(matcher.group(1));
			if (offset >= length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
				exchange.sendResponseHeaders(416, -1);
				return;
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (length - 1) + "/" + length);
		}
		String type = URLConnection.guessContentTypeFromName(name);
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(status, length - offset == 0 ? -1 : length - offset);
		try (FileInputStream in = new FileInputStream(file)) {
			in.getChannel().position(offset);
			in.transferTo(exchange.getResponseBody());
		}
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(formDecode(key), formDecode(value));
		}
		return form;
	}

	private static String formDecode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** param 的值：解码再解析；读不懂时为 null */
	private static Object readParam(Map<String, String> form) {
		String param = form.get("param");
		if (param == null) {
			return null;
		}
		try {
			return Json.parse(decode(param));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Map<String, Object> item(String type, Object data) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("type", type);
		item.put("data", data);
		return item;
	}

	/** 结果码在键 "" 下，0 为成功 */
	private static String answer(int code, List<Object> extra) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("", code);
		if (extra != null) {
			answer.put("extra", extra);
		}
		return Json.write(answer);
	}

	/** 与 DataCodeUtil 相同：UTF-8 文本的 URL 安全 Base64，不补 = */
	static String encode(String text) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** 补不补 = 都收；解不开时抛 IllegalArgumentException */
	static String decode(String data) {
		return new String(Base64.getUrlDecoder().decode(data.trim()), StandardCharsets.UTF_8);
	}

	/** 最小的 JSON 读写：对象为 Map，数组为 List，整数为 Long，小数为 Double */
	private static final class Json {
		private final String text;
		private int pos;

		private Json(String text) {
			this.text = text;
		}

		static Object parse(String text) {
			Json json = new Json(text);
			Object value = json.value();
			json.space();
			if (json.pos != text.length()) {
				throw json.error();
			}
			return value;
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value instanceof Map) {
				out.append('{');
				boolean first = true;
				for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
					if (!first) {
						out.append(',');
					}
					first = false;
					quote(entry.getKey(), out);
					out.append(':');
					write(entry.getValue(), out);
				}
				out.append('}');
			} else if (value instanceof List) {
				out.append('[');
				boolean first = true;
				for (Object element : (List<Object>) value) {
					if (!first) {
						out.append(',');
					}
					first = false;
					write(element, out);
				}
				out.append(']');
			} else if (value instanceof String) {
				quote((String) value, out);
			} else {
				out.append(value);
			}
		}

		private static void quote(String text, StringBuilder out) {
			out.append('"');
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c == '\n') {
					out.append("\\n");
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}

		private Object value() {
			space();
			if (pos >= text.length()) {
				throw error();
			}
			char c = text.charAt(pos);
			if (c == '{') {
				return object();
			} else if (c == '[') {
				return array();
			} else if (c == '"') {
				return string();
			} else if (text.startsWith("true", pos)) {
				pos += 4;
				return Boolean.TRUE;
			} else if (text.startsWith("false", pos)) {
				pos += 5;
				return Boolean.FALSE;
			} else if (text.startsWith("null", pos)) {
				pos += 4;
				return null;
			}
			return number();
		}

		private Map<String, Object> object() {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			space();
			if (peek() == '}') {
				pos++;
				return map;
			}
			while (true) {
				space();
				if (peek() != '"') {
					throw error();
				}
				String key = string();
				space();
				if (peek() != ':') {
					throw error();
				}
				pos++;
				map.put(key, value());
				space();
				char c = next();
				if (c == '}') {
					return map;
				} else if (c != ',') {
					throw error();
				}
			}
		}

		private List<Object> array() {
			List<Object> list = new ArrayList<Object>();
			pos++;
			space();
			if (peek() == ']') {
				pos++;
				return list;
			}
			while (true) {
				list.add(value());
				space();
				char c = next();
				if (c == ']') {
					return list;
				} else if (c != ',') {
					throw error();
				}
			}
		}

		private String string() {
			StringBuilder out = new StringBuilder();
			pos++;
			while (true) {
				char c = next();
				if (c == '"') {
					return out.toString();
				} else if (c != '\\') {
					out.append(c);
					continue;
				}
				c = next();
				switch (c) {
				case 'b':
					out.append('\b');
					break;
				case 'f':
					out.append('\f');
					break;
				case 'n':
					out.append('\n');
					break;
				case 'r':
					out.append('\r');
					break;
				case 't':
					out.append('\t');
					break;
				case 'u':
					if (pos + 4 > text.length()) {
						throw error();
					}
					out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
					pos += 4;
					break;
				case '"':
				case '\\':
				case '/':
					out.append(c);
					break;
				default:
					throw error();
				}
			}
		}

		private Number number() {
			int start = pos;
			while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			if (number.isEmpty()) {
				throw error();
			}
			if (number.indexOf('.') >= 0 || number.indexOf('e') >= 0 || number.indexOf('E') >= 0) {
				return Double.parseDouble(number);
			}
			return Long.parseLong(number);
		}

		private void space() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		private char peek() {
			if (pos >= text.length()) {
				throw error();
			}
			return text.charAt(pos);
		}

		private char next() {
			char c = peek();
			pos++;
			return c;
		}

		private IllegalArgumentException error() {
			return new IllegalArgumentException("bad JSON at " + pos);
		}
	}
}
