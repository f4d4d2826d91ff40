/*
 * Subject for Bluetooth-device and headset events, sent to attached Interface_Observer_CoomMsg
 * observers.
 */
package brivaza.obdeTor.Observer;

public interface Interface_Subject_CommMsg {

	void attach(Interface_Observer_CoomMsg o);
	void detach(Interface_Observer_CoomMsg o);

	/**
	 * Each notify method pairs with one observer callback.
	 */
	void notifyObserverDeviceConnect(String deviceID);
	void notifyObserverDeviceDisconnect(String deviceID);
	void notifyObserverHeadsetPlugIn();
	void notifyObserverHeadsetPullOut();

}
