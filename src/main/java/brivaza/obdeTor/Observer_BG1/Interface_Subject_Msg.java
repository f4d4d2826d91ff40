/*
 * Subject that passes message bytes or errors to Interface_Observer_Msg observers.
 */
package brivaza.obdeTor.Observer_BG1;

public interface Interface_Subject_Msg {

	void attach(Interface_Observer_Msg o);
	void detach(Interface_Observer_Msg o);

	void notifyObserverMsg(byte[] msg);
	void notifyObserverErr();

}
