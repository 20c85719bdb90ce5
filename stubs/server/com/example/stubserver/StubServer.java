// Stand-in for the app's back end (the shop server behind www.app-host.example and its other host
// names, and the sign-in sites' token calls): answers /page/wap/<name> from the data in Store.
package com.example.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	/** One endpoint: gets the request's "json" field; a String reply is sent as is, anything else as JSON. */
	public interface Handler {
		Object handle(JSONObject json, HttpExchange exchange) throws IOException;
	}

	public static final File DIR = new File(System.getProperty("stubs.dir", "stubs"));

	/** The data of the running server, loaded again from the seed at each start. */
	public Store store;
	/** Uploaded files by path, served in place of the placeholder picture. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Handler> wap = new HashMap<String, Handler>();
	private final Map<String, Handler> paths = new HashMap<String, Handler>();
	private HttpServer http;
	private HttpsServer https;

	/** Registers the handler of /page/wap/<name>. */
	public void wap(String name, Handler handler) {
		wap.put(name, handler);
	}

	/** Registers the handler of one exact path on any host, e.g. a sign-in site's token path. */
	public void path(String path, Handler handler) {
		paths.put(path, handler);
	}

	public void start() throws Exception {
		store = new Store(new File(DIR, "data.json"));
		HomeApi.register(this);
		ShopApi.register(this);
		OrderApi.register(this);
		BookingApi.register(this);
		PromotionApi.register(this);
		AccountApi.register(this);
		PersonApi.register(this);
		InetAddress address;
		try {
			address = InetAddress.getByName("www.app-host.example");
		} catch (UnknownHostException e) {
			address = InetAddress.getByName("127.0.0.1");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(DIR, "server.p12"));
		keys.load(in, "changeit".toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpHandler dispatch = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};
		http = HttpServer.create(new InetSocketAddress(address, 80), 0);
		http.createContext("/", dispatch);
		https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", dispatch);
		http.start();
		https.start();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Handler handler = path.startsWith("/page/wap/") ? wap.get(path.substring(10)) : paths.get(path);
			if (handler != null) {
				Object reply;
				JSONObject json = json(exchange);
				synchronized (this) {
					reply = handler.handle(json, exchange);
				}
				byte[] body = (reply instanceof String ? (String) reply : JSON.toJSONString(reply)).getBytes("UTF-8");
				send(exchange, 200, "application/json; charset=UTF-8", body);
			} else if (files.containsKey(path)) {
				send(exchange, 200, "image/jpeg", files.get(path));
			} else if (!path.startsWith("/page/wap/") && "GET".equals(exchange.getRequestMethod())) {
				send(exchange, 200, "image/png", Files.readAllBytes(new File(DIR, "placeholder.png").toPath()));
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			exchange.close();
		}
	}

	/** The "json" field from the query string or a form body; an empty object when absent. */
	private static JSONObject json(HttpExchange exchange) throws IOException {
		String form = exchange.getRequestURI().getRawQuery();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			form = form == null ? body : form + "&" + body;
		}
		if (form != null) {
			for (String pair : form.split("&")) {
				if (pair.startsWith("json=")) {
					JSONObject json = JSON.parseObject(URLDecoder.decode(pair.substring(5), "UTF-8"));
					return json == null ? new JSONObject() : json;
				}
			}
		}
		return new JSONObject();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** {status, message}. */
	public static JSONObject status(int status, String message) {
		JSONObject reply = new JSONObject();
		reply.put("status", status);
		reply.put("message", message);
		return reply;
	}

	/** {status: 1, data}; an empty list is sent as data "" (the app's sign of "nothing"). */
	public static JSONObject data(Object data) {
		JSONObject reply = status(1, "成功");
		reply.put("data", data instanceof Collection && ((Collection<?>) data).isEmpty() ? "" : data);
		return reply;
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		server.start();
		System.out.println("Stand-in server running on ports 80 and 443");
		Thread.currentThread().join();
	}
}
