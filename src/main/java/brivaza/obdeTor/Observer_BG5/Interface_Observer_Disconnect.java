/*
 * Receives the address of a device whose link has dropped.
 */
package brivaza.obdeTor.Observer_BG5;

/**
 * Callback from Subject_Disconnect.
 */
public interface Interface_Observer_Disconnect {

	void msgDisconnect(String deviceAdd);

}
