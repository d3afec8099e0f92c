package ir.teldaren.obd.utils.crc;

public class CrcHelper {
	/** Reverse the SignBits least-significant bits of x, 
	* giving result 'r'. The higher order bits of r will be 0.
	*/
	static long ReverseBits(long x, int SignBits) {
		long r = 0;
		for (int i = SignBits - 1; i >= 0; i--) {
			r |= (x & 1) << i;
			x >>= 1;
		}
		return r;
	}
}
