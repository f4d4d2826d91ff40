package brivaza.obdeTor.Bluetooth;

import android.content.Context;

final class LoginRunnable implements Runnable {
	private BG5Control control;
	private final String clientId;
	private final String clientSecret;
	private final Context context;

	LoginRunnable(BG5Control control, Context context, String clientId, String clientSecret) {
		this.control = control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	public final void run() {
		// Skips login while verifying is set, so a run queued during verification does nothing.
		if (!this.control.verifying) {
			this.control.login(this.context, this.clientId, this.clientSecret);
		}
	}
}
