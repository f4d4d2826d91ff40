/*
 * Owns one Bluetooth socket. Its run loop reads into a shared 256-byte buffer, publishes the byte
 * count, and routes frames that arrive unasked to observer subjects by a command byte, while write
 * sends bytes from callers' threads. Bg5Protocol polls readBuffer and bytesRead directly, so those
 * fields are shared between threads. A read IOException reports the device address to the
 * disconnect subject and ends the loop.
 */
package brivaza.obdeTor.Bluetooth;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import brivaza.obdeTor.Observer_BG5.Subject_Disconnect;
import brivaza.obdeTor.Observer_BG5.Subject_Initiative;

public final class BluetoothReader extends Thread {
	/**
	 * Reused for every read, so each read overwrites the previous contents that pollers see.
	 */
	public byte[] readBuffer = new byte[256];
	/**
	 * Updated after each read; Bg5Protocol sets it to 0 before writing and waits for it to become
	 * nonzero.
	 */
	public int bytesRead;
	public Subject_Disconnect disconnectSubject;
	public Subject_Initiative initiativeSubject;
	public final BluetoothSocket socket;
	private final OutputStream output;
	private final InputStream input;

	public BluetoothReader(BluetoothSocket socket) {
		this.socket = socket;
		InputStream inputStream = null;
		OutputStream outputStream = null;

	    // If a stream cannot be obtained it stays null and the error is only printed.
	    try{
			inputStream = this.socket.getInputStream();
			outputStream = this.socket.getOutputStream();
	    }catch (IOException e) {
			e.printStackTrace();
		}

	    input = inputStream;
		output = outputStream;

		disconnectSubject = new Subject_Disconnect();
		initiativeSubject = new Subject_Initiative();
	}

	public void run() {
		while(true){
			try {
				bytesRead = input.read(readBuffer);

				// Copies exactly the bytes read, so the dispatch below never sees leftovers from
				// an earlier, longer read.
				byte[] catchedBytes = new byte[bytesRead];
				for (int i = 0; i < bytesRead; i++) {
					catchedBytes[i] = readBuffer[i];
				}

				// Only frames longer than 5 bytes with 0x07 at index 1 are dispatched, chosen by
				// the byte at index 5; other values there are ignored.
				if (catchedBytes.length > 5 && catchedBytes[1] == 0x07) {
					switch (catchedBytes[5]) {
					case 0x33:
						initiativeSubject.notifyObserver33(catchedBytes);
						break;
					case 0x34:
						initiativeSubject.notifyObserver34(catchedBytes);
						break;
					case 0x35:
						initiativeSubject.notifyObserver35(catchedBytes);
						break;
					case 0x2c:
						initiativeSubject.notifyObserver2C(catchedBytes);
						break;
					case 0x36:
						initiativeSubject.notifyObserver36(catchedBytes);
						break;
					case 0x39:
						initiativeSubject.notifyObserver39(catchedBytes);
						break;
					case 0x3a:
						initiativeSubject.notifyObserver3A(catchedBytes);
						break;
					default:
						break;
					}
				}
			} catch (IOException e) {
				// The remote address is reported with its colons removed, and the loop then ends,
				// which ends the thread.
				disconnectSubject.notifyObserverDeviceDisconnect(socket.getRemoteDevice().getAddress().replace(":", ""));
				break;
			}
		}
	}
	
	/**
	 * Write errors are swallowed, so to callers a failed send looks like a send that got no reply.
	 */
	public void write(byte[] buffer) {
		try {
			output.write(buffer, 0, buffer.length);
			output.flush();
		} catch (IOException e) {
		}
	}
	
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
