/*
 * Holder class whose only member is the nested setting enum of six constants.
 */
package ir.teldaren.obd.enums;

public class enums {


    public enum setting {
        NoData,
        Contact,
        ContactPhone,
        bcReg,
        dCounter,
        dPCounter;
    }

}
