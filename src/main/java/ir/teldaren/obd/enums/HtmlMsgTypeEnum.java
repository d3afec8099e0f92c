/*
 * Four message kinds that carry no data; only their names and order tell them apart.
 */
package ir.teldaren.obd.enums;

public enum HtmlMsgTypeEnum {
    bt_error,
    clear_fail,
    init_p_file,
    wifi_error
}
