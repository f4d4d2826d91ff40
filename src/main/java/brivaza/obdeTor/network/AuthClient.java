package brivaza.obdeTor.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import brivaza.obdeTor.account.AccountManager;

/**
 * Signs the user in to the cloud, and carries every JSON request of the SDK to the "Host" of its
 * "brivaza.sdk.author" preferences.
 */
public class AuthClient {

	/**
	 * Copies "<userId>userinfo" into the SDK's preferences, then signs in. The server's status
	 * comes back unchanged; a server that can't be reached or read gives 8.
	 */
	public int authorize(Context context, String appName, String clientId, String clientSecret, String userId) {
		new AccountManager(context, userId);
		try {
			JSONObject request = new JSONObject();
			request.put("appName", appName);
			request.put("client_id", clientId);
			request.put("client_secret", clientSecret);
			request.put("userId", userId);
			return post(context, "/login", request).getInt("status");
		} catch (Exception e) {
			return 8;
		}
	}

	/**
	 * Posts request, with the access token added, to path on the Host and returns the JSON reply.
	 */
	public static JSONObject post(Context context, String path, JSONObject request) throws IOException, JSONException {
		SharedPreferences author = context.getSharedPreferences("brivaza.sdk.author", 0);
		request.put("accessToken", author.getString("accessToken", ""));
		HttpURLConnection connection = (HttpURLConnection) new URL(author.getString("Host", "") + path).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream output = connection.getOutputStream();
			output.write(request.toString().getBytes("UTF-8"));
			output.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + connection.getResponseCode());
			return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		} finally {
			connection.disconnect();
		}
	}
}
