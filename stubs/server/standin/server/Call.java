package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixbenex.cloudphone.net.base.MD5_OA;
import com.sun.net.httpserver.HttpExchange;

/**
 * Stand-in for the vendor's servers: one request to StandInServer and its reply. Query parameters,
 * and the fields of a form body, are read as a servlet reads them (URL-decoded, so an unescaped '+'
 * of the app's Base64 arrives as a space, which MD5_OA.getFromBASE64 takes back).
 */
public class Call {

	private final HttpExchange exchange;
	private final HashMap<String, String> params = new HashMap<String, String>();
	private byte[] body;

	Call(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		parse(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(body());
		}
	}

	private void parse(String pairs) throws IOException {
		if (pairs != null) {
			for (String pair : pairs.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	public String path() {
		return exchange.getRequestURI().getPath();
	}

	/** The parameter as sent, or null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	/** A parameter sent as setFromBASE64(encrypt(text, "")): the text. */
	public String decoded(String name) {
		return new MD5_OA().decrypt(MD5_OA.getFromBASE64(params.get(name)), "");
	}

	/** A parameter sent as setFromBASE64(encrypt(json, "")): the JSON object. */
	public JsonObject json(String name) {
		return JsonParser.parseString(decoded(name)).getAsJsonObject();
	}

	/** A request header, or null when absent. */
	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	public String body() throws IOException {
		return new String(bytes(), "UTF-8");
	}

	public void reply(JsonObject json) throws IOException {
		reply(200, "application/json; charset=UTF-8", json.toString().getBytes("UTF-8"));
	}

	public void reply(int status, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	/** The request body as sent (an upload's bytes); read once, so that a form's fields and the body both stay. */
	public byte[] bytes() throws IOException {
		if (body == null) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			body = out.toByteArray();
		}
		return body;
	}
}
