/*
 * Callbacks that Subject_BG delivers to each attached observer, one per device event.
 */
package brivaza.obdeTor.Observer;

public interface Interface_Observer_BG {
	   
    void msgUserStatus(int iStatus);
    void msgBGError(int iMgsId);
    void msgBGStripIn();
    void msgBGGetBlood();
    void msgBGStripOut();
    void msgBGResult(int iResult);
    void msgBGPowerOff();

}
