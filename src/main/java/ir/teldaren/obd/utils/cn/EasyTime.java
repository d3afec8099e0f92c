package ir.teldaren.obd.utils.cn;

/**
 * Sleeps that an interrupt ends early without an exception.
 */
public class EasyTime {

    public static void safeSleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
