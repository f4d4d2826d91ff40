package brivaza.obdeTor.Observer_BG5;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_Disconnect implements Interface_Subject_Disconnect {

	//***************************************************************
	// VECTOR OF MY OBSERVERS
	private Vector observersVector = new Vector();

	//***************************************************************
	// RETURN ENUMERATION FROM OBSERVERS VECTOR
	public Enumeration observers() {
		
        // A copy is enumerated so a callback that detaches itself doesn't make the loop skip the
        // next observer.
        return ((Vector) observersVector.clone()).elements();
        
    }

	//***********************************************************************
	//METHOD TO ATTACH A PARTICULAR OBSERVER
	@Override
	public void attach(Interface_Observer_Disconnect observerMsg) {
		
		// Attaching twice means two calls per disconnect, and detach removes only one entry.
		observersVector.addElement(observerMsg);
		
	}

	//***********************************************************************
	//METHOD TO DE-ATTACH A PARTICULAR OBSERVER
	@Override
	public void detach(Interface_Observer_Disconnect observerMsg) {
		
		observersVector.removeElement(observerMsg);
	}

	@Override
	public void notifyObserverDeviceDisconnect(String deviceAdd) {
		
		// Observers are called in attach order, each with the same deviceAdd string.
		Enumeration observersEnum = observers();
        while (observersEnum.hasMoreElements())	((Interface_Observer_Disconnect) observersEnum.nextElement()).msgDisconnect(deviceAdd);
 		
	}

}
