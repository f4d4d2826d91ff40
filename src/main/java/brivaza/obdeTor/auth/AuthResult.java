package brivaza.obdeTor.auth;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The authorization request as the server sent it: a title, a message and the entries to allow.
 */
public class AuthResult {
	private final String title;
	private final String message;
	private final ArrayList<AuthEntry> entries = new ArrayList<AuthEntry>();

	AuthResult(JSONObject reply) throws JSONException {
		title = reply.getString("title");
		message = reply.getString("message");
		JSONArray list = reply.getJSONArray("entries");
		for (int i = 0; i < list.length(); i++)
			entries.add(new AuthEntry(list.getJSONObject(i).getString("name"), list.getJSONObject(i).getString("description")));
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<AuthEntry> getEntries() {
		return entries;
	}
}
