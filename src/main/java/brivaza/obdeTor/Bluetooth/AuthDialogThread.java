/*
 * Runs off the main thread to ask AuthClient for an authorization result with the client id and
 * secret, then turns the result's entries into dialog text. The dialog is shown on a looper
 * prepared on this same thread. If the request throws, status 8 goes to the control's handler and
 * no dialog is shown. OK starts the submission through OkClickListener with the control's userId
 * as token, and cancel goes to CancelClickListener.
 */
package brivaza.obdeTor.Bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

import brivaza.obdeTor.auth.AuthClient;
import brivaza.obdeTor.auth.AuthEntry;
import brivaza.obdeTor.auth.AuthResult;

final class AuthDialogThread extends Thread {
	final BG5Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	AuthDialogThread(BG5Control control, String clientId, String clientSecret, Context context) {
		this.control = control;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.context = context;
	}

	public final void run() {
		// Read once at start, so the token handed to the OK listener is the userId as it stood
		// when this thread began.
		String clientCode = this.control.userId;
		String title = "";
		String message = "";
		AuthClient authManager = new AuthClient(this.control.context);
		AuthResult result = null;
		try {
			result = authManager.requestAuthorization(this.clientId, this.clientSecret);
			ArrayList entries = result.getEntries();
			if ((entries != null) && (entries.size() > 0)) {
				for (int i = 0; i < entries.size(); i++) {
					AuthEntry entry = (AuthEntry) entries.get(i);
					// Each entry appends "name:\n" then "description\n", so two entries give four
					// lines; a null or empty list leaves the text empty.
					message = message + entry.getName() + ":\n" + entry.getDescription() + "\n";
				}
			}

			title = result.getMessage();
			// Dialog text is the result message, then the label, then the entry lines built above.
			message = title + "Authorization : \n" + message;
		} catch (Exception e) {
			Message statusMessage = new Message();
			// MessageHandler maps code 8 to ready = false and user status 8 for observers.
			statusMessage.what = 8;
			this.control.handler.sendMessage(statusMessage);
		}

		// without a result there is nothing to show, the error status was sent above
		if (result == null) {
			return;
		}

		// A plain worker thread has no looper, so prepare must come before the dialog is built;
		// loop then keeps this thread alive to dispatch the dialog's events.
		Looper.prepare();
		new AlertDialog.Builder(this.context).setTitle(result.getTitle()).setMessage(message)
				.setPositiveButton("OK", new OkClickListener(this, this.clientId, this.clientSecret, clientCode))
				.setOnCancelListener(new CancelClickListener(this)).show();
		Looper.loop();
	}
}
