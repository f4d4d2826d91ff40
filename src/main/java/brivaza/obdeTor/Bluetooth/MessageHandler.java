/*
 * Turns numeric status codes posted from worker threads into state changes on the main thread.
 * Codes 1 to 4 mark the control ready and 5 to 8 mark it not ready, and each is passed to the
 * control's observers as a user status. Code 33 unpacks a client id, a secret and a Context and
 * starts the authorization dialog.
 */
package brivaza.obdeTor.Bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class MessageHandler extends Handler {
	private BG5Control control;

	MessageHandler(BG5Control control) {
		// Bound to the main looper, so these updates and startDialog run on the UI thread
		// whichever thread sent the message.
		super(Looper.getMainLooper());
		this.control = control;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			Log.i("handler", "1");
			this.control.ready = true;
			this.control.bg5subject.notifyObserverUserStatus(1);
			break;
		case 2:
			Log.i("handler", "2");
			this.control.ready = true;
			this.control.bg5subject.notifyObserverUserStatus(2);
			break;
		case 3:
			Log.i("handler", "3");
			this.control.ready = true;
			this.control.bg5subject.notifyObserverUserStatus(3);
			break;
		case 4:
			Log.i("handler", "4");
			this.control.ready = true;
			this.control.bg5subject.notifyObserverUserStatus(4);
			break;
		case 5:
			Log.i("handler", "5");
			this.control.ready = false;
			this.control.bg5subject.notifyObserverUserStatus(5);
			break;
		case 6:
			Log.i("handler", "6");
			this.control.ready = false;
			this.control.bg5subject.notifyObserverUserStatus(6);
			break;
		case 7:
			Log.i("handler", "7");
			this.control.ready = false;
			this.control.bg5subject.notifyObserverUserStatus(7);
			break;
		case 8:
			Log.i("handler", "8");
			this.control.ready = false;
			this.control.bg5subject.notifyObserverUserStatus(8);
			break;
		case 33:
			Log.i("handler", "33");
			// Code 33 expects a Bundle with "clientID" and "clientSecret" keys and the Context in
			// obj.
			Bundle data = msg.getData();
			String clientID = data.getString("clientID");
			String clientSecret = data.getString("clientSecret");
			this.control.startDialog((Context) msg.obj, clientID, clientSecret);
		}

		// Unlisted codes change nothing here and go only to the base handler.
		super.handleMessage(msg);
	}
}
