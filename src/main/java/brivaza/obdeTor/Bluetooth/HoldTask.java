/*
 * Calls linkHold on the control each time its timer fires.
 */
package brivaza.obdeTor.Bluetooth;

import java.util.TimerTask;

final class HoldTask extends TimerTask {
	private BG5Control control;

	HoldTask(BG5Control control) {
		this.control = control;
	}

	public final void run() {
		this.control.linkHold();
	}
}
