/*
 * Builds the 126-byte parameter frame for the device and runs the byte-level exchange over a
 * BluetoothReader. buildFrame decodes a hex parameter string, copies or scales its fields, inserts
 * fixed preset blocks and appends a checksum; sendFrame then prefixes two command bytes and passes
 * the result to transmit. transmit wraps a command with a header, sequence counter and additive
 * checksum, writes it, and polls the reader's shared readBuffer and bytesRead for a reply, which
 * it validates into response. The static helpers unpack payloads and compare or reorder 16-byte
 * blocks.
 */
package brivaza.obdeTor.Bluetooth;

import android.os.SystemClock;

import brivaza.obdeTor.Comm.Checksum;

public final class Bg5Protocol {
	private String logTag = "BGBluetoothComm";
	/**
	 * Holds the last frame built; sendFrame reads it, so buildFrame must run first.
	 */
	private byte[] frame;
	private boolean active = false;
	public BluetoothReader connection;
	private int responseLength = 0;
	
	/**
	 * Hex blocks copied verbatim: entry 1 fills frame bytes 13-29, entry 2 fills 34-105 and entry
	 * 3 gives byte 116.
	 */
	private String[] presets = {
			"01", // 1 Byte
			"030168003C003C01F4025814015E3200A0", // 17 Byte
			"032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D039903981027383D4E6F", // 72 Byte
			"03", // 1 Byte
			"0001" // 2 Byte
	};
	/**
	 * Static, so every instance shares one sequence number; only its low byte reaches the wire.
	 */
	public static int sentCount = 0; // frame sent counter
	public byte[] response = null;

	public Bg5Protocol(BG5Control control) {
		// Shares the control's connected reader, whose readBuffer and bytesRead are written by
		// that reader's own thread.
		connection = control.getmConnectedThread();
	}

	private byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		char[] encodedChars = hex.toCharArray();
		for (int i = 0; i < bytes.length; i++) {
			// Each output byte joins two hex digits, high nibble first: "3C" gives 3 << 4 | 12 =
			// 0x3C. Only uppercase digits are recognised.
			bytes[i] = (byte) ((hexCharToBin(encodedChars[(i << 1)]) << 4) | hexCharToBin(encodedChars[(i << 1) + 1]));
		}
		return bytes;
	}

	private static byte hexCharToBin(char digit) {
		// The digit's value 0-15 is its position in the uppercase table.
		return (byte) "0123456789ABCDEF".indexOf(digit);
	}

	/*
	 * build the 126 byte frame from the hex parameter string and the presets
	 */
	public final byte[] buildFrame(String fixed_parameter) {
		// The parameter string must decode to at least 26 bytes (52 hex digits), since indices up
		// to 25 are read.
		this.frame = new byte[126];

		byte[] bytes = this.hexToBytes(fixed_parameter);

		this.frame[0] = bytes[0];
		this.frame[1] = bytes[1];
		this.frame[2] = bytes[2];
		this.frame[3] = bytes[3];
		this.frame[4] = bytes[4];
		this.frame[5] = bytes[5];

		this.frame[6] = 0x01;

		// A raw byte v is scaled by 0.1 * 1000 / 20 = 5 and stored as two big-endian bytes: v =
		// 200 gives 1000, written as 0x03 0xE8.
		int intbuffer = (int) ((bytes[0 + 6] & 0xff) * 0.1 * 1000 / 20f);
		this.frame[7] = (byte) ((intbuffer >> 8) & 0xff);
		this.frame[8] = (byte) (intbuffer & 0xff);

		intbuffer = (int) ((bytes[1 + 6] & 0xff) * 0.1 * 1000 / 20f);
		this.frame[9] = (byte) ((intbuffer >> 8) & 0xff);
		this.frame[10] = (byte) (intbuffer & 0xff);

		intbuffer = (int) ((bytes[2 + 6] & 0xff) * 0.1 * 1000 / 20f);
		this.frame[11] = (byte) ((intbuffer >> 8) & 0xff);
		this.frame[12] = (byte) (intbuffer & 0xff);

		byte[] b = this.hexToBytes(this.presets[1]);
		for (int i = 0 + 13; i < 17 + 13; i++) {
			this.frame[i] = b[i - 13];
		}

		intbuffer = (int) ((bytes[3 + 6] & 0xff) * 0.1 * 1000 / 20f);
		this.frame[30] = (byte) ((intbuffer >> 8) & 0xff);
		this.frame[31] = (byte) (intbuffer & 0xff);

		this.frame[32] = bytes[4 + 6];
		this.frame[33] = bytes[5 + 6];

		b = this.hexToBytes(this.presets[2]);
		for (int ii = 0 + 34; ii < 72 + 34; ii++) {
			this.frame[ii] = b[ii - 34];
		}

		// Parameter bytes 12 to 21 are copied unchanged to frame bytes 106-115.
		this.frame[106] = bytes[6 + 6];
		this.frame[107] = bytes[7 + 6];
		this.frame[108] = bytes[8 + 6];

		this.frame[109] = bytes[9 + 6];
		this.frame[110] = bytes[10 + 6];
		this.frame[111] = bytes[11 + 6];
		this.frame[112] = bytes[12 + 6];

		this.frame[113] = bytes[13 + 6];
		this.frame[114] = bytes[14 + 6];
		this.frame[115] = bytes[15 + 6];

		b = this.hexToBytes(this.presets[3]);
		this.frame[116] = b[0]; // 0x03

		this.frame[117] = bytes[16 + 6];
		this.frame[118] = bytes[17 + 6];

		// Repacks the 16 bits of parameter bytes 24 and 25 into three bytes: the top 7 bits, then
		// 4 bits, then the low 5 bits. For 0x8A 0x25 this gives 0x45, 0x01, 0x05.
		int byte1 = (bytes[18 + 6] & 0xfe) >> 1;
		int byte2 = ((bytes[18 + 6] & 0x01) << 3) + ((bytes[19 + 6] & 0xe0) >> 5);
		int byte3 = (bytes[19 + 6] & 0x1f);
		this.frame[119] = (byte) byte1;
		this.frame[120] = (byte) byte2;
		this.frame[121] = (byte) byte3;

		/*
		 * checksum over the first 122 bytes of the frame
		 */
		Checksum checksum = new Checksum( toUnsignedArray( this.frame , 122 ) );
		// The checksum covers the unsigned values of frame bytes 0-121; its result is stored
		// big-endian in bytes 122 and 123.
		intbuffer = checksum.compute();
		this.frame[122] = (byte) ((intbuffer >> 8) & 0xff);
		this.frame[123] = (byte) (intbuffer & 0xff);
		
		this.frame[124] = 0x00;
		this.frame[125] = 0x01;

		return this.frame;
	}
	
	public final boolean sendFrame() {
		// The two leading command bytes 0xA2 0x25 make a 128-byte command before transmit adds its
		// own wrapping.
		byte[] command = new byte[this.frame.length + 2];
		command[0] = (byte)0xA2;
		command[1] = (byte)0x25;
		for( int i = 2 ; i < (this.frame.length + 2) ; i++ ) {
			command[i] = this.frame[i-2];
		}
		this.transmit(command);
		// transmit has already waited for a reply; this extra 100 ms pause comes before the buffer
		// check.
		SystemClock.sleep(100);
		boolean success = true;
		if((this.connection.readBuffer.length == 0) || (this.connection.readBuffer == null)) {
			success = false;
		}
		return success;
	}

	/**
	 * wrap and send a command, then wait for the reply
	 */
	public final void transmit(byte[] command) {
		// Up to three attempts. A retry happens only when no bytes arrive within the polling
		// window, because any reply, valid or not, clears waiting.
		int retry = 3;
		
		// An empty command sends nothing and leaves sentCount unchanged.
		if(command.length == 0) return; 
		
		boolean waiting = true;
		while((retry--) != 0 && waiting) {
			byte[] wrap = new byte[command.length + 5];
			wrap[0] = (byte) 0xB0;
			// The length counts the command plus two bytes; a 128-byte command gives 130, sent as
			// 0x82.
			wrap[1] = ((byte) (command.length + 2));
			wrap[2] = 0;
			wrap[3] = (byte) Bg5Protocol.sentCount;

			// fill data fields
			int crc = wrap[2] + wrap[3];
			// The checksum is the sum of bytes from index 2 through the last data byte, keeping
			// only its low byte.
			for (int i = 0; i < command.length; i++) {
				// data starts after the 4 header bytes
				wrap[i + 4] = command[i];
				crc += wrap[i + 4];
			}

			// append checksum
			wrap[(command.length) + 4] = (byte) crc;
			// The shared count is cleared before writing, so a count left from an earlier reply is
			// not taken as the answer.
			connection.bytesRead = 0;
			connection.write(wrap);

			this.responseLength = 0;
			// Polls up to 500 times with 1 ms sleeps, roughly half a second per attempt.
			int counter = 500;
			while (counter-- > 0) {
				this.responseLength = connection.bytesRead;
				if (this.responseLength == 0) {
					SystemClock.sleep(1);
					continue;
				}
				// an acknowledgement frame ends the wait and leaves the response as it is
				boolean isAck = (connection.readBuffer[0] == (byte) 0xA0)
						&& (connection.readBuffer[2] == (byte) 0xA0)
						&& (connection.readBuffer[4] == (byte) 0xA2);
				if (isAck) {
					this.responseLength = 0;
				} else {
					byte[] buffer = connection.readBuffer;
					int dataLength = this.responseLength;
					// A reply is kept only if it starts with 0xA0, its length byte plus 3 equals
					// the bytes read, it has at least 5 bytes, and its final byte matches the sum
					// of bytes 2 through the last data byte. Example: 7 bytes read with length
					// byte 4 yields a 2-byte response from indices 4 and 5.
					if (buffer[0] != (byte) 0xA0) {
						this.response = null;
					} else if ((buffer[1] + 3) != dataLength) {
						this.response = null;
					} else if (dataLength < 5 || dataLength > buffer.length) {
						this.response = null;
					} else {
						this.response = new byte[dataLength - 5];
						byte check = (byte) (buffer[2] + buffer[3]);
						for (int i = 0; i < (dataLength - 5); i++) {
							this.response[i] = buffer[i + 4];
							check += this.response[i] & 0xFF;
						}
						// Final Checksum
						if (check != buffer[dataLength - 1]) {
							this.response = null;
						}
					}
				}
				waiting = false;
				break;
			}
		}
		// The sequence advances by 2 once per call, whatever the number of retries or the outcome.
		Bg5Protocol.sentCount += 2;
	}

	/**
	 * copy the payload that starts at index 4 of a received frame,
	 * null when the length byte is 0
	 */
	public static final byte[] extractPayload( byte[] buffer ) {
		// get payload length
		int length = buffer[ 1 ] & 0xFF;
		// The length byte counts 2 bytes beyond the payload, so length 5 yields 3 bytes from
		// indices 4-6. Lengths below 2, or ones that would read past the buffer, also return null.
		if ( length == 0 ) return null;
		if ( length < 2 || ( length + 2 ) > buffer.length ) return null;
			
		byte[] parsed = new byte[ length - 2 ];
		for ( int i = 4 ; i < ( length + 2 ) ; i++ ) {
			parsed[ i - 4 ] = buffer[ i ];
		}
		
		return parsed;
	}
	
	/**
	 * reverse the byte order inside each of the four 4 byte words of a 16 byte block
	 */
	public static final byte[] reverseBlock(byte[] input) {
		// Each word is reversed in place: input bytes 00 01 02 03 become 03 02 01 00. Input needs
		// at least 16 bytes.
		byte[] byteArray = new byte[16];
		for (int i = 0; i < 4; i++) {
			byteArray[i] = input[3 - i];
			byteArray[i + 4] = input[7 - i];
			byteArray[i + 8] = input[11 - i];
			byteArray[i + 12] = input[15 - i];
		}
		return byteArray;
	}
	
	public static boolean matches16(byte[] left, byte[] right, int limit)
	{
	  // Compares exactly the first 16 bytes of each array, so both need at least 16.
	  for (int i = 0; i < 16; ++i) {
	    if (left[i] != right[i]) return false;
	  }
	  return true;
	}

	private static int[] toUnsignedArray(byte[] input, int len) {
		// Converts the first 122 bytes, the span the checksum covers; negative bytes get 256
		// added, so 0xE8 (-24) becomes 232.
		int byteArray[] = new int[122];
		for (int i = 0; i < 122; i++) {
			byteArray[i] = input[i];
			if (byteArray[i] < 0) {
				byteArray[i] = 256 + byteArray[i];
			}
		}
		return byteArray;
	}
}
