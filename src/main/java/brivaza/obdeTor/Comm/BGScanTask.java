/*
 * On each timer run, tries to connect every bonded device whose name starts with "BG5" and whose
 * MAC, with colons removed, is not yet a key of the manager's shared map. Connects run one after
 * another on the timer thread.
 */
package brivaza.obdeTor.Comm;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import java.util.Set;
import java.util.TimerTask;

final class BGScanTask extends TimerTask{
	
	private BGCommManager manager; 
	BGScanTask(BGCommManager m) {
		  manager = m;
	}

	@Override
	public final void run() {
           
		   Set<BluetoothDevice> pairedDevices = manager.bluetoothAdapter.getBondedDevices();
		   
		   if (pairedDevices.size() > 0) {
	            // Loop through paired devices
	            for (BluetoothDevice device : pairedDevices) {
	            	
	            	// A device whose name is not known yet is skipped.
	            	if(device.getName() != null && device.getName().startsWith("BG5"))
	   				 {
	   					 if ( manager.isInMap(device.getAddress().replace(":", "")) != true ) 
	                     {
	   					    
	   						Log.i("","已绑定蓝牙设备名字: " + device.getName());
	                        Log.i("","已绑定蓝牙设备MAC地址: " + device.getAddress());
	                        	
	   						// This blocks the timer thread until connect and identification end,
	   						// and with the manager's fixed-delay schedule the next run starts at
	   						// least 12 s after this one finishes.
	   						manager.ConnectBluetoothDevice(device);
	                     } 
	   				    
	   				 }	
	            }	
		   }
	}
}
