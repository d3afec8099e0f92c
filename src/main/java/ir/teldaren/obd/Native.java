/*
 * Loads the "native-lib" library once and exposes two native string methods.
 */
package ir.teldaren.obd;

public class Native {
    static {
        System.loadLibrary("native-lib");
    }
    public static native  String EnCrypto(String str,String key) ;
    public static native  String DeCrypto(String str,String key) ;
}
