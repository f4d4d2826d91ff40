/*
 * Handles OK on the authorization dialog by starting an AuthorizeThread with the client id, secret
 * and token, so the submission runs on its own thread.
 */
package brivaza.obdeTor.Bluetooth;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible so AuthorizeThread can reach the shared control through it.
	 */
	AuthDialogThread dialogThread;
	private final String clientId;
	private final String clientSecret;
	private final String token;

	OkClickListener(AuthDialogThread dialogThread, String clientId, String clientSecret, String token) {
		this.dialogThread = dialogThread;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
		this.token = token;
	}

	public final void onClick(DialogInterface dialog, int which) {
		new AuthorizeThread(this, this.clientId, this.clientSecret, this.token).start();
	}
}
