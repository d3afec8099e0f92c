/*
 * Three plain constants; not_def comes first, so its ordinal is zero.
 */
package ir.teldaren.obd.enums;

public enum remoteType {
    not_def,
    remote_type_cn,
    terminal_type_cn;
}
