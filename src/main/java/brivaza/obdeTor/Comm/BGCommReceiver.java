package brivaza.obdeTor.Comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards headset plug and Bluetooth discovery broadcasts to the manager.
 */
final class BGCommReceiver extends BroadcastReceiver{
	
	private boolean DEBUG         = false;
	 
	private BGCommManager manager;
	
	BGCommReceiver(BGCommManager cm) {
		manager = cm;
	}
	
	@Override
	public final void onReceive(final Context context, final Intent intent) {
	        final String action = intent.getAction();
	        
	        // The "state" extra is required, so a missing extra is not read through the default 0
	        // as an unplug. 0 means unplugged and 1 means plugged in; other values are ignored.
	        if (Intent.ACTION_HEADSET_PLUG.equals(action)
					&& intent.hasExtra("state")) {

				if (intent.getIntExtra("state", 0) == 0) {
					if (DEBUG)  Log.e(manager.TAG, "耳机拔出");
					manager.msgSubject.notifyObserverHeadsetPullOut();
				}
				if (intent.getIntExtra("state", 0) == 1) {
					if (DEBUG)  Log.e(manager.TAG, "耳机插入");
					manager.msgSubject.notifyObserverHeadsetPlugIn();
				}
			}
	        
	        
	        
	        
	         if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
	             if (DEBUG)  Log.i(manager.TAG, "扫描开始");
	         	
	         }
	         if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	        	 final BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        	 if (DEBUG)  Log.i(manager.TAG, "found device: name:" + foundDevice.getName() + " --- mac: " + foundDevice.getAddress());
	        	 // Only bonded devices whose name starts with "BG5" are connected; a nameless one is not.
	        	 if( (foundDevice.getBondState() == BluetoothDevice.BOND_BONDED) && foundDevice.getName() != null &&
	        			 foundDevice.getName().startsWith("BG5")  ) {
	        		 	if (DEBUG)  Log.e(manager.TAG, "此BG5已经绑定了--开始连接");
	        		 // The flag is cleared while the connect is handed on and then restored. The
	        		 // connect blocks, so it runs on its own thread and not on the main thread.
	        		 if( manager.connectAllowed == true) {
	        			 manager.connectAllowed = false;   // add flag for connect 
	        			 if( manager.isInMap(foundDevice.getAddress().replace(":", "")) == false ) { 	
	        				 new Thread() {
	        					 public void run() {
	        						 manager.ConnectBluetoothDevice(foundDevice);   // discover device is matching bonded list ,so connect
	        					 }
	        				 }.start();
	        	          }
	        			 manager.connectAllowed = true; 
	        		 }
	        	 }	
	         }

	         if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	             if (DEBUG)  Log.i(manager.TAG, "扫描结束");
	         }		 
	         	 
	}
}
