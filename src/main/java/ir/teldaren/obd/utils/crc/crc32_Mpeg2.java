/*
 * Computes a 32-bit CRC through a 256-entry table that the constructor fills, shifting most
 * significant bit first with no final XOR.
 */
package ir.teldaren.obd.utils.crc;

public class crc32_Mpeg2 
{
	 public int[] crctab = new int[256];

	 public crc32_Mpeg2(){
	        makeTable();
	    }

	 public long calc(byte[] bs, int offset, int length){    	
    	// Index 0..3 reads bytes 3,2,1,0 and index 4..7 reads 7,6,5,4; grouping follows the
    	// absolute index, not the offset.
    	final int[] skip = {3,1,-1,-3};
	    int crc = 0xFFFFFFFF;
	   
	    // bytes are read in reversed order within each 4-byte word
	    for(int index = offset; index < length + offset; ++index)
	    {
	        final int voff = skip[index % 4];
	        // crc >> 0x18 is a signed shift, so the & 0xFF drops copied sign bits before indexing.
	        crc = (crc << 8 ^ crctab[(crc >> 0x18 ^ (bs[index+voff])) & 0xFF]);	       
	    }	    
	    // unsigned: the 32 bits of crc, never widened to a negative long
	    return crc & 0xFFFFFFFFL;	   
	}

	public void makeTable(){
	    for(int i = 0; i < 0x100; ++i)
	    {		
	        // Reverse the byte, shift by the reflected polynomial 0xEDB88320, then reverse the 32
	        // bits: this gives the entry for 0x04C11DB7 shifted MSB first. & 0xFF undoes byte sign
	        // extension, e.g. for 0x80.
	        int n = reverseByte(i) & 0xFF;
	       
	        for(int b = 0; b < 8; ++b)
	        {
	            // All ones only when the low bit is set, so the polynomial is XORed in just then,
	            // without a branch.
	            int mask = (n & 0x01) > 0 ? 0xFFFFFFFF : 0x00000000;
	            n >>>= 0x01;
	            n ^= mask & 0xEDB88320;
	         
	        }
	        crctab[i] = reverseInt(n);
	       
	    }

	}

	static byte reverseByte(int b){
	    int reverse = 0x00;
	    int mask = 0x01;
	    for(int i = 0; i < 8; ++i)
	    {
	        reverse |= (b & mask) >>> i << (8 - 1 - i);
	        mask <<= 1;
	    }
	    return (byte)(reverse & 0xFF);
	}

	static int reverseInt(int i){
	    int reverse = 0x00000000;
	    int mask = 0x00000001;
	    for(int j = 0; j < 32; ++j)
	    {
	        reverse |= (i & mask) >>> j << (32 - 1 - j);
	        mask <<= 1;
	    }
	    return reverse;
	}   
}
