/*
 * Computes a 32-bit CRC bit by bit. BitSet yields each byte least significant bit first, and the
 * register's top bit against each data bit decides the polynomial XOR. The result is then reversed
 * and inverted.
 */
package ir.teldaren.obd.utils.crc;

import java.util.BitSet;

public class crc32_Ethernet 
{
	public static int crc32_Ethernet(String data)
	{
		return crc32_Ethernet(data.getBytes());
	}
	
	public static int crc32_Ethernet(byte[] data)
	{
		BitSet bitSet = BitSet.valueOf(data);
		int crc32 = 0xFFFFFFFF;           // initial value
		int POLYNOMIAL = 0x04c11db7;   // polynomial
		for (int i = 0; i < data.length * 8; i++)
		{
			if (((crc32 >>> 31) & 1) != (bitSet.get(i) ?  1 : 0))
				crc32 = (crc32 << 1) ^ POLYNOMIAL;
			else
				crc32 = (crc32 << 1);
		}

		int reverseCrc32 = Integer.reverse(crc32); // result reverse 

		return ~reverseCrc32;
	} 
}
