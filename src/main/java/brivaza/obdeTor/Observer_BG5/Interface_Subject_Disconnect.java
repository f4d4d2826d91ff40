package brivaza.obdeTor.Observer_BG5;

/**
 * attach/detach plus the notify method for the observer callback.
 */
public interface Interface_Subject_Disconnect {

	void attach(Interface_Observer_Disconnect o);
	void detach(Interface_Observer_Disconnect o);

	void notifyObserverDeviceDisconnect(String deviceAdd);

}
