/*
 * Lists the command kinds as enum constants, where each trailing number equals the constant's
 * ordinal, counting from zero in declaration order. Because Java assigns ordinals by position,
 * inserting, removing or reordering a constant shifts the ordinal of every constant after it.
 */
package ir.teldaren.obd.Command;

public enum  Commandtype
{
    /**
     * Ordinal 0, the first position; the sequence continues one per constant down to 46.
     */
    cmd_noCmd,
    cmd_InitCommunication,
    cmd_Param_2,
    cmd_Operation,
    cmd_Trouble,                //=4
    cmd_ClearTrouble,           //=5
    cmd_ConnectToDevice_ELM,    //=6
    cmd_ConnectToDevice_ASAN,   //=7
    cmd_CountTroubleCode_08,    //=8
    cmd_ReadChar_09,            //=9
    cmd_EndOperation_10,        //=10
    cmd_PramReplaceText_11,     //=11
    cmd_ReadHex_12,             //=12
    cmd_AllDecimal_13,            //=13
    cmd_GetValue_Configuration_14,//=14
    cmd_SetValue_Configuration_15,              //=15
    cmd_PendingTrouble_16,  	//=16
    cmd_GroupLoop_17,		//=17
    cmd_ReInit,                 //=18
    cmd_ReadFreezeFrame_19,     //=19
    cmd_Stop_Communication_20,     //=20
    cmd_SingleLoop_21,          //=21
    cmd_TextStr,                //=22
    cmd_wakeup,                         //=23

    /**
     * The blank line above does not affect ordinals; this constant is 24, right after the wakeup
     * constant's 23.
     */
    cmd_Trouble_No_OBD2_CAN,    //=24
    cmd_ReInit_Communication,   //=25
    cmd_Trouble_NoObd2,         //=26
    cmd_LoopUnlimited_27,       //=27
    cmd_SingleDecimal_28,         //=28
    /**
     * Ordinal 29, as its suffix says, even without a trailing comment.
     */
    cmd_MessageBox_29,
    cmd_Trouble_ReverseCode,    //=30
    cmd_Trouble_NoOby2_NoFaultCode,        //=31
    cmd_AvgParam,                       //=32
    cmd_ReadAlphabetWithIndex_33,   //=33
    cmd_LoopCmdToExit_34,        //=34
    cmd_inputBox_35,
    cmd_Opr_IgnoreResp_36,    //=36
    cmd_CloseSession_37,        //=37
    cmd_findFirstValidResultInGroup,    //=38
    cmd_Opr_RespIsImportant_39,     //=39
    cmd_MapTable,               //=40
    cmd_SplitValueToCommands,   //=41
    cmd_Condition_42,          //=42
    cmd_SubGroupInOperation,    //=43
    cmd_BatchCommand,           //=44
    cmd_runInExitTestOperation_45,//=45
    /**
     * The last constant has ordinal 46, so there are 47 constants.
     */
    cmd_runInEnterTestOperation_46, //=46
} ;
