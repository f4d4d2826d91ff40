/*
 * Asks the auth client for an authorization description on its own thread and shows it in a dialog
 * whose buttons carry the flow on: OK starts the login thread, cancel reports code 7. Any
 * exception while requesting or building the text, a null result included, is posted to
 * control.handler as code 8 and no dialog appears.
 */
package obdeTor.Audio;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import java.util.ArrayList;
import brivaza.obdeTor.auth.AuthClient;
import brivaza.obdeTor.auth.AuthEntry;
import brivaza.obdeTor.auth.AuthResult;

final class AuthorizationThread extends Thread {
	private final Context context;
	final BG1Control control;
	private final String clientId;
	private final String clientSecret;

	AuthorizationThread(BG1Control control,String iClientId,String iClientSecret,Context context){
		this.control=control;
		this.clientId=iClientId;
		this.clientSecret=iClientSecret;
		this.context=context;
	}
	public void run()
	{
        String token=control.token;
        AuthClient ac=new AuthClient(control.context);
        AuthResult result = null;

        String message="";
        try {
        	result = ac.requestAuthorization(clientId, clientSecret);
        	ArrayList<AuthEntry> authList = result.getEntries();
        	
        	if (authList.size()>0&&authList!=null){
        		
        		for (int i=0; i<authList.size(); i++){
        			AuthEntry entry = authList.get(i);
        			message+=entry.getName()+":\n"+entry.getDescription()+"\n";
        		}
        	}
        	// Entries are joined as name, newline, description, newline, and the result message is
        	// prefixed with no separator: message "M" with one entry A/x gives "MAuthorization :
        	// \nA:\nx\n".
        	message=result.getMessage()+"Authorization : \n"+message;
        } catch (Exception e) {
            reportFailure();
            return;
        }
        // The dialog is built on this worker thread, which needs its own Looper; loop() then
        // blocks run() while it dispatches the dialog's callbacks.
        Looper.prepare();
        new AlertDialog.Builder(context).setTitle(result.getTitle()).setMessage(message).setPositiveButton("OK", new AuthDialogClickListener(this,clientId,clientSecret,token))
                .setOnCancelListener(new AuthDialogCancelListener(this)).show();

        Looper.loop();


	}

	private void reportFailure() {
		Message msg = new Message();
		msg.what = 8;
		control.handler.sendMessage(msg);
	}

}
