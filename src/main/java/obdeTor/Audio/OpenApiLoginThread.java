/*
 * Submits the authorization on a worker thread after the user confirms the dialog and posts the
 * outcome to control.handler. The integer from AuthSubmitter.submit is sent as the message code as
 * is, so ControlHandler decides what it means; any exception sends code 8.
 */
package obdeTor.Audio;

import android.os.Message;
import brivaza.obdeTor.auth.AuthClient;
import brivaza.obdeTor.auth.AuthSubmitter;

final class OpenApiLoginThread extends Thread {
	private final String clientId;
	private final String clientSecret;
	private final String token;

	private AuthDialogClickListener clickListener;
	OpenApiLoginThread(AuthDialogClickListener iClickListener,String iClientId,String iClientSecret, String iToken){
		this.clickListener=iClickListener;
		this.clientId=iClientId;
		this.clientSecret=iClientSecret;
		this.token=iToken;
	}
	public void run()
	{
		AuthClient ac = new AuthClient(clickListener.authThread.control.context);
		try {
			String providerId = "OpenApiBP";
			// The ticket from the auth client is submitted as the open id together with the fixed
			// provider id.
			String openId = ac.getTicket();

			int resultCode = AuthSubmitter.submit(clickListener.authThread.control.context, clientId, clientSecret, token,
					providerId, openId);
			Message msg = new Message();
			msg.what = resultCode;
			clickListener.authThread.control.handler.sendMessage(msg);
			// setAuthorizing with false runs only after a successful submit; the catch path sends code
			// 8 and does not call it.
			BG1Control.setAuthorizing(clickListener.authThread.control, false);
			return;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 8;
			clickListener.authThread.control.handler.sendMessage(msg);
			return;
		}
		
	}



}
