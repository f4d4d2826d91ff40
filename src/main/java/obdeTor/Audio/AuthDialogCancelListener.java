package obdeTor.Audio;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Message;

final class AuthDialogCancelListener implements OnCancelListener {
	private AuthorizationThread authThread;
        AuthDialogCancelListener(AuthorizationThread iAuthThread)
        {
        	this.authThread=iAuthThread;
        	
        }
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling sends code 7 and passes false to setAuthorizing, the same way a completed
			// submit does.
			Message msg = new Message();
			msg.what = 7;
	        authThread.control.handler.sendMessage(msg);
	        BG1Control.setAuthorizing(authThread.control, false);
		}

}
