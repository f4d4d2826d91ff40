/*
 * Subject side of the BG observer pair: observers attach or detach, and each notify method passes
 * one event to them.
 */
package brivaza.obdeTor.Observer;

public interface Interface_Subject_BG {
	
	void attach(Interface_Observer_BG o);  
    void detach(Interface_Observer_BG o); 
    
    void notifyObserverUserStatus(int iStatus); 
    void notifyObserverErrorMsg(int iErrorMsg); 
    void notifyObserverStripIn(); 
    void notifyObserverGetBlood(); 
    void notifyObserverStripOut(); 
    void notifyObserverResult(int iResult); 
    void notifyObserverPowerOff(); 
    
}
