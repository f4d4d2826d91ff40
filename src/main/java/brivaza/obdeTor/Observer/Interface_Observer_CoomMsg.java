package brivaza.obdeTor.Observer;

/**
 * Callbacks from Subject_CommMsg, one for each notify method.
 */
public interface Interface_Observer_CoomMsg {

	void msgBluetoothDeviceConnect(String deviceID);
	void msgBluetoothDeviceDisconnect(String deviceID);
	void msgHeadsetPluIn();
	void msgHeadsetPullOut();

}
