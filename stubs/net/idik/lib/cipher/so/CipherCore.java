/*
 * Stand-in for the cipher library's runtime (net.idik.lib.cipher.so.CipherCore), which is not served.
 * It decodes nothing: each lookup key of CipherClient gets a value from this table, chosen for this
 * machine's stand-ins. A table name is the one that the code writes in plain SQL beside the accessor,
 * else the accessor's own name; a URL points at the vendor server stand-in on loopback (system
 * property obd.server, default http://127.0.0.1:18480/m_service/); a device command is a token that the adapter
 * stand-in recognises through the same accessor; a key is a fresh random hex string for this process.
 */
package net.idik.lib.cipher.so;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class CipherCore {
    private static final Map<String, String> T = new HashMap<>();
    /** DomainSarviceURL's key: read again on each lookup, so that a run may set obd.server late. */
    private static final String SERVER_KEY = "518ccfbcd6e89716c2b194042820e3de";

    private CipherCore() {
    }

    private static String server() {
        return System.getProperty("obd.server", "http://127.0.0.1:18480/m_service/");
    }

    private static String randomHex(int len) {
        SecureRandom r = new SecureRandom();
        StringBuilder b = new StringBuilder();
        while (b.length() < len) b.append(Integer.toHexString(r.nextInt(16)));
        return b.toString();
    }

    static {
        T.put("468baf0971da68b9595cf0cb44650b0d", "ASANWFI_BI"); // ASANWFI_BI
        T.put("80fb7d8195f1ccc1079f01bbae590514", "ASANWFI_CAN_C"); // ASANWFI_CAN_C
        T.put("9c9396ecbee63b819bbe3eb3227d7060", "ASANWFI_CAN_CC"); // ASANWFI_CAN_CC
        T.put("525737e70ec366ac3fe8985bf6002355", "ASANWFI_CAN_CF"); // ASANWFI_CAN_CF
        T.put("3f1144b07efef4c0a11ef3d4af48e2bb", "ASANWFI_CAN_EX"); // ASANWFI_CAN_EX
        T.put("56b7b271cc0f9989951e954efc264965", "ASANWFI_CAN_SOR"); // ASANWFI_CAN_SOR
        T.put("04fe5ba6483aad61d93253ad5f4521b6", "ASANWFI_CAN_TAR"); // ASANWFI_CAN_TAR
        T.put("ef597fbe0e10d3349a72193f1d5ae94d", "ASANWFI_KL_BR"); // ASANWFI_KL_BR
        T.put("d903741ea625193b0ff299c75d30690e", "ASANWFI_KL_H"); // ASANWFI_KL_H
        T.put("3b332a7e766afc795ae83e690c12305f", "ASANWFI_KL_IH"); // ASANWFI_KL_IH
        T.put("857658643615cb4c620ff2140478de2d", "ASANWFI_OK"); // ASANWFI_OK
        T.put("ea88b4a8d5236312331b81dd37550b56", "ASANWFI_PIN"); // ASANWFI_PIN
        T.put("08292e96f572c7364e74c7be5daca507", "ASANWFI_PORT"); // ASANWFI_PORT
        T.put("84643bfcef753433f6a57038fed7a218", "ASANWFI_RESET"); // ASANWFI_RESET
        T.put("8f69f3686846ccb836551b78d3a62be9", "ASANWFI_RSP_DEVICE"); // ASANWFI_RSP_DEVICE
        T.put("90107d217cc29a24d4d665802e289105", "ASANWFI_RSP_NOProtoclSet"); // ASANWFI_RSP_NOProtoclSet
        T.put("e40a557981dfdb4864618773fe9bd656", "ASANWFI_RSP_TIMOUT"); // ASANWFI_RSP_TIMOUT
        T.put("3ec1dffd1563295eef378a334820f858", "ASANWFI_SW"); // ASANWFI_SW
        T.put("5116604e6fe0ae33e00b4da04259d097", "ASANWFI_TIM"); // ASANWFI_TIM
        T.put("690fb92fee02166e77cd638325ccb07d", "ASANWFI_WC"); // ASANWFI_WC
        T.put("e997c14e55038b4a6985b29961b35a26", "ASANWFI_WD"); // ASANWFI_WD
        T.put("a80fcb2abacfcf61a79c71cee242d98f", "ASAN_41"); // ASAN_41
        T.put("5303e8ae96cfb9a7bf911d23106a0ccb", "ASAN_48"); // ASAN_48
        T.put("e4e19f08f563944b760a9831fbd7d5e6", "ASAN_4E_01"); // ASAN_4E_01
        T.put("7d9ab55c109a28d54b1776cb56febcde", "ASAN_50"); // ASAN_50
        T.put("fb5ae438b94b1730d32c6d12c9a1e8b6", "ASAN_53_SDisable"); // ASAN_53_SDisable
        T.put("dbb0bbca4bb94f14b69a90c853b7ba3d", "ASAN_61"); // ASAN_61
        T.put("c589542a6eb23885bf8cb63c163d2d36", "ASAN_63_02"); // ASAN_63_02
        T.put("14b063fad183913c6aa3f11f6195926d", "ASAN_64"); // ASAN_64
        T.put("bcc4bee8e4297b9c0cf0a014a998f013", "ASAN_65"); // ASAN_65
        T.put("3254011e20d38e6a4ff49071e8291790", "ASAN_6B"); // ASAN_6B
        T.put("d56ee3b8a01cbfb2db9e87636a66c425", "ASAN_6B_104"); // ASAN_6B_104
        T.put("ed6021b852832931a210c1943da15d6d", "ASAN_74"); // ASAN_74
        T.put("3a89c88233640c108c0f4f1403376e19", "ASAN_BYPASS_INIT"); // ASAN_BYPASS_INIT
        T.put("8bc897a09e0d0a1bd098999556a71dc5", "ASAN_IDENTY"); // ASAN_IDENTY
        T.put("e747e6e8f3d282f105efc3a166d1c8b7", "ASAN_OFF"); // ASAN_OFF
        T.put("ef2b9f104a044cc7426834a4e9f98abd", "ASAN_PRECODE_14181"); // ASAN_PRECODE_14181
        T.put("ed7baa2d73f9951ba7eff0f73c9d4983", "ASAN_RESET_C"); // ASAN_RESET_C
        T.put("c7a23268d0c7627ccedb7b8666d836ba", "ASAN_RESET_K"); // ASAN_RESET_K
        T.put("90213d453c5abc15a34267e1f56a2464", "ASAN_WK"); // ASAN_WK
        T.put("6d8b4262069fa1e46f3072f19ab80012", "AT_IDENTY"); // AT_IDENTY
        T.put("a6bbeb56fe5170203858c0bbec757ea5", "CANGID"); // CANGID
        T.put("d9cf42cf2415bd4ef490c3c26d9cad8f", "CAN_TYPE5_GID"); // CAN_TYPE5_GID
        T.put("518ccfbcd6e89716c2b194042820e3de", server()); // DomainSarviceURL
        T.put("a1eb6e2de23c823b43c4d9c1484617ed", "ELM_RESET1"); // ELM_RESET1
        T.put("088bd3ca3857a726cd0d81313cfe63fe", "ELM_RESET2"); // ELM_RESET2
        T.put("f8c61820faca362796976df1516ed569", "ELM_RESET3"); // ELM_RESET3
        T.put("b3e8f2d64b9bee65f988ae1938aa6e27", "EXTNCode"); // EXTNCode
        T.put("ef1f4fcf00f20f2a10bbaf340761c5dc", "image/"); // ImageURL
        T.put("250ef75d20c49e2b21a31eacff596faa", "KL_C"); // KL_C
        T.put("59b756d1a78f53fc2ce2a53f622e9d2c", "others"); // OthersURL
        T.put("a9a3a6d8dad0d65e317e601b03bbca81", "PropTB"); // PropTB
        T.put("95cf781c8b7cd28268c64227dfd93509", randomHex(32)); // RigIV
        T.put("70b1877d50a73b812cade5ba585342da", randomHex(64)); // RigKey
        T.put("4bd6b253e473bf019874c66a564ea0b3", "log/cmd"); // SendCmdlogURL
        T.put("f9b5f2038f28b1412e958ebfb5306d41", "log/error"); // SendErrorlogURL
        T.put("e90483a76b9d8ee2738eef5e5d239b40", "trip/location"); // SendLocationURL
        T.put("2df839e937a69b857fdcc332686ba53a", "trip/start"); // SendTripURL
        T.put("ce537a57e5b73b706d2e34f6c232f8fa", "log/trouble"); // SendtrubleURL
        T.put("01d3092b358d5217ae63264bb46391fa", "TDCode"); // TDCode
        T.put("460621b4bacf5c934ec64329fc90f1d6", "TSCode"); // TSCode
        T.put("b45d00afdcf8cfc563e2ef7621a70a3a", "TteTB"); // TteTB
        T.put("b86c7bd611bba4a680b8fa3b0efc20d1", "Ttype"); // Ttype
        T.put("2443ff90ab930abd1df0f331d9d5ce2f", "UnitTB"); // UnitTB
        T.put("21c3877bd35be68195e2783890448182", System.getProperty("obd.asan.host", "127.0.0.1")); // WIFIASANIP
        T.put("f8469e123e71f06fdca04e18212d0e2e", System.getProperty("obd.asan.port", "35001")); // WIFIASANPORT
        T.put("c83b90aeae31f4f0663baaff658f6e75", "ac_rd"); // ac_rd
        T.put("418c5509e2171d55b0aee5c2ea4442b5", "action"); // action
        T.put("e2d41b5a4bc91a89ad7851c70a68a739", "adTB"); // adTB
        T.put("d9076a92b0a69740b1e5f9e1096d6150", "at_CEA"); // at_CEA
        T.put("04c1edf1b765f4de47d994cf4a2703e3", "at_CER"); // at_CER
        T.put("c90f61eaba7eb9b203e2d5fbed31ee27", "at_CF"); // at_CF
        T.put("8966717b70877ee0ebe4aa68b874c6ae", "at_CRA"); // at_CRA
        T.put("2b8a4cd6ff1ba5bca05acec6c328ba2c", "at_E"); // at_E
        T.put("f813db05bcdc01be037af200aa0c1a4e", "at_FCSD"); // at_FCSD
        T.put("d65d3bf473b93a0331e1107aaac5ffe7", "at_FCSH"); // at_FCSH
        T.put("8a512655e8bba4f106c34e5b37e9e1d4", "at_FCSM"); // at_FCSM
        T.put("4aabdc6bf32b7c0aa64db14ecc9efeaa", "at_H"); // at_H
        T.put("41396f4078695f3ed59c50b8d674db22", "at_L"); // at_L
        T.put("f1e86851ef69d6a370596c6ce172c381", "at_bi"); // at_bi
        T.put("4c7591fe4259b0314932b9ebf80c490a", "at_fe"); // at_fe
        T.put("539ca75e3fe8eaaa50a96291d74960cc", "at_h"); // at_h
        T.put("cdbb9d8b9eab0e954d2caf021660da4e", "at_pc"); // at_pc
        T.put("95a66688257245271b2764bd40255fe6", "at_sp"); // at_sp
        T.put("6986e4bdb86ebe0325dcaf78a548f6b8", "at_st"); // at_st
        T.put("4048b2ba924e24cd3a3064141b485f4f", "at_sw"); // at_sw
        T.put("9556989937d7b52d26731f823ef6584a", "at_w"); // at_w
        T.put("b6202d9a60782a9cf55c7b2ad145f229", "cmd"); // cmdURL
        T.put("79b2115f060b50adecbe4d6830854740", "cmd_013"); // cmd_013
        T.put("2a6146c6a66373c7a424e0248c53a350", "cmd_3"); // cmd_3
        T.put("b960cd538813ebbcbf40eacca16cfc70", "cmd_3_c"); // cmd_3_c
        T.put("6464d82fc8688bc98c328dcfb2a12f07", "cmd_caf0_c"); // cmd_caf0_c
        T.put("19dfa1fa75a3e53b1a7d5623078e674c", "cmd_dp_c"); // cmd_dp_c
        T.put("9a389bffd9cd12703ae0539dd995aeaa", "dbver"); // dbver
        T.put("a9d3d129549e80065aa8e109ec40a7c8", "dcode"); // dcode
        T.put("7dec7f413aef34cca47aff315df486b0", "dname"); // dname
        T.put("39f9539e19d15aa03a4d0495e3f4df8c", "dname_e"); // dname_e
        T.put("e3d525ffa91a3db05f5a45c2e6ec5fd0", "dump"); // dumpURL
        T.put("d848524b1d4584d90cca074442f68e41", "licence/activate"); // gacURL
        T.put("19bebda4bd7d9e5a26c531d930012e34", "head_s"); // head_s
        T.put("a34fdc8e8f7cec7d8711d80ba91dee4c", randomHex(64)); // hexKey
        T.put("436d57327e1b1fe7a4f094ab9c9b9b0a", randomHex(64)); // hexKey2
        T.put("8a22644339593723f1e5b73412e022da", randomHex(32)); // hexVI
        T.put("8eaab8f57cf980e83393fe2b03efe0c2", "hud"); // hud
        T.put("e0df5f3dfd2650ae5be9993434e2b2c0", "insert"); // insert
        T.put("c952698595b5b1bd70db1b7de5bc0607", "makdata"); // makdataURL
        T.put("500bab802b0b2acd70135ec29d6ecc85", "menu"); // menuURL
        T.put("ecae13117d6f0584c25a9da6c8f8415e", "read"); // read
        T.put("04b29480233f4def5c875875b6bdc3b1", "sign"); // sign
        T.put("ddef36d4058a0f4a9a3c6820ec03de33", "sysdate"); // sysdateURL
        T.put("6e6c087c6d580ee7e2120eac23dfdf28", "dig_cmd"); // t_d_c
        T.put("11a573ad07093063a8ea1d25b8ae0d6a", "t_d_c_type"); // t_d_c_type
        T.put("7fcc34e1b2a922d7f1035c5a48b22a31", "t_d_h"); // t_d_h
        T.put("6ecbe55f8ffe02b30df91c67886d33f5", "t_d_his"); // t_d_his
        T.put("f4a72dcb8726f84b0bc1d0cc84b04319", "dig_menu"); // t_d_m
        T.put("d0afd39243a8358a8ee4d37972212518", "t_d_m_d"); // t_d_m_d
        T.put("55aa7ef20c45e36ce7c23af938358a75", "t_d_p"); // t_d_p
        T.put("bd0335a44e1cccdea1b3ecc504cfce36", "t_d_s"); // t_d_s
        T.put("5c820735df19cd3b0ad4c42f40116734", "dig_esearch"); // t_d_se
        T.put("933d28958daa74ca2088f63e40a5c7da", "t_d_t_c"); // t_d_t_c
        T.put("8731ef93eb8ae6590e399edb1d78695f", "t_d_t_s"); // t_d_t_s
        T.put("70c92d02876fd0a9c281bd93acd3f690", "t_d_u"); // t_d_u
        T.put("1e28b16b2f074169d2c31f4edc8067f9", "t_d_u_l_c"); // t_d_u_l_c
        T.put("2090b8fce19b5127491c92dff02a02eb", "t_d_u_l_d"); // t_d_u_l_d
        T.put("49f8b423f87c2982a89d00516584937b", "t_d_u_l_e"); // t_d_u_l_e
        T.put("edb545b9f91c1224f74b3de93f7c209c", "t_d_v"); // t_d_v
        T.put("a0dfda0096565fd7e18a9b862ea32907", "dig_mtd"); // t_m_d
        T.put("11ea757f833e3599ac3ea716b69e0658", "dig_mth"); // t_m_h
        T.put("01fe89f09432d1ef13aa0e82bd94268c", "dig_mts"); // t_m_s
        T.put("9c72c62b198c3e284624774da4e3715f", "dig_mtsf"); // t_m_sf
        T.put("4b591e111203fcd139676c6d3ded9bfb", "dig_role_group"); // t_rol_grp
        T.put("2ebd0ccfe9e4b74d0b5da35e88024b16", "trouble"); // troubleURL
        T.put("9057e4dbbe7f91341f3721809d4b5f06", "trouble_info"); // trouble_infoURL
        T.put("85ce72cb8cc85a67c2851b231ed2e2b2", "v_d_t_c_t"); // v_d_t_c_t
        T.put("09bb7e751febd0b281f6addcd16348f6", "v_d_t_e_t"); // v_d_t_e_t
        T.put("cc94e2eab30bb4ed2f78bf8765695e72", "version"); // versionURL
        T.put("c46bb973e6da65fdb19737973be0b5ef", "view_e"); // view_e
    }

    public static String get(String key) {
        String v = T.get(key);
        if (v == null) throw new IllegalArgumentException("unknown key " + key);
        return key.equals(SERVER_KEY) ? server() : v;
    }
}
