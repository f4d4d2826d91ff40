/*
 * Starts a login through BG1Control.login with the stored context and client credentials, but only
 * while control.authorizing is false, so a posted connect does nothing during an authorization.
 */
package obdeTor.Audio;

import android.content.Context;

final class ConnectRunnable implements Runnable {

	private final Context context;
	private final String clientId;
	private final String clientSecret;
	private BG1Control control;
	ConnectRunnable(BG1Control control,Context context,String clientId,String clientSecret)
	{
		this.control=control;
		this.context = context;
		this.clientId = clientId;
		this.clientSecret = clientSecret;
	}

	@Override
	public void run() {
		if(control.authorizing == false)
			BG1Control.login(control,context, clientId, clientSecret);
	}
}
