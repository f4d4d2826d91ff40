/*
 * Answers the OK button of the authorization dialog by starting a login thread with the stored
 * client id, secret and token; that thread reaches the shared control through authThread.
 */
package obdeTor.Audio;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class AuthDialogClickListener implements OnClickListener {
	private final String token;
	private final String clientId;
	private final String clientSecret;
	AuthorizationThread authThread;
	AuthDialogClickListener(AuthorizationThread authThread,String iClientId,String iClientSecret,String token)
	{
		this.authThread=authThread;
		this.clientId=iClientId;
		this.clientSecret=iClientSecret;
		this.token=token;
		
	}

	public void onClick(DialogInterface dialog, int which) {
		new OpenApiLoginThread(this, clientId, clientSecret, token).start();
		
		
	}

}
