package brivaza.obdeTor.Observer_BG5;

/**
 * Callbacks from Subject_Initiative, one for each meter message type.
 */
public interface Interface_Observer_Initiative {

	void msg3A(byte[] data);
	void msg39(byte[] data);
	void msg33(byte[] data);
	void msg34(byte[] data);
	void msg36(byte[] data);
	void msg35(byte[] data);
	void msg2C(byte[] data);

}
