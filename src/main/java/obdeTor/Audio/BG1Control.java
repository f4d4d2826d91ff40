/*
 * Signs a user in for the BG1 meter. connect records the context and token, then runs
 * ConnectRunnable on a new thread. login calls the network AuthClient.authorize with the app name
 * "OpenApiBG" and posts the resulting status to the control's ControlHandler. The static helpers
 * let those threads and the handler read the debug flag and set the ready and authorizing flags on
 * a given control.
 */
package obdeTor.Audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import brivaza.obdeTor.Observer.Subject_BG;
import brivaza.obdeTor.network.AuthClient;

/**
 * User verification for the BG1 meter: the twin of BG5Control's connect, login and dialog. The
 * threads and the handler reach it through its static methods.
 */
public class BG1Control {
	String TAG = "BG1Control";
	private boolean debug = false;
	private boolean ready = false;	// true after a successful sign-in
	boolean authorizing = false;	// 验证中
	Context context;
	String token;
	ControlHandler handler = new ControlHandler(this);
	public Subject_BG bg1Subject = new Subject_BG();

	public BG1Control() {
	}

	/*
	 * 令牌验证
	 */
	public void connect(Context context, String token, String clientId, String clientSecret) {
		this.context = context;
		this.token = token;
		// The context and token are stored before the thread starts because login reads
		// control.context and control.token.
		new Thread(new ConnectRunnable(this, context, clientId, clientSecret)).start();
	}

	static boolean isDebug(BG1Control control) {
		return control.debug;
	}

	static void setReady(BG1Control control, boolean ready) {
		control.ready = ready;
	}

	static void startDialog(BG1Control control, Context context, String clientId, String clientSecret) {
		new AuthorizationThread(control, clientId, clientSecret, context).start();
	}

	static void login(BG1Control control, Context context, String clientId, String clientSecret) {
		control.authorizing = true;
		// authorize uses the context saved by connect, while the message below carries the context
		// passed in here.
		int result = new AuthClient().authorize(control.context, "OpenApiBG", clientId, clientSecret, control.token);
		Message message = new Message();
		// The status travels as what, with the context and client credentials alongside, the same
		// arguments that startDialog takes.
		message.what = result;
		message.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("clientID", clientId);
		bundle.putString("clientSecret", clientSecret);
		message.setData(bundle);
		control.handler.sendMessage(message);
		// A status of 33 leaves authorizing set; any other status clears it once the message is
		// sent, and setAuthorizing clears it otherwise.
		if (result != 33)
			control.authorizing = false;
	}

	static void setAuthorizing(BG1Control control, boolean authorizing) {
		control.authorizing = authorizing;
	}
}
