/*
 * Turns status codes posted to control.handler into control updates on the handler's own thread.
 * Code 33 opens the authorization dialog; codes 1 to 8 update the ready flag and forward the code
 * to the observers of bg1Subject.
 */
package obdeTor.Audio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ControlHandler extends Handler
{
    private BG1Control control;
	ControlHandler(BG1Control control){
		this.control = control;
	}
	@Override
    public void handleMessage(Message msg) {

        Bundle b;
		switch(msg.what){
			
		case 33:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 33");
			// Code 33 expects a data bundle with the keys clientID and clientSecret and a Context
			// in msg.obj; an obj of another type makes the cast throw.
			b=msg.getData();
			String clientID = b.getString("clientID");
			String clientSecret =  b.getString("clientSecret");
			BG1Control.startDialog(control,(Context)msg.obj ,clientID, clientSecret);
			break;
			
		// Codes 1 to 4 pass true to setReady, and codes 5 to 8 pass false. Each code is then
		// forwarded unchanged to notifyObserverUserStatus.
		case 1:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 1");
			BG1Control.setReady(control,true);
			control.bg1Subject.notifyObserverUserStatus(1);
			break;
			
		case 2:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 2");
			BG1Control.setReady(control,true);
			control.bg1Subject.notifyObserverUserStatus(2);
			break;
			
		case 3:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 3");
			BG1Control.setReady(control,true);
			control.bg1Subject.notifyObserverUserStatus(3);
			break;
			
		case 4:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 4");
			BG1Control.setReady(control,true);
			control.bg1Subject.notifyObserverUserStatus(4);
			break;
			
		case 5:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 5");
			BG1Control.setReady(control,false);
			control.bg1Subject.notifyObserverUserStatus(5);
			break;
			
		case 6:
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 6");
			BG1Control.setReady(control,false);
			control.bg1Subject.notifyObserverUserStatus(6);
			break;

        case 7:
            // Unlike the other cases, code 7 logs without checking isDebug.
            Log.i(control.TAG,"handler 7");
            BG1Control.setReady(control,false);
            control.bg1Subject.notifyObserverUserStatus(7);
            break;
        // Code 8 comes from AuthorizationThread and OpenApiLoginThread when the request or the
        // submit throws.
        case 8://授权失败
			if(BG1Control.isDebug(control))
				Log.i(control.TAG,"handler 8");
			BG1Control.setReady(control,false);
			control.bg1Subject.notifyObserverUserStatus(8);
			break;
			
		}
		
		// Runs after every code, including unlisted ones such as other submit results from
		// OpenApiLoginThread, which change neither the ready flag nor the observers.
		super.handleMessage(msg);
	}

};
