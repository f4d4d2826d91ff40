/*
 * Mutable holder pairing a status text with an integer code; they stay null and 0 until set.
 */
package brivaza.obdeTor.Bluetooth;

public final class StatusInfo {
	private String text;
	private int code;

	public final String getText() {
		return this.text;
	}

	public final int getCode() {
		return this.code;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setCode(int code) {
		this.code = code;
	}
}
