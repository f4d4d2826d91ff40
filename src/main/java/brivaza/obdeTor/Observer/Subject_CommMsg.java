/*
 * Passes connection and headset events from BGCommManager and its receiver to attached observers.
 * Events come from several places: a connect after identification, a disconnect reported by the
 * reader, and headset plug or unplug broadcasts. Device IDs are MACs with colons removed, such as
 * "001122334455".
 */
package brivaza.obdeTor.Observer;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_CommMsg implements Interface_Subject_CommMsg {

	    /**
	     * Same shape as in Subject_BG: Vector methods are synchronized and duplicates are kept.
	     */
	    private Vector  observersVector = new Vector(); 

	    
	    /**
	     * Callers iterate this copy, so observers may attach or detach during a notify without
	     * changing who gets the current event.
	     */
	    public Enumeration observers(){ 
	        return ((Vector) this.observersVector.clone()).elements(); 
	    } 
	 
	 
	    @Override
		public void attach(Interface_Observer_CoomMsg o) {
			   observersVector.add(o);
		}


		@Override
		public void detach(Interface_Observer_CoomMsg o) {
			  observersVector.remove(o);	
		}

		@Override
		public void notifyObserverDeviceConnect(String deviceID) {
	        // Runs on the thread that made the connection, which is either the scan timer thread
	        // or a thread started by the receiver.
	        Enumeration elemEnum = this.observers(); 
	        while(elemEnum.hasMoreElements()){ 
	            Interface_Observer_CoomMsg o = (Interface_Observer_CoomMsg) elemEnum.nextElement(); 
	            o.msgBluetoothDeviceConnect(deviceID);  
	        }
		}


		@Override
		public void notifyObserverDeviceDisconnect(String deviceID) {
	        Enumeration elemEnum = this.observers(); 
	        while(elemEnum.hasMoreElements()){ 
	            Interface_Observer_CoomMsg o = (Interface_Observer_CoomMsg) elemEnum.nextElement(); 
	            o.msgBluetoothDeviceDisconnect(deviceID); 
	        }
			
		}


		@Override
		public void notifyObserverHeadsetPlugIn() {
	        // Runs on the thread where the broadcast receiver gets the headset intent.
	        Enumeration elemEnum = this.observers(); 
	        while(elemEnum.hasMoreElements()){ 
	            Interface_Observer_CoomMsg  o = (Interface_Observer_CoomMsg ) elemEnum.nextElement(); 
	            o.msgHeadsetPluIn(); 
	        }
		}


		@Override
		public void notifyObserverHeadsetPullOut() {
	        Enumeration elemEnum = this.observers(); 
	        while(elemEnum.hasMoreElements()){ 
	            Interface_Observer_CoomMsg  o = (Interface_Observer_CoomMsg ) elemEnum.nextElement(); 
	            o.msgHeadsetPullOut(); 
	        }
			
		}

}
