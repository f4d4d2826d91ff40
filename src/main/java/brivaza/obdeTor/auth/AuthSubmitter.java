package brivaza.obdeTor.auth;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import brivaza.obdeTor.network.AuthClient;

/**
 * Sends the user's approval of an authorization request.
 */
public class AuthSubmitter {

	/**
	 * Returns the server's status unchanged; throws when the server can't be reached or read.
	 */
	public static int submit(Context context, String clientId, String clientSecret, String token, String providerId,
			String ticket) throws IOException, JSONException {
		JSONObject request = new JSONObject();
		request.put("client_id", clientId);
		request.put("client_secret", clientSecret);
		request.put("userId", token);
		request.put("providerId", providerId);
		request.put("ticket", ticket);
		return AuthClient.post(context, "/submit", request).getInt("status");
	}
}
