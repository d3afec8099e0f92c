-- The local database. Table names are those that CipherClient's accessors give (CipherCore's table)
-- and the plain names that the code writes beside them; the sync fills the tables from the server.
CREATE TABLE t_d_v (vrs_db INTEGER, vrs_regid INTEGER DEFAULT 0, vrs_regcode TEXT DEFAULT '', vrs_phone TEXT DEFAULT '', vrs_mail TEXT DEFAULT '', vrs_invoiceno TEXT DEFAULT '',
  vrs_cmd_cdate TEXT DEFAULT '', vrs_menu_cdate TEXT DEFAULT '', vrs_trouble_cdate TEXT DEFAULT '', vrs_makdata_cdate TEXT DEFAULT '', vrs_unit_cdate TEXT DEFAULT '',
  vrs_prop_cdate TEXT DEFAULT '', vrs_ecu_cdate TEXT DEFAULT '', vrs_tte_cdate TEXT DEFAULT '', vrs_ttype_cdate TEXT DEFAULT '', vrs_asearch_cdate TEXT DEFAULT '',
  vrs_cmd_type_cdate TEXT DEFAULT '', vrs_mts_cdate TEXT DEFAULT '', vrs_mtd_cdate TEXT DEFAULT '', vrs_mth_cdate TEXT DEFAULT '', vrs_role_group_cdate TEXT DEFAULT '', vrs_dump TEXT DEFAULT '0');
INSERT INTO t_d_v (vrs_db) VALUES (1);
CREATE TABLE dig_setting (id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, value TEXT);
CREATE TABLE dig_role_group (id INTEGER PRIMARY KEY, role_id INTEGER, value TEXT);
CREATE TABLE dig_menu (id INTEGER PRIMARY KEY, menu_name TEXT, menu_desc TEXT, menu_parentid INTEGER, menu_cmdgroupid INTEGER, menu_cmdid INTEGER, menu_image TEXT,
  menu_type INTEGER, menu_isactive INTEGER, menu_seq INTEGER, menu_live_def INTEGER, menu_enable INTEGER, menu_master INTEGER, eid INTEGER, name_en TEXT, desc_en TEXT);
CREATE TABLE dig_cmd (id INTEGER PRIMARY KEY, did INTEGER, eid INTEGER, group_id INTEGER, ctype INTEGER, smain INTEGER, ctrynum INTEGER, cmdtext TEXT, cheader TEXT, cformula TEXT,
  cdesc TEXT, cresp TEXT, cmin INTEGER, cmax INTEGER, cunit INTEGER, cseq INTEGER, ctimewait INTEGER, decimalp INTEGER, itype INTEGER, format TEXT);
CREATE TABLE t_d_u (id INTEGER PRIMARY KEY, name TEXT, Symbol TEXT, isporp INTEGER);
CREATE TABLE t_d_p (id INTEGER PRIMARY KEY, unitid INTEGER, value INTEGER, pname TEXT, ename TEXT);
CREATE TABLE t_d_c_type (id INTEGER PRIMARY KEY, pname TEXT, ename TEXT, pdesc TEXT, edesc TEXT, autos INTEGER);
CREATE TABLE t_d_t_c (trc_id INTEGER PRIMARY KEY, trc_lan TEXT, trc_code TEXT, trc_type INTEGER, trc_tdesc TEXT, trc_mean TEXT, trc_symptoms TEXT, trc_causes TEXT, trc_solutions TEXT);
CREATE TABLE t_d_t_s (id INTEGER PRIMARY KEY, hex_digit TEXT, tcode TEXT);
CREATE TABLE Ttype (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE TteTB (id INTEGER PRIMARY KEY, eid INTEGER, typeid INTEGER, seq INTEGER);
CREATE TABLE adTB (id INTEGER PRIMARY KEY, name TEXT, d TEXT, c INTEGER, type INTEGER, typew TEXT DEFAULT '', dw TEXT DEFAULT '', p INTEGER, wt INTEGER, wc TEXT DEFAULT '',
  t74 INTEGER, t65 INTEGER, s INTEGER, baudtype INTEGER, attribute TEXT);
CREATE TABLE t_d_s (id INTEGER PRIMARY KEY, sys_brd_id INTEGER, sys_name TEXT);
CREATE TABLE dig_esearch (id INTEGER PRIMARY KEY, eid INTEGER, mtsid INTEGER, cid INTEGER, cat INTEGER, respval TEXT, unitInfo TEXT);
CREATE TABLE dig_mth (id INTEGER PRIMARY KEY, eid INTEGER, name TEXT, pattern TEXT, cstype INTEGER, groupid_r INTEGER, groupid_d INTEGER);
CREATE TABLE dig_mts (id INTEGER PRIMARY KEY, mhid INTEGER, m_name TEXT, m_desc TEXT, m_file TEXT, m_pattern TEXT);
CREATE TABLE dig_mtsf (id INTEGER PRIMARY KEY AUTOINCREMENT, mtsid INTEGER, file_name TEXT, file_desc TEXT, file_change TEXT DEFAULT '', file_info TEXT, file_date TEXT);
CREATE TABLE dig_mtd (id INTEGER PRIMARY KEY, mhid INTEGER, mtype INTEGER, pattern TEXT, name_fa TEXT, name_en TEXT);
CREATE TABLE t_d_m_d (id INTEGER PRIMARY KEY, eid INTEGER, cid INTEGER, cmd TEXT, rsp TEXT);
CREATE TABLE t_d_his (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, mid INTEGER, odometer TEXT DEFAULT '', title TEXT, createdate TEXT, tcode TEXT DEFAULT '');
CREATE TABLE t_d_u_l_c (id INTEGER PRIMARY KEY AUTOINCREMENT, cmd_id INTEGER, cmd_req TEXT, cmd_resp TEXT, cmd_date TEXT, type INTEGER, eid INTEGER, uid INTEGER, app_version TEXT);
CREATE TABLE t_d_u_l_d (id INTEGER PRIMARY KEY AUTOINCREMENT, trouble_code TEXT, freeze_frame TEXT, cmd_rsp TEXT, uid INTEGER, digdate TEXT, sended INTEGER DEFAULT 0);
CREATE TABLE t_d_u_l_e (id INTEGER PRIMARY KEY AUTOINCREMENT, Error_msg_local TEXT, Error_msg TEXT, errordate TEXT, user_id INTEGER);
CREATE TABLE hud (id INTEGER PRIMARY KEY AUTOINCREMENT, eid INTEGER, pindex INTEGER, cid INTEGER, show INTEGER, size INTEGER, color INTEGER);
CREATE VIEW view_e AS SELECT * FROM adTB;
CREATE VIEW vi_dig_cmd AS SELECT c.*, u.Symbol AS unit_sim, u.id AS unitid, u.isporp FROM dig_cmd c LEFT JOIN t_d_u u ON c.cunit = u.id;
CREATE VIEW vi_t_d_u_cmd AS SELECT c.id AS cmdid, u.Symbol, u.name FROM dig_cmd c INNER JOIN t_d_u u ON c.cunit = u.id;
CREATE VIEW vi_t_d_t_c AS SELECT t.*, y.name AS typename FROM t_d_t_c t LEFT JOIN Ttype y ON t.trc_type = y.id;
CREATE VIEW v_d_t_e_t AS SELECT * FROM TteTB;
CREATE VIEW v_d_t_c_t AS SELECT t.*, y.name AS typename, e.eid, e.seq FROM t_d_t_c t INNER JOIN TteTB e ON t.trc_type = e.typeid LEFT JOIN Ttype y ON t.trc_type = y.id;
