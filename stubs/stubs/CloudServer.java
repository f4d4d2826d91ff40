/*
 * Stand-in for the cloud's sign-in and upload server (a sign-in service, not rebuilt). Plain HTTP
 * on 127.0.0.1 at a free port, speaking the JSON that the SDK's network and auth classes send. It
 * knows one client id and secret. Sign-in answers 5 for a wrong client, 33 while the user has not
 * approved, then 1; an authorization request gets a title, a message, two entries and a ticket;
 * a submit with that ticket records the approval and answers 1; uploads are kept for counting.
 */
package stubs;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brivaza.obdeTor.account.AccountManager;

public class CloudServer {
	private final String clientId;
	private final String clientSecret;
	private final HttpServer server;
	/** the users who approved the client, the tickets handed out, and the records uploaded */
	public final Set<String> approved = ConcurrentHashMap.newKeySet();
	private final Set<String> tickets = ConcurrentHashMap.newKeySet();
	public final List<JSONObject> uploads = Collections.synchronizedList(new ArrayList<JSONObject>());

	/** Port 0 takes a free one. */
	public CloudServer(int port, String clientId, String clientSecret) throws IOException {
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** As an app does after its own sign-up: the Host and token in "<userId>userinfo", copied by AccountManager. */
	public void signUp(Context context, String userId) {
		context.getSharedPreferences(userId + "userinfo", 0).edit().putString("Host", "http://127.0.0.1:" + port())
				.putString("accessToken", "token-" + userId).commit();
		new AccountManager(context, userId);
	}

	private void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		JSONObject reply = new JSONObject();
		try {
			JSONObject request = new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
			boolean client = clientId.equals(request.optString("client_id")) && clientSecret.equals(request.optString("client_secret"));
			switch (exchange.getRequestURI().getPath()) {
			case "/login":
				reply.put("status", !client ? 5 : approved.contains(request.getString("userId")) ? 1 : 33);
				break;
			case "/authorize":
				if (!client) {
					code = 401;
					break;
				}
				String ticket = UUID.randomUUID().toString();
				tickets.add(ticket);
				reply.put("title", "Allow access").put("message", "The app asks to use your meter. ").put("ticket", ticket)
						.put("entries", new JSONArray()
								.put(new JSONObject().put("name", "Results").put("description", "read your glucose results"))
								.put(new JSONObject().put("name", "Meter").put("description", "set your meter's clock")));
				break;
			case "/submit":
				boolean known = client && tickets.remove(request.getString("ticket"));
				if (known)
					approved.add(request.getString("userId"));
				reply.put("status", known ? 1 : 8);
				break;
			case "/upload":
				JSONArray records = request.getJSONArray("records");
				for (int i = 0; i < records.length(); i++)
					uploads.add(records.getJSONObject(i));
				reply.put("status", 1);
				break;
			default:
				code = 404;
			}
		} catch (JSONException e) {
			code = 400;
		}
		byte[] body = reply.toString().getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream output = exchange.getResponseBody();
		output.write(body);
		output.close();
	}
}
