/*
 * Immutable count and sum pair; its constructor and getters are package-private, so only this
 * package uses it.
 */
package ir.teldaren.obd.Command;

public class avg {
    private double countValue;
    private double sumValue;

    avg(double countValue, double sumValue) {
        this.countValue = countValue;
        this.sumValue = sumValue;
    }

    double getCountValue() {
        return countValue;
    }

    double getSumValue() {
        return sumValue;
    }
}
