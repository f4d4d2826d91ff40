package brivaza.obdeTor.auth;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches what the user is asked to allow. The request's ticket is kept in the SDK's preferences,
 * so the AuthClient that submits the approval finds it.
 */
public class AuthClient {
	private final Context context;

	public AuthClient(Context context) {
		this.context = context;
	}

	public AuthResult requestAuthorization(String clientId, String clientSecret) throws IOException, JSONException {
		JSONObject request = new JSONObject();
		request.put("client_id", clientId);
		request.put("client_secret", clientSecret);
		JSONObject reply = brivaza.obdeTor.network.AuthClient.post(context, "/authorize", request);
		context.getSharedPreferences("brivaza.sdk.author", 0).edit().putString("ticket", reply.getString("ticket")).commit();
		return new AuthResult(reply);
	}

	public String getTicket() {
		return context.getSharedPreferences("brivaza.sdk.author", 0).getString("ticket", "");
	}
}
