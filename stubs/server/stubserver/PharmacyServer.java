// Stands in for the app's pharmacy server (NetworkHandler.SERVER_BASE_URL): the JDK's HTTP server on
// loopback, answering POST /services/<method> (multipart form, or JSON for "order") from the state in
// Shop, and serving the images it names under /images/.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class PharmacyServer {

	private final HttpServer http;
	private Shop shop;

	private PharmacyServer(HttpServer http, Shop shop) {
		this.http = http;
		this.shop = shop;
	}

	/** Starts on 127.0.0.1; port 0 picks a free one. Loads pharmacy-data.json from the class path. */
	public static PharmacyServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		Shop shop = seed(http.getAddress().getPort());
		final PharmacyServer server = new PharmacyServer(http, shop);
		http.createContext("/services/", ex -> server.service(ex));
		http.createContext("/images/", ex -> server.image(ex));
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/services/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Forgets every change since the start: the state is seeded again from the data file. */
	public synchronized void reset() throws IOException {
		shop = seed(getPort());
	}

	private static Shop seed(int port) throws IOException {
		InputStream in = PharmacyServer.class.getResourceAsStream("/pharmacy-data.json");
		if (in == null)
			throw new IOException("pharmacy-data.json is not on the class path");
		try {
			return new Shop(new String(readAll(in), StandardCharsets.UTF_8), "http://127.0.0.1:" + port + "/");
		} catch (Exception e) {
			throw new IOException("bad pharmacy-data.json: " + e, e);
		}
	}

	/** The last SMS / call code sent to this mobile, or null. */
	public String lastCode(String mobile) {
		synchronized (this) {
			return shop.sentCodes.get(mobile);
		}
	}

	public static void main(String[] args) throws Exception {
		PharmacyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Pharmacy server stand-in at " + server.baseUrl());
		Thread.currentThread().join();
	}

	private void service(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestURI().getPath().substring("/services/".length());
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			Map<String, String> params = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			JSONObject json = null;
			Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
			if (type != null && type.startsWith("multipart/") && b.find()) {
				parseMultipart(body, b.group(1), params, files);
			} else if (new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
				json = new JSONObject(new String(body, StandardCharsets.UTF_8));
				for (Iterator<String> it = json.keys(); it.hasNext();) {
					String k = it.next();
					params.put(k, json.get(k).toString());
				}
			}
			JSONObject reply;
			synchronized (this) {
				reply = shop.handle(method, params, files, json);
			}
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Uploaded prescriptions by their stored name; any other *.png is a small solid placeholder. */
	private void image(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/images/".length());
		byte[] data;
		synchronized (this) {
			data = shop.uploadData(name);
		}
		if (data != null) {
			send(ex, 200, "image/jpeg", data);
		} else if (name.endsWith(".png")) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Color c = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
			for (int x = 0; x < 64; x++)
				for (int y = 0; y < 64; y++)
					img.setRGB(x, y, c.getRGB());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** multipart/form-data: text parts go to params, parts with a filename to files. */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher n = name.matcher(head);
			if (n.find()) {
				if (file.matcher(head).find())
					files.put(n.group(1), data);
				else
					params.put(n.group(1), new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
