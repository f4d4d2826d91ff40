/*
 * Computes a 16-bit checksum over an int array that holds one byte value per element, feeding each
 * byte in low bit first.
 */
package brivaza.obdeTor.Comm;

/*
 calculate crc
 */
public final class Checksum {

    private int crc;
    private int[]data;
    private int[]crcBytes=new int[2];
    private int bitIndex;
    private int index;

    public Checksum(int[] data) {
    	this.data = data;
    }

    /**
     * Resets all working fields, so repeated calls on the same array give the same result. An
     * empty array returns 0xFFFF.
     */
    public final int compute() {
        crc = 0xFFFF;

        crcBytes[0] = crc&0xFF;
        crcBytes[1] = crc&0xFF;

        for(index=0;index<data.length;index++) {
            crcBytes[0] = crcBytes[0] ^ data[index];
            crc = crcBytes[0]+(crcBytes[1]<<8);

            for(bitIndex=0; bitIndex < 8; ++bitIndex) {
                if((crc&1)==1) crc = (crc>>1)^0x1021;
                else crc>>=1;
            }
            crcBytes[0]=(crc)&0xFF;
            crcBytes[1]=(crc>>8)&0xFF;
        }

        return crc;
    }
}
