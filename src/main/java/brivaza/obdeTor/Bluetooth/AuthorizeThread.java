/*
 * Performs the submission after OK is pressed: it fetches a ticket from AuthClient and submits id,
 * secret, token, the fixed "OpenApiBP" string and the ticket through AuthSubmitter. The returned
 * status is posted to the control's handler and the dialog is closed. Any exception posts status 8
 * instead and leaves the dialog open.
 */
package brivaza.obdeTor.Bluetooth;

import android.os.Message;

import brivaza.obdeTor.auth.AuthClient;
import brivaza.obdeTor.auth.AuthSubmitter;

final class AuthorizeThread extends Thread {
	private OkClickListener listener;
	private final String clientId;
	private final String clientSecret;
	private final String token;

	AuthorizeThread(OkClickListener listener, String clientId, String clientSecret, String token) {
		this.listener = listener;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}

	public final void run() {
		// The control is reached through listener.dialogThread, so listener, dialog thread and
		// this thread all share one BG5Control.
		AuthClient authManager = new AuthClient(this.listener.dialogThread.control.context);
		try {
			String ticket = authManager.getTicket();
			int status = AuthSubmitter.submit(this.listener.dialogThread.control.context, this.clientId,
					this.clientSecret, this.token, "OpenApiBP", ticket);
			Message message = new Message();
			// The submit result is used directly as the message code, so MessageHandler decides
			// ready state and user status from it.
			message.what = status;
			this.listener.dialogThread.control.handler.sendMessage(message);
			this.listener.dialogThread.control.closeDialog(false);
		} catch (Exception e) {
			Message message = new Message();
			message.what = 8;
			this.listener.dialogThread.control.handler.sendMessage(message);
		}
	}
}
