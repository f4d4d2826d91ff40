/*
 * Keeps a list of observers and relays each kind of incoming data block to all of them. Each
 * notifyObserverXX method passes its byte array unchanged to the observer method with the same
 * suffix (for example notifyObserver3A to msg3A), in attach order. Every notify pass walks a
 * snapshot taken by observers(), so a listener that attaches or detaches during delivery changes
 * only later passes. No method copies or checks the array, so every observer receives the same
 * instance.
 */
package brivaza.obdeTor.Observer_BG5;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_Initiative implements Interface_Subject_Initiative{

	//***************************************************************
	// VECTOR OF MY OBSERVERS
	private Vector observersVector = new Vector();

	//***************************************************************
	// RETURN ENUMERATION FROM OBSERVERS VECTOR
	public Enumeration observers() {
		
        // The copy is taken under the Vector's own lock, which gives each notify pass a consistent
        // list.
        return ((Vector) observersVector.clone()).elements();
        
    }

	//***********************************************************************
	//METHOD TO ATTACH A PARTICULAR OBSERVER
	@Override
	public void attach(Interface_Observer_Initiative observerMsg) {
		
		// No duplicate check, so attaching the same observer twice makes it receive each message
		// twice.
		observersVector.addElement(observerMsg);
		
	}

	//***********************************************************************
	//METHOD TO DE-ATTACH A PARTICULAR OBSERVER
	@Override
	public void detach(Interface_Observer_Initiative observerMsg) {
		
		// Only the first equal entry is removed; a missing observer is ignored.
		observersVector.removeElement(observerMsg);
	}

	@Override
	public void notifyObserver3A(byte[] data) {
		
		// The same data array reaches every observer, so a change one observer makes is seen by
		// the ones after it.
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg3A(data);
		
	}

	@Override
	public void notifyObserver39(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg39(data);
		
	}

	@Override
	public void notifyObserver33(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg33(data);
		
	}

	@Override
	public void notifyObserver34(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg34(data);
		
	}

	@Override
	public void notifyObserver36(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg36(data);
		
	}

	@Override
	public void notifyObserver35(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg35(data);
		
	}

	@Override
	public void notifyObserver2C(byte[] data) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Initiative) observersEnum.nextElement()).msg2C(data);
		
	}

}
