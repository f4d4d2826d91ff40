/*
 * Keeps a list of BG observers and passes each event to them by calling the matching callback on
 * every observer attached when the notify began. Each notify method uses the same pattern: take a
 * snapshot, then call each entry in attach order on the caller's thread.
 */
package brivaza.obdeTor.Observer;

import java.util.Enumeration;
import java.util.Vector;

public class Subject_BG implements Interface_Subject_BG {
	   
    /**
     * Vector methods are synchronized. Duplicates are kept, so an observer attached twice gets
     * each event twice.
     */
    private Vector  observersVector = new Vector(); 

    
    /**
     * The clone is a snapshot, so attach or detach during a notify affects only later events. With
     * A and B attached, if A detaches itself inside its callback, B still gets the current event.
     */
    public Enumeration observers(){ 
        return ((Vector) this.observersVector.clone()).elements(); 
    } 
 
 
    @Override
	public void attach(Interface_Observer_BG o) {
		   observersVector.add(o);
	}


	@Override
	public void detach(Interface_Observer_BG o) {
		  // Removes only the first matching entry, so a twice-attached observer needs two detach
		  // calls.
		  observersVector.remove(o);	
	}
 
    
	@Override
	public void notifyObserverErrorMsg(int iErrorMsg) {

        // An exception thrown by one observer ends the loop, so observers after it miss this
        // event.
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGError(iErrorMsg); 
        }
	}

	@Override
	public void notifyObserverStripIn() {

        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGStripIn(); 
        }
	}


	@Override
	public void notifyObserverGetBlood() {
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGGetBlood(); 
        }
	}

	@Override
	public void notifyObserverStripOut() {
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGStripOut(); 
        }
	}

	@Override
	public void notifyObserverPowerOff() {
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGPowerOff(); 
        }	
	}

	@Override
	public void notifyObserverResult(int iResult) {
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgBGResult(iResult); 
        }
	}

	@Override
	public void notifyObserverUserStatus(int iStatus) {
        Enumeration elemEnum = this.observers(); 
        while(elemEnum.hasMoreElements()){ 
            Interface_Observer_BG o = (Interface_Observer_BG) elemEnum.nextElement(); 
            o.msgUserStatus(iStatus); 
        }
		
	}
}
