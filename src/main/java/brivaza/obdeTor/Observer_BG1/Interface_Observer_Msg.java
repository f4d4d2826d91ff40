package brivaza.obdeTor.Observer_BG1;

/**
 * Callbacks from Subject_Msg, one for each notify method.
 */
public interface Interface_Observer_Msg {

	void msgByte(byte[] msg);
	void msgErr();

}
