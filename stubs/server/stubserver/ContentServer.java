/*
 * Stand-in for the publisher's content server: answers the app's requests from the data under
 * stubs/server/data, keeping what the requests change for the run. Requests and replies use the
 * app's own CommonFunctions.Encrypt/Decrypt.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;

public class ContentServer {

	private static HttpServer server;
	static Publication data;
	// what was asked and the status of its reply, "<RequestForResourceType> <cmd> <status>"
	public static final List<String> handled = Collections.synchronizedList(new ArrayList<String>());
	// the RequestForResourceTypes the server fails on with a 500, as when it is out of order
	public static final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());

	// binds 127.0.0.1:80 once per JVM, with the data as the files hold it
	public static synchronized void start() throws Exception {
		if (data == null)
			data = Publication.load();
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ContentServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	// back to the data as the files hold it
	public static synchronized void reset() throws Exception {
		data = Publication.load();
		handled.clear();
		failing.clear();
	}

	public static Publication data() {
		return data;
	}

	private static void handle(HttpExchange ex) {
		try {
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			Reply reply;
			if (path.equalsIgnoreCase("/5.1ReaderApp/default.aspx")) {
				String content = form(new String(body, "UTF-8")).get("content");
				// the tester mode asks with plain query fields instead
				JSONObject request = content == null ? new JSONObject(query)
						: new JSONObject(CommonFunctions.Decrypt(content, CommonFunctions.SecretKey));
				reply = failing.contains(query.get("RequestForResourceType")) ? Reply.status(500)
						: Requests.answer(query.get("RequestForResourceType"), request);
				handled.add(query.get("RequestForResourceType") + " " + request.optString("cmd") + " " + reply.status);
			} else if (path.equalsIgnoreCase("/webanalytics/Default.aspx")) {
				synchronized (data) {
					data.analytics.add(new JSONObject(new String(body, "UTF-8")));
				}
				reply = Reply.bytes("{\"flag\":1}".getBytes("UTF-8"), "application/json");
			} else {
				reply = Requests.file(data, path);
			}
			send(ex, reply);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, Reply.status(500));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, Reply reply) throws Exception {
		if (reply.type != null)
			ex.getResponseHeaders().set("Content-Type", reply.type);
		if (reply.body == null || ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(reply.status, -1);
		} else {
			ex.sendResponseHeaders(reply.status, reply.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(reply.body);
			out.close();
		}
		ex.close();
	}

	static Map<String, String> form(String s) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (s == null)
			return map;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
