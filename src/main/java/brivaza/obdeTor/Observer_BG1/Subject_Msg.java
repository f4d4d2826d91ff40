/*
 * Keeps a list of message observers and fans each event out to all of them in attach order:
 * notifyObserverMsg passes the same byte array to every observer's msgByte, and notifyObserverErr
 * calls every observer's msgErr. Each notify pass walks a copy of the list, so attach or detach
 * during delivery only takes effect on the next pass.
 */
package brivaza.obdeTor.Observer_BG1;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_Msg implements Interface_Subject_Msg {

	//***************************************************************
	// VECTOR OF MY OBSERVERS
	private Vector observersVector = new Vector();

	//***************************************************************
	// RETURN ENUMERATION FROM OBSERVERS VECTOR
	public Enumeration observers() {
		
        // Cloning first lets observers attach or detach while an enumeration is in use without
        // disturbing it.
        return ((Vector) observersVector.clone()).elements();
        
    }

	//***********************************************************************
	//METHOD TO ATTACH A PARTICULAR OBSERVER
	@Override
	public void attach(Interface_Observer_Msg observerMsg) {
		
		observersVector.addElement(observerMsg);
		
	}

	//***********************************************************************
	//METHOD TO DE-ATTACH A PARTICULAR OBSERVER
	@Override
	public void detach(Interface_Observer_Msg observerMsg) {
		
		// removeElement drops only the first equal entry, so an observer attached twice needs two
		// detaches.
		observersVector.removeElement(observerMsg);
	}

	@Override
	public void notifyObserverMsg(byte[] msg) {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Msg) observersEnum.nextElement()).msgByte(msg);
 		
	}

	@Override
	public void notifyObserverErr() {
		
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Msg) observersEnum.nextElement()).msgErr();

	}

}
