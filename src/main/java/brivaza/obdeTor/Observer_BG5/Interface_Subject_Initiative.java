/*
 * Declares attach and detach for Interface_Observer_Initiative listeners, and one notify method
 * per meter message type, each handing on that message's data bytes.
 */
package brivaza.obdeTor.Observer_BG5;

/**
 * attach/detach plus one notify method for each observer callback.
 */
public interface Interface_Subject_Initiative {

	void attach(Interface_Observer_Initiative o);
	void detach(Interface_Observer_Initiative o);

	void notifyObserver3A(byte[] data);
	void notifyObserver39(byte[] data);
	void notifyObserver33(byte[] data);
	void notifyObserver34(byte[] data);
	void notifyObserver36(byte[] data);
	void notifyObserver35(byte[] data);
	void notifyObserver2C(byte[] data);

}
