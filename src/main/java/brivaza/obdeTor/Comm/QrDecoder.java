package brivaza.obdeTor.Comm;

/**
 * Reads the hex text of a strip-bottle QR code into its bytes, two uppercase digits a byte, as
 * BG5Control.generateBottleID reads it. A strip-bottle code gives 30 bytes.
 */
public final class QrDecoder {

	/**
	 * Returns null when the text is not hex: an odd length or a digit outside 0-9, A-F.
	 */
	public static byte[] decode(String code) {
		if (code == null || code.length() % 2 != 0)
			return null;
		byte[] bytes = new byte[code.length() / 2];
		for (int i = 0; i < code.length(); i++) {
			int digit = "0123456789ABCDEF".indexOf(code.charAt(i));
			if (digit < 0)
				return null;
			bytes[i / 2] |= (i % 2 == 0) ? digit << 4 : digit;
		}
		return bytes;
	}
}
