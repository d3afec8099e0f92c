/*
 * Lists menu kinds as enum constants whose ordinals follow declaration order from zero, so
 * reordering shifts every later ordinal.
 */
package ir.teldaren.obd.Command;

public enum Menutype
{
    menu_0,
    menu_Init_1,
    menu_menu_2,
    /**
     * Constants without a numeric suffix still take an ordinal; this one is 3.
     */
    menu_frm_trouble,
    menu_frm_param,
    menu_from_live_data,
    menu_frm_GeneralInfo,
    menu_frm_troubleHistory,    //7
    menu_frm_testOperation,
    menu_frm_ValidateParamInTest,
    menu_frm_live_with_init_1load,   //10
    menu_frm_Config,
    menu_frm_flashEcu,      //12
    menu_frm_TripLog_13,
    menu_EcuSearch,
    menu_param_filter_value,
    menu_HealthCheck,
    menu_search_health_both,

    menu_add_allTo_HCheck,
    menu_read_Dump,
    menu_Download,
    menu_findValueInGroup_21,
    menu_MapSearch_22,
    /**
     * The last constant has ordinal 23, matching its suffix.
     */
    menu_ShowWaring_23,
}
