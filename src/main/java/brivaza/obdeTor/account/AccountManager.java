/*
 * Holds account setup and helpers for building request payloads. The constructor copies the user's
 * stored account fields into a shared preference file and keeps the Context, which startHeartbeat
 * later passes to the heartbeat scheduler. The static helpers stand alone: they give the current
 * unix time and timezone offset, join them into a key string, build JSON text from string arrays,
 * and encrypt a byte array with XXTEA.
 */
package brivaza.obdeTor.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import brivaza.obdeTor.Bluetooth.StatusInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager
{

	private boolean stopped = false;  
	/**
	 * Set once the heartbeat is scheduled, so later calls on this instance do nothing.
	 */
	private boolean started = false;

	private Context context;

	public AccountManager(Context context, String prefix)
	{
		// copy the user's account info into the SDK's shared preferences
		SharedPreferences userInfo = context.getSharedPreferences(prefix + "userinfo", 0);
		// Any field missing under the prefixed file is stored as an empty string, so every target
		// key always exists afterwards.
		String email = userInfo.getString("email", "");
		String apiName = userInfo.getString("apiName", "");
		String Host = userInfo.getString("Host", "");
		String accessToken = userInfo.getString("accessToken", "");
		String refreshToken = userInfo.getString("refreshToken", "");
		String client_id = userInfo.getString("client_id", "");
		String client_secret = userInfo.getString("client_secret", "");
	
		SharedPreferences sdkPreferences = context.getSharedPreferences("brivaza.sdk.author", 0);
		SharedPreferences.Editor editor = sdkPreferences.edit();
		editor.putString("email", email);
		editor.putString("apiName", apiName);
		editor.putString("Host", Host);
		editor.putString("accessToken", accessToken);
		editor.putString("refreshToken", refreshToken);
		editor.putString("client_id", client_id);
		editor.putString("client_secret", client_secret);
		// commit writes synchronously, so the copied values are on disk before the constructor
		// returns.
		editor.commit();
		
		this.context = context;
	}

	// schedules the heartbeat task once: first run after 1 s, then every 20 s
	public final void startHeartbeat()
	{
		if (!started)
		{
			HeartbeatScheduler heartbeatScheduler = new HeartbeatScheduler(context);
			heartbeatScheduler.task = new HeartbeatTask(heartbeatScheduler);
			try {
				heartbeatScheduler.timer.schedule(heartbeatScheduler.task, 1000L, 20000L);
			}
			catch (IllegalStateException e) {
				e.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// Set even when scheduling threw, so a failed start is not retried by calling again.
			started = true;
		}
		
	}



	public static float getTimezoneOffsetHours() {
		float fTimeZoneHours = 0;
		// Offsets are in milliseconds, so dividing by 3600000 gives hours; for example a raw
		// offset of 3600000 with 3600000 of DST savings in summer gives 2.0.
		float fTimeTZone = TimeZone.getDefault().getRawOffset() / 3600000f;
		float fSummerTime = TimeZone.getDefault().getDSTSavings() / 3600000f;
		boolean isSummer = TimeZone.getDefault().inDaylightTime(new Date());
		if ( isSummer ) {
		fTimeZoneHours = fTimeTZone + fSummerTime;
		}
		else {
		fTimeZoneHours = fTimeTZone;
		}
		return fTimeZoneHours;
	}

	public static long getUnixTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/*
	 * Builds the key: keyHeader + unix time + timezone offset + "00000000". The offset is rounded
	 * half up and takes two characters ("0"-padded from 0 to 9, else its last two); a negative
	 * offset keeps its sign, so -5 gives "-5" and only -10 to -12 take three.
	 */
	public static String buildKey(String keyHeader, long timeUnix, float timezoneUTC) {
		String timezoneKey = "";
		String midResult = "";
		BigDecimal mBigDecimal = new BigDecimal(timezoneUTC);
		// Example: keyHeader "K", timeUnix 1000 and timezoneUTC 5.5 round to 6, giving "K100006"
		// then "00000000".
		int timezoneValue = mBigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		if (timezoneValue >= 0 && timezoneValue < 10) {
		timezoneKey = "0" + timezoneValue;
		}
		else {
		String timezoneutc = timezoneValue + "";
		if (timezoneutc.length() == 2 || timezoneValue < 0) {
		timezoneKey = timezoneutc;
		}
		else {
		timezoneKey = timezoneutc.substring(timezoneutc.length() - 2, timezoneutc.length());
		}
		}
		midResult = keyHeader + timeUnix + timezoneKey + "00000000";
		return midResult;
	}


	public static String buildJsonSeries(String jsonHeader, String[] contents)
	{
		List< StatusInfo> mList = new ArrayList<StatusInfo>();
		// contents holds text and code pairs; an odd last element is skipped, and a code that is
		// not an integer throws NumberFormatException, which the catch below does not handle.
		for (int i = 0; i < contents.length / 2; i ++) {
		StatusInfo statusInfo = new StatusInfo();
		statusInfo.setText(contents[i*2]);
		statusInfo.setCode(Integer.parseInt(contents[i*2 + 1]));
		mList.add(statusInfo);
		}
		String jsonstringCode = null;
		try {
			JSONArray jsonArrayCode = new JSONArray();
			JSONObject jsonObjectCode = new JSONObject();
			int j = 0;
			int i = mList.size();
			while (j < i) {
				StatusInfo mSampleData = mList.get(j);
				String date = mSampleData.getText();
				// The code goes through int, so "007" comes out as "7"; the result looks like
				// {"hdr":[{"date":"a","value":"7"}]}.
				String code = mSampleData.getCode() + "";
				JSONObject jsonObjectSample = new JSONObject();
				jsonObjectSample.put("date", date);
				jsonObjectSample.put("value", code);
				jsonArrayCode.put(jsonObjectSample);
				j ++;
			}
		jsonObjectCode.put(jsonHeader, jsonArrayCode);
		jsonstringCode = jsonObjectCode.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// Null when a JSONException was caught.
		return jsonstringCode;
	} 

	public static String buildJsonObject(String jsonHeader, String[] values, String[] eKeys) {
		String jsonString = null;
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArrayCode = new JSONArray();
			JSONObject jsonObjectCode = new JSONObject();
			// eKeys must have at least as many entries as values; a repeated key keeps its last
			// value. All pairs end up in one object inside a one-element array.
			for (int i = 0; i < values.length; i ++) {
				jsonObjectCode.put(eKeys[i], values[i]);
			}
			jsonArrayCode.put(jsonObjectCode);
			jsonObject.put(jsonHeader, jsonArrayCode);
			jsonString = jsonObject.toString();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}

	// XXTEA encryption of a copy of data with a 128-bit key
	public static byte[] xxteaProcess(byte[] data, byte[] key) {
		byte[] result = null;
		ByteBuffer bufData = ByteBuffer.wrap(data);
		ByteBuffer bufKey = ByteBuffer.wrap(key);
		// Copies the remaining bytes so the caller's array is never changed; the returned array is
		// this copy.
		result = new byte[bufData.limit() - bufData.position()];
		bufData.get(result);
		bufData = ByteBuffer.wrap(result);
		IntBuffer bufKeyInt = bufKey.asIntBuffer();
		// The int views read big-endian; trailing bytes past a multiple of four are not encrypted
		// and stay as copied.
		IntBuffer bufDataInt = bufData.asIntBuffer();
		int delta = 0x9E3779B9;
		// The check is on whole ints, so a key of 16 to 19 bytes passes.
		if (bufKeyInt.limit() != 4) { throw new IllegalArgumentException("XXTEA needs a 128-bits key"); }
		// Data shorter than 8 bytes comes back as an unencrypted copy.
		if (bufDataInt.limit() < 2) { return result; }
		int n = bufDataInt.limit();
		// Fewer words give more rounds: n = 2 gives 32, n = 13 gives 10.
		int rounds = 6 + 52 / n;
		int sum = 0x0;
		int z = bufDataInt.get(n - 1);
		int p;
		int k;
		do {
			sum += delta;
			// k and the low bits of p pick which of the four key words mixes into each word.
			k = (sum >>> 2) & 3;
			for (p = 0; p < n - 1; p++) {
				int y = bufDataInt.get(p + 1);
				z = bufDataInt.get(p) + (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
				^ ((sum ^ y) + (bufKeyInt.get((p & 3) ^ k) ^ z)));
				bufDataInt.put(p, z);
			}
			// The last word wraps around, using word 0 as its neighbour; p now equals n - 1 after
			// the loop.
			int y = bufDataInt.get(0);
			z = bufDataInt.get(n - 1) + (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))
			^ ((sum ^ y) + (bufKeyInt.get((p & 3) ^ k) ^ z)));
			bufDataInt.put(p, z);
		}
		while (--rounds > 0);
		return bufData.array();
	}

}
