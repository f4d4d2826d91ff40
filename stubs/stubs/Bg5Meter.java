/*
 * Stand-in for the BG5 blood-glucose meter, a Bluetooth device. It comes bonded to the phone's
 * adapter, and the RFCOMM socket that the SDK opens to it leads here: the meter reads the SDK's
 * B0 frames and answers with A0 frames, passes or fails the XXTEA handshake by its key, keeps
 * what the SDK stores on it, and sends meter events when a test or the example asks. The shadows
 * Device and Socket, listed in robolectric.properties, join it to Android's Bluetooth classes.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import brivaza.obdeTor.Bluetooth.Bg5Protocol;
import brivaza.obdeTor.account.AccountManager;

public class Bg5Meter {
	/** the key of a genuine meter, the one the SDK derives the session key with */
	public static final byte[] SDK_KEY = new byte[16];
	static final Map<String, Bg5Meter> meters = new ConcurrentHashMap<>();

	public final BluetoothDevice device;
	private final byte[] key;
	private final byte[] id = new byte[16];
	private byte[] session;
	private byte[] challenge;
	private int counter;
	private volatile Socket link;
	/** sockets the SDK asked for */
	public volatile int dials;
	/** the data of the last frame of each command the SDK sent, and the ACK frames */
	public final Map<Integer, byte[]> seen = new ConcurrentHashMap<>();
	public final List<byte[]> acks = Collections.synchronizedList(new ArrayList<byte[]>());
	/** what the SDK stores on the meter: the bottle id, the offline records (8 bytes each), the code frame */
	public byte[] bottleId = new byte[4];
	public final List<byte[]> offline = Collections.synchronizedList(new ArrayList<byte[]>());
	public byte[] codeFrame = new byte[126];

	private Bg5Meter(BluetoothDevice device, byte[] key) {
		this.device = device;
		this.key = key;
		new Random().nextBytes(id);
	}

	/** A meter bonded to the phone under this address and name. */
	public static Bg5Meter pair(String address, String name, byte[] key) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
		bonded.add(device);
		shadowOf(adapter).setBondedDevices(bonded);
		Bg5Meter meter = new Bg5Meter(device, key);
		meters.put(address, meter);
		return meter;
	}

	/** A meter event as the meter sends it: A2, the event code and three data bytes. */
	public void event(int code, int data6, int data7, int data8) {
		send(new byte[] { (byte) 0xA2, (byte) code, (byte) data6, (byte) data7, (byte) data8 });
	}

	/** The meter's end of the link goes down. */
	public void close() {
		if (link != null)
			link.close();
	}

	public boolean isClosed() {
		return link == null || link.closed;
	}

	private void send(byte[] payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = (byte) 0xA0;
		frame[1] = (byte) (payload.length + 2);
		frame[3] = (byte) counter++;
		System.arraycopy(payload, 0, frame, 4, payload.length);
		for (int i = 2; i < frame.length - 1; i++)
			frame[frame.length - 1] += frame[i];
		link.incoming.add(frame);
	}

	private static byte[] join(byte[]... parts) {
		ByteBuffer joined = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
		for (byte[] part : parts)
			joined.put(part);
		return joined.array();
	}

	/** One frame from the SDK: B0, length, 00 (A0 for an ACK), counter, A2, command, data, sum. */
	void receive(byte[] frame) {
		if (frame[2] == (byte) 0xA0) {
			acks.add(frame);
			return;
		}
		int command = frame[5] & 0xFF;
		byte[] data = Arrays.copyOfRange(frame, 6, frame.length - 1);
		seen.put(command, data);
		byte[] head = { (byte) 0xA2, (byte) command };
		switch (command) {
		case 0xFA:
			// the SDK's challenge comes reversed; the meter answers it encrypted under the session key
			session = AccountManager.xxteaProcess(Bg5Protocol.reverseBlock(id), key);
			challenge = new byte[16];
			new Random().nextBytes(challenge);
			byte[] answer = Bg5Protocol.reverseBlock(decrypt(Bg5Protocol.reverseBlock(data), session));
			send(join(head, id, answer, challenge));
			break;
		case 0xFC:
			boolean right = Arrays.equals(decrypt(Bg5Protocol.reverseBlock(data), session), Bg5Protocol.reverseBlock(challenge));
			send(new byte[] { (byte) 0xA2, (byte) (right ? 0xFD : 0xFE) });
			break;
		case 0x2E:
			send(join(head, bottleId));
			break;
		case 0x2D:
			bottleId = data;
			send(head);
			break;
		case 0x2F:
			bottleId = new byte[4];
			send(head);
			break;
		case 0x40:
			send(join(head, new byte[] { (byte) offline.size() }, join(offline.toArray(new byte[0][]))));
			break;
		case 0x43:
			offline.clear();
			send(head);
			break;
		case 0x25:
			codeFrame = data;
			send(head);
			break;
		case 0x46:
			send(join(head, Arrays.copyOf(codeFrame, 124)));
			break;
		default:
			// link hold 45, clock 21, mode 23 and data mode 31 are acknowledged
			send(head);
			break;
		}
	}

	/** The inverse of AccountManager.xxteaProcess. */
	static byte[] decrypt(byte[] data, byte[] key) {
		byte[] result = data.clone();
		IntBuffer v = ByteBuffer.wrap(result).asIntBuffer();
		IntBuffer k = ByteBuffer.wrap(key).asIntBuffer();
		int n = v.limit();
		int delta = 0x9E3779B9;
		int rounds = 6 + 52 / n;
		int sum = rounds * delta;
		int y = v.get(0);
		int z;
		do {
			int e = (sum >>> 2) & 3;
			for (int p = n - 1; p >= 0; p--) {
				z = v.get(p > 0 ? p - 1 : n - 1);
				y = v.get(p) - ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k.get((p & 3) ^ e) ^ z)));
				v.put(p, y);
			}
			sum -= delta;
		} while (--rounds > 0);
		return result;
	}

	/** BluetoothDevice.createRfcommSocketToServiceRecord gives a socket that leads to the meter. */
	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject
		private BluetoothDevice device;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
			BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
			ReflectionHelpers.setField(socket, "mDevice", device);
			Socket shadow = Shadow.extract(socket);
			shadow.meter = meters.get(device.getAddress());
			if (shadow.meter != null) {
				shadow.meter.dials++;
				shadow.meter.link = shadow;
			}
			return socket;
		}
	}

	/** An RFCOMM link to the meter: each read takes one whole frame; reads after close throw. */
	@Implements(BluetoothSocket.class)
	public static class Socket {
		Bg5Meter meter;
		volatile boolean closed;
		final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();

		@Implementation
		protected void connect() throws IOException {
			if (meter == null || closed)
				throw new IOException("no meter answers");
		}

		@Implementation
		protected void close() {
			closed = true;
			incoming.add(new byte[0]);
		}

		@Implementation
		protected InputStream getInputStream() {
			return new InputStream() {
				public int read(byte[] buffer, int offset, int length) throws IOException {
					try {
						byte[] frame = closed ? null : incoming.take();
						if (closed)
							throw new IOException("socket closed");
						System.arraycopy(frame, 0, buffer, offset, frame.length);
						return frame.length;
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}

				public int read() throws IOException {
					byte[] one = new byte[256];
					return read(one, 0, one.length) > 0 ? one[0] & 0xFF : -1;
				}
			};
		}

		@Implementation
		protected OutputStream getOutputStream() {
			return new OutputStream() {
				public void write(byte[] buffer, int offset, int length) throws IOException {
					if (closed)
						throw new IOException("socket closed");
					meter.receive(Arrays.copyOfRange(buffer, offset, offset + length));
				}

				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}
			};
		}
	}
}
