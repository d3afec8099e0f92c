package ir.teldaren.obd.utils.crc;

public class AlgoParams {	 
        /// Width of the algorithm in bits
	    public int HashSize;
	    
		/// Name of the algorithm, e.g. "CRC-32"
		public String Name;

	    /// Expected check value
	    public long Check;

	    /// Initial register value
	    public long Init;

	    /// Generator polynomial
	    public long Poly;

	    /// Whether the input bytes are bit-reflected
	    public boolean RefIn;

	    /// Whether the final value is bit-reflected
	    public boolean RefOut;

	    /// Final xor value
	    public long XorOut;

	   /**
	    * Holds the parameters of one CRC variant; the constructor only copies them, so width,
	    * polynomial and init values are taken as given with no range check.
	    */
	   public AlgoParams(String name, int hashSize, long poly, long init,
				boolean refIn, boolean refOut, long xorOut, long check) {
		 			
		super();
		Name = name;
		Check = check;
		Init = init;
		Poly = poly;
		RefIn = refIn;
		RefOut = refOut;
		XorOut = xorOut;
		HashSize = hashSize;
	}
}
