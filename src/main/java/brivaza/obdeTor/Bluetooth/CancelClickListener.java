/*
 * Reacts to cancelling the authorization dialog by posting status 7, which MessageHandler turns
 * into ready = false, then closing the dialog with closeDialog(false).
 */
package brivaza.obdeTor.Bluetooth;

import android.content.DialogInterface;
import android.os.Message;

final class CancelClickListener implements DialogInterface.OnCancelListener {
	private AuthDialogThread dialogThread;

	CancelClickListener(AuthDialogThread dialogThread) {
		this.dialogThread = dialogThread;
	}

	public final void onCancel(DialogInterface dialog) {
		Message message = new Message();
		message.what = 7;
		this.dialogThread.control.handler.sendMessage(message);
		this.dialogThread.control.closeDialog(false);
	}
}
