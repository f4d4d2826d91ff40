package brivaza.obdeTor.Comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import brivaza.obdeTor.Bluetooth.BG5Control;
import brivaza.obdeTor.Bluetooth.BluetoothReader;
import brivaza.obdeTor.Observer.Subject_CommMsg;
import brivaza.obdeTor.Observer_BG5.Interface_Observer_Disconnect;

/**
 * Keeps RFCOMM links to bonded devices whose name starts with "BG5". It also hears reader
 * disconnects, so it can drop a device from the map and tell observers.
 */
public class BGCommManager implements Interface_Observer_Disconnect {
  
	String TAG = "BGCommManager";
	private BluetoothReader commThread;
	private BG5Control       bg5Control;
	private Context          context;
	final BluetoothAdapter   bluetoothAdapter;
	private BluetoothSocket  socket        = null;
	private boolean debug = false;
	/**
	 * This map is static, so every manager instance shares it. Keys are MACs with the colons
	 * removed, e.g. "00:11:22:33:44:55" becomes "001122334455". Values are BG5Control objects.
	 * The scan timer, the readers and the caller's thread all use it, so it is a concurrent map.
	 */
	private static Map	connectedDevices = new ConcurrentHashMap();
    public	Subject_CommMsg msgSubject; 
  	/**
  	 * This is the standard Bluetooth Serial Port Profile UUID.
  	 */
  	private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public static ArrayList bluetoothList        = new ArrayList();
  
// ------------------------------------------------------------------------------------------------	
// timer variable	
	private Timer timer = new Timer();
	private TimerTask scanTask;
	
//	------------------------------------------------------------------------------------------------	
	public BGCommManager(Context ctx) {
		  context = ctx;
          bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
          initReceiver();
          msgSubject = new Subject_CommMsg();
	}
	  
// method for stop	
	public void stopTimer() {
		// A cancelled Timer ends its thread and refuses any later schedule call.
		// startBluetoothTimer catches that refusal, so no new scan task will run.
		scanTask.cancel();
		timer.cancel();
	}
  
// start periodic connection attempts to bonded BG5 devices
	public void startBluetoothTimer() {
		scanTask = new BGScanTask(this);
		try {
			// The first scan runs after 1 s, then every 12 s with a fixed delay. A blocking
			// connect inside a run pushes the next run back.
			timer.schedule(scanTask, 1000, 12000);
		} catch (IllegalStateException e1) {
			// timer already cancelled -- no need to handle exception
		} catch (IllegalArgumentException e) {

		}
	}
//-------------------------------------------------------------------------------------------------	

	boolean connectAllowed = true;
	private BroadcastReceiver receiver = new BGCommReceiver(this);


     /**
      * This is called from the constructor. stop() unregisters the same receiver.
      */
     public void initReceiver(){
	    IntentFilter iFilter = new IntentFilter();
	    iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
	    iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
	    iFilter.addAction(BluetoothDevice.ACTION_FOUND);
	    iFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
	    context.registerReceiver(receiver, iFilter);
      }
    

     
 	
   	/**
   	 * Returns false if the device is already in the map, if connect throws, or if identification
   	 * fails. Returns true only after the device is stored and observers are told. A socket left
   	 * by an earlier failed call is closed first; a stored control keeps its own. One call runs at
   	 * a time, as the scan timer and a found broadcast may both connect.
   	 */
   	public synchronized boolean ConnectBluetoothDevice(BluetoothDevice device) {
    		
   		if(isInMap(device.getAddress().replace(":", ""))) return false;
   		
		    try {
			      if (this.socket != null) {
			        this.socket.close();
			        this.socket = null;
			      }
			      socket = device.createRfcommSocketToServiceRecord(sppUuid);
			// Blocks until the link is up or an IOException is thrown.
			socket.connect();    
						
			} catch (ConcurrentModificationException e) {
			            return false;
			} catch (IOException e) {
			            return false;	
			}
			
		
		    if(socket==null) { 
				
				return false;
		   }
			
			commThread = new BluetoothReader(socket);
			// Attach before start, so a disconnect the reader reports straight away still reaches
			// msgDisconnect.
			commThread.disconnectSubject.attach(this);
			commThread.start();                          // start bluetooth Reader thread
		    bg5Control = new BG5Control(commThread);
		     
		
			// Only identified devices go into the map and are announced as connected.
			if( bg5Control.Identification() == true ) {	         // identify the device
		    	// add to connected device map 
	        	connectedDevices.put(socket.getRemoteDevice().getAddress().replace(":", ""), bg5Control); 	    		
	    		//	notify observers
	        	msgSubject.notifyObserverDeviceConnect(socket.getRemoteDevice().getAddress().replace(":", ""));
	        	// the stored control holds this socket now, so the next call must not close it
	        	socket = null;
				return true;
		    }
		     
		     // a device that failed identification has its reader, socket and timer closed
		     bg5Control.stop();
		     return false;
	}

 /**
  * Compares against the colon-free form of the address.
  */
 public boolean isInMap(String deviceAdd) {
	
	   for( Iterator it=connectedDevices.entrySet().iterator();it.hasNext();) {
		   Map.Entry tkey = (Map.Entry)it.next();
		   String tadd = (String)tkey.getKey();
		   
		   if(tadd.equals(deviceAdd)) 
			   {
			    return true;
			   }
	   }
	   return false; 
   }

 
 
 /**
  * Returns the shared static map itself, not a copy.
  */
 public static Map getBluetoothControlMap()  {
	  return  connectedDevices;
 }
 
 /**
  * Returns null when no control is stored for this colon-free address.
  */
 public static BG5Control getBG5Control(String deviceAdd) {
	   
	 for( Iterator it=connectedDevices.entrySet().iterator();it.hasNext();) {
		   Map.Entry tkey = (Map.Entry)it.next();
		   String tadd = (String)tkey.getKey();
		   
		   if(tadd.equals(deviceAdd)) 
		         return (BG5Control)tkey.getValue();
	   }
	   
	   return null; 
 }

	  
	/**
	 * Stops every stored control. The entries stay in the map.
	 */
	public synchronized void stop() {
			// stop all connected BG5 controls
	   
		   for( Iterator it=connectedDevices.entrySet().iterator();it.hasNext();) {
			    Map.Entry tkey = (Map.Entry)it.next();
			    BG5Control tbg5;
			    tbg5  = (BG5Control)tkey.getValue();
			    tbg5.stop();
		   }
		    
		   context.unregisterReceiver(receiver);
	      }

	@Override
	public void msgDisconnect(String deviceAdd) {
            
		Log.i(this.TAG, deviceAdd + "设备断开了");
		// An entry is removed only if present, so each stored device gives observers one
		// disconnect.
		if( isInMap(deviceAdd) ) 		{
			connectedDevices.remove(deviceAdd);
			msgSubject.notifyObserverDeviceDisconnect(deviceAdd);
		}
	 }
}
