/*
 * Edits one map stored in a dump file. The map's bytes are read into derivData and shown as a
 * colour-shaded grid of TextViews. The user selects cells, raises or lowers them, and the bytes
 * are written back. onCreate loads the map detail (mtd) and file record (mtsf) from LocalDataBase.
 * loadData then parses the map's pattern string for size, position, rotation, headers and formula,
 * reads the bytes and calls createTable. Every grid cell carries a factor tag holding its grid
 * row, column, byte offset into derivData and selection flag. Selection, AddValue and colouring
 * all work through that tag, while originalData keeps the bytes as last read or saved for the
 * difference view.
 */
package ir.teldaren.obd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.listView.SNote_mtd;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_MapTable_Editor extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * strC holds the column header labels; startPoss holds the hex positions from the PS accolade
     * list when the map's values are scattered rather than contiguous.
     */
    String[] strC, startPoss;
    /**
     * derivData is the working copy that edits change in place; originalData is the snapshot it is
     * compared against in the difference view.
     */
    byte[] derivData, originalData;
    Tools t;
    Menu topmenu;
    String[] strR;
    SNote_mtd mtd;
    SNote_mtsdf mtsf;
    TextView txt_Title;
    Spinner spinner_cDirect;
    TableLayout tl;
    String fltr;
    /**
     * Set from the pattern's RT tag; when true, getCell swaps row and column while headers and
     * data are placed, so the map is drawn transposed.
     */
    boolean RT = false;
    /**
     * maxI is the largest displayed value, reset to 0 at the start of every loadData and used as
     * the top of the colour scale.
     */
    int mdid = 0, mtsfID = 0, maxI = 0;
    /**
     * Set by AddValue; saveData records a map change in the database only when this is true, then
     * clears it.
     */
    boolean ChangeData = false;
    //total Column of Table
    int CC = 50;
    //total Row of Table
    int CR = 30;

    /**
     * Number of values (not bytes) to read for a contiguous map; loadData sets it to CC * CR and
     * multiplies by the value width when reading.
     */
    int readCnt = 64;
    /**
     * True when the pattern has a PS accolade list, meaning each value is read from and written to
     * its own position instead of one block.
     */
    boolean isArrayPos = false;
    int startPos = 0;
    //formula
    String frml = "";
    CheckBox chkDif;

    /**
     * Chosen from the top menu; SetTxtTouch reads it to decide what a long-press selects.
     */
    SelectMode cellSelectMode = SelectMode.CELL;

    enum SelectMode {
        ROW,
        CELL,
        Consecutive,
        COL
    }

    /**
     * Anchor cell of a Consecutive selection; 0 means no anchor is set, which is unambiguous
     * because row 0 and column 0 are header cells.
     */
    int first_CRow = 0, first_CCol = 0;
    /**
     * min is the smallest displayed value; max is the top of the scaled colour range that
     * fixMaxByteVal maps values onto, matching the highest colour stop.
     */
    int min = 0, max = 250;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maptable_old);
        t = new Tools(G.context);
        Intent int_ = getIntent();
        // getExtras() is dereferenced directly, so the starting Intent must carry mdid, mtsfid and
        // filter.
        mdid = int_.getExtras().getInt("mdid");
        mtsfID = int_.getExtras().getInt("mtsfid");
        fltr = int_.getExtras().getString("filter");
        // Only the first row returned for this id is used; an empty result would throw here.
        mtd = LocalDataBase.getMapDetailList(0, "  id= " + mdid, "").get(0);
        mtsf = LocalDataBase.GetNods_mtsdf(0, 1, "   dig_mtsf.id = " + mtsfID).get(0);
        setObject();
        tl = findViewById(R.id.tableLayout1);
        Toolbar myToolbar = findViewById(R.id.bottom_toolbar);
        myToolbar.setTitle("[" + mtsf.file_name + "]");
        myToolbar.inflateMenu(R.menu.menu_remap_down);
        myToolbar.setOnMenuItemClickListener(
                new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.mn_save) {
                            saveData();
                        }
                        if (item.getItemId() == R.id.mn_reload) {
                            loadData(0, true);
                        }
                        return false;
                    }
                }
        );
        CheckBox chkS = findViewById(R.id.chk_offset);
        // The formula in the pattern is applied to displayed values only while this box is
        // checked; it starts unchecked only when the pattern has FRMDIS=1.
        chkS.setChecked(G.GetIntFormBracket(mtd.pattern, "FRMDIS") != 1);

        // Initial load reads the current map from the file and snapshots originalData.
        loadData(0, true);
    }

    private void setObject() {
        toolbar = findViewById(R.id.toolbar_remap);
        txt_Title = findViewById(R.id.txt_title);
        setSupportActionBar(toolbar);

        spinner_cDirect = findViewById(R.id.spinner_change_direction);

        chkDif = findViewById(R.id.chk_dif);
        // Toggling the difference view only redraws; passing false keeps derivData and
        // originalData, so edits made so far stay visible as differences.
        chkDif.setOnClickListener(new View.OnClickListener() {
            public void onClick(View e) {
                loadData(0, false);
            }
        });
        // Fills the direction spinner; getSlope reads positions 1 to 4 of it, and any other
        // position gives a flat change.
        G.setSpn(spinner_cDirect, 10931, "0");
        spinner_cDirect.setSelection(0, true);
        TextView txtCDir = (TextView) spinner_cDirect.getSelectedView();
        txtCDir.setTextColor(getColorRes(R.color.texteCase));
        // The text colour is reapplied on every selection because the selected item view changes.
        spinner_cDirect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                TextView txtCDir = (TextView) selectedItemView;
                txtCDir.setTextColor(getColorRes(R.color.texteCase));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    /**
     * Checks the 16-bit radio when the pattern's BT tag is 16, otherwise the 8-bit one;
     * getByteType reads that radio, so every width-dependent step after this call follows the
     * pattern.
     */
    private void SetByteType() {
        String BT = G.GetIntFormBracket(mtd.pattern, "BT") + "";
        if (BT.equals("16")) {
            RadioButton rdBtnType = findViewById(R.id.rdGroup_16bit);
            rdBtnType.setChecked(true);

        } else {
            RadioButton rdBtnType = findViewById(R.id.rdGroup_8bit);
            rdBtnType.setChecked(true);
        }
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        topmenu = menu;
        inflater.inflate(R.menu.menu_remap_top, menu);
        return super.onCreateOptionsMenu(menu);
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        item.isChecked();
        // Delete and select-row both uncheck all four selection-mode items and check the clicked
        // one; the second switch does the same for the other modes.
        if (item.getItemId() == R.id.action_delete ||
                item.getItemId() == R.id.mn_select_row) {
            deSelectItemSelectMode();
            item.setChecked(true);
        }
        switch (item.getItemId()) {
            case R.id.mn_select_cell:
            case R.id.mn_select_col:
            case R.id.mn_select_consecutive:
                deSelectItemSelectMode();
                item.setChecked(true);
                break;
        }
        // Carries out the action; selection-mode items only change cellSelectMode, which is
        // applied on the next long-press.
        switch (item.getItemId()) {

            case R.id.mn_save:
                saveData();
                return true;
            case R.id.mn_reduce:
                AddValue(-1);
                return true;
            case R.id.mn_add:
                AddValue(1);
                return true;
            case R.id.mn_next:
                loadData(1, true);
                return true;
            case R.id.mn_last:
                loadData(-1, true);
                return true;
            case R.id.mn_select_cell:
                cellSelectMode = SelectMode.CELL;
                return true;
            case R.id.mn_select_row:
                cellSelectMode = SelectMode.ROW;
                return true;
            case R.id.mn_select_col:
                cellSelectMode = SelectMode.COL;
                return true;
            case R.id.mn_select_consecutive:
                cellSelectMode = SelectMode.Consecutive;
                return true;
            case R.id.mn_select_del:
                selectAll(false);
                return true;
            case R.id.mn_select_all:
                selectAll(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void deSelectItemSelectMode() {
        deSelectItemSelectModeItem(R.id.mn_select_row);
        deSelectItemSelectModeItem(R.id.mn_select_consecutive);
        deSelectItemSelectModeItem(R.id.mn_select_col);
        deSelectItemSelectModeItem(R.id.mn_select_cell);
    }

    private void deSelectItemSelectModeItem(int id) {
        MenuItem mn = topmenu.findItem(id);
        mn.setChecked(false);
    }

    /**
     * Steps run in a fixed order: write the bytes, snapshot originalData, call fixCSWType on the
     * written file, record the change if any, then close the activity.
     */
    private void saveData() {
        Tools t = new Tools(G.context);
        String fullName = mtsf.file_name;
        if (isArrayPos)
            updateArraysPoss(fullName);
        else t.updateDump(fullName, derivData, startPos);
        // The snapshot is taken after writing so the difference view treats the saved bytes as the
        // new baseline.
        fillOrginalSata();
        // Runs only after the bytes are on disk, so it sees the edited content.
        t.fixCSWType(fullName, mtsf.hpattern);
        G.makeToast(getString(R.string.msg_save_done) + " " + fullName);
        if (ChangeData) {
            LocalDataBase.UpdateMapChange("" + mtd.id, "" + mtsf.mtsfid);
            ChangeData = false;
        }
        finish();
    }

    /**
     * Slice p of derivData is the bytes [p*w, p*w+w), with w the value width, written at
     * startPoss[p] plus the shift; for w=2 and p=3, bytes 6 and 7 go to that position. This
     * matches the order getArrayPos appended them in.
     */
    private void updateArraysPoss(String fullName) {
        int len = startPoss.length;
        for (int p = 0; p < len; p++) {
            t.updateDump(fullName,
                    G.getByteWithLen(derivData, p * getByteType(), p * getByteType() + getByteType()),
                    G.HexToInt(startPoss[p]) + mShift());
        }
    }

    /**
     * Only cells with text are changed, so empty padding cells never become selected. The
     * Consecutive anchor is cleared as well.
     */
    private void selectAll(boolean select) {
        int CC = this.CC;
        int CR = this.CR;
        TextView txt;
        for (int r = 1; r <= CR; r++)
            for (int c = 1; c <= CC; c++) {
                txt = getCell(tl, r, c);
                factor f = (factor) txt.getTag();
                if (!txt.getText().toString().isEmpty()) {
                    f.sel = select;
                    setCellSelect(txt, select);
                }
            }
        first_CCol = 0;
        first_CRow = 0;
    }

    /**
     * The first pass collects the distinct selected grid rows and columns, sorted, so getSlope can
     * rank each cell inside the selection. The second pass changes every selected cell.
     */
    private void AddValue(int UD) {
        List<Integer> ar_colSel = new ArrayList<>();
        List<Integer> ar_rowSel = new ArrayList<>();
        EditText e = findViewById(R.id.txt_updn_val);
        String se = String.valueOf(e.getText());
        // Step size typed by the user; UD is +1 for add and -1 for reduce.
        int cc = G.to_int(se);
        TextView tv;
        int CC = this.CC;
        int CR = this.CR;
        boolean cellChanged = false;
        // Marked as changed before any selection is checked.
        ChangeData = true;
        for (int r = 1; r <= CR; r++)
            for (int c = 1; c <= CC; c++) {
                tv = getCell(tl, r, c);
                factor f = (factor) tv.getTag();
                if (f.sel) {
                    if (ar_rowSel.indexOf(r) < 0) ar_rowSel.add(r);
                    if (ar_colSel.indexOf(c) < 0) ar_colSel.add(c);
                }
            }
        Collections.sort(ar_rowSel);
        Collections.sort(ar_colSel);
        for (int r = 1; r <= CR; r++)
            for (int c = 1; c <= CC; c++) {
                tv = getCell(tl, r, c);
                factor f = (factor) tv.getTag();
                if (f.sel) {
                    cellChanged = true;
                    // The raw stored value is used, not the formula-adjusted display value.
                    double dblVal = G.to_double(getIntValues(derivData, f.pos));
                    double sl = getSlope(ar_rowSel, ar_colSel, r, c, cc);
                    int intVal;
                    // Percent mode, e.g. value 200, step 10, slope 1, add: 200 + 10*200*1/100 =
                    // 220. Absolute mode: 200 + 10*1*1 = 210.
                    if (isPercent())
                        intVal = G.to_int(Double.valueOf(dblVal + G.to_double(cc) * dblVal * sl / 100.0 * UD));
                    else intVal = G.to_int(Double.valueOf(dblVal + (cc * UD) * sl));
                    // Clamped to the width's range; in 8-bit mode, 250 + 10 gives 255, and a
                    // reduce below 0 gives 0.
                    if (intVal > getMaxSetValue()) intVal = getMaxSetValue();
                    if (intVal < 0) intVal = 0;
                    // The value is written into derivData at the cell's offset, then the cell text
                    // is rebuilt from those bytes so it uses the current display format.
                    setByteValue(derivData, f.pos, intVal);
                    String nv = getTextValue(derivData, f.pos);
                    tv.setText(nv);
                    setCellRGBColor(tv, getIntValues(derivData, f.pos));
                }
            }
        if (!cellChanged) G.makeToast(getString(R.string.msg_operation));
    }

    private boolean isPercent() {
        RadioButton rdBtnType = findViewById(R.id.rdGroupMulti);
        return rdBtnType.isChecked();
    }

    /**
     * Returns a weight for the step: 1 by default. Position 1 ramps up over rows, giving
     * rank/count. With 4 selected rows, the third row gets 3/4 = 0.75. Position 2 reverses that
     * rank (count+1-rank), so the same row gets 2/4 = 0.5. Positions 3 and 4 do the same over
     * columns. val cancels out when it is non-zero; a zero step keeps the weight at 1.
     */
    private double getSlope(List<Integer> ar_rowSel, List<Integer> ar_colSel, int r, int c, int val) {
        int vr = ar_rowSel.indexOf(r) + 1;
        double sl = 1.0;
        if (val == 0) return sl;
        if (spinner_cDirect.getSelectedItemPosition() == 1)
            sl = ((double) val / ar_rowSel.size() * vr) / val;
        else if (spinner_cDirect.getSelectedItemPosition() == 2) {
            vr = Math.abs(vr - ar_rowSel.size() - 1);
            sl = ((double) val / ar_rowSel.size() * vr) / val;
        } else {
            vr = ar_colSel.indexOf(c) + 1;
            if (spinner_cDirect.getSelectedItemPosition() == 3)
                sl = ((double) val / ar_colSel.size() * vr) / val;
            else if (spinner_cDirect.getSelectedItemPosition() == 4) {
                vr = Math.abs(vr - ar_colSel.size() - 1);
                sl = ((double) val / ar_colSel.size() * vr) / val;
            }
        }
        return sl;
    }

    private void setByteValue(byte[] bt, int pos, int value) {
        // 8-bit keeps only the low byte of value; 16-bit writes the two bytes from set2ByteWord at
        // pos and pos+1, the same helper getIntValues uses to read them back.
        if (is8Byte()) bt[pos] = (byte) value;
        else {
            byte[] b = G.set2ByteWord(G.to_ByteArray(value));
            bt[pos] = b[0];
            bt[pos + 1] = b[1];
        }
    }

    /**
     * Upper clamp used by AddValue: 255 for 8-bit, 65535 for 16-bit.
     */
    private int getMaxSetValue() {
        return is8Byte() ? 255 : 65535;
    }


    /**
     * mtype 0 reloads the current map, +1 moves to the next map and -1 to the previous one.
     * loadFromFile=false redraws from the bytes already in memory.
     */
    private void loadData(int mtype, boolean loadFromFile) {
        maxI = 0;
        // Without the dump file the activity shows a message and closes.
        if (!t.fileASANExist(Tools.crateDumpFolder(), mtsf.file_name)) {
            G.makeToast(getString(R.string.FileNotFound));
            finish();
            return;
        }
        if (G.context == null) G.initG(getApplicationContext());
        // Finds the nearest map in the filter with mtype at least current+1 (ascending) or at most
        // current-1 (descending), limited to one row. If none exists, mtd stays unchanged.
        if (mtype != 0) {
            String sw = mtype > 0 ? ">" : "<";
            ArrayList<SNote_mtd> l = LocalDataBase.getMapDetailList(0, "" + fltr + " and mtype " + sw + "= " + (mtd.mtype + mtype),
                    (mtype > 0 ? "" : " desc") + " limit 1");
            if (l.size() > 0) mtd = l.get(0);
        }
        // Must come before any width-dependent read below, since getByteType reads the radio it
        // sets.
        SetByteType();
        String tmpTitle = mtd.mtype + ") " + mtd.name_en + "[" + mtd.xCount + "*" + mtd.yCount + "]";
        setTitle(tmpTitle);
        toolbar.setTitle(tmpTitle);
        txt_Title.setVisibility(t.getScreenPosition() == 1 ? View.GONE : View.VISIBLE);
        txt_Title.setText(tmpTitle);
        String pat = mtd.pattern;
        // SZ written as a*b gives CC=a and CR=b, e.g. 16*12 gives 16 columns and 12 rows; without
        // SZ the YC tag gives the columns and XC the rows.
        String szVal = G.GetStrFormBracket(pat, "SZ");
        if (!szVal.isEmpty()) {
            int Istr = G.indexOf(szVal, "*");
            CC = G.to_int(szVal.substring(0, Istr));
            CR = G.to_int(szVal.substring(Istr + 1));
        } else {
            CC = gInt(pat, "YC");
            CR = gInt(pat, "XC");
        }
        RT = gInt(pat, "RT") == 1;
        isArrayPos = !G.GetStrFormAccolade(pat, "PS").isEmpty();
        readCnt = CC * CR;
        String fullName = mtsf.file_name;
        if (loadFromFile) {
            if (isArrayPos) {
                startPoss = G.GetStrFormAccolade(pat, "PS").split(",");
                getArrayPos(startPoss, fullName);
            } else {
                startPos = getStartPosition();
                // Reads readCnt values times the width in bytes, starting at the PS position plus
                // the file's shift.
                derivData = G.ToByteArray(t.readDumpStr(fullName, startPos, readCnt * getByteType(), t.getFileIsSecure(fullName)));
            }
            // Only a real file read resets the baseline, so redraws keep showing differences
            // against it.
            fillOrginalSata();
        }
        frml = G.GetStrFormBracket(pat, "FRML");
        // Headers are built with the unrotated counts, row labels from XS..XE and column labels
        // from YS..YE, before CC and CR are swapped below.
        strR = getHeaderText(G.GetIntFormBracket(pat, "XS"), G.GetIntFormBracket(pat, "XE"), CR);
        strC = getHeaderText(G.GetIntFormBracket(pat, "YS"), G.GetIntFormBracket(pat, "YE"), CC);
        int cc = CC, cr = CR;
        // After this swap, CC and CR are the drawn grid's column and row counts, which the
        // selection and colouring loops rely on.
        CC = RT ? cr : cc;
        CR = RT ? cc : cr;
        // An explicit YL label list replaces the computed column labels when YE is 0.
        if (G.GetIntFormBracket(pat, "YE") == 0 && !G.GetStrFormBracket(pat, "YL").isEmpty()) {
            strC = G.GetStrFormBracket(pat, "YL").split(",");
        }
        // maxI must be found first because getMinByteValue starts its search from maxI; both are
        // needed before createTable paints the cells.
        maxI = getMaxByteValue(derivData);
        getMinByteValue(derivData);
        createTable(strR, strC);
    }

    private void fillOrginalSata() {
        originalData = G.copyByteArray(derivData, derivData.length);
    }

    /**
     * MSFT from the file's m_pattern is added to every position read or written.
     */
    private int mShift() {
        return gInt(mtsf.m_pattern, "MSFT");
    }

    public int gInt(String pat, String tg) {
        return G.GetIntFormBracket(pat, tg);
    }

    /**
     * PS in square brackets is a hex offset, e.g. PS 1A0 with shift 0 gives 416.
     */
    private int getStartPosition() {
        return G.HexToInt(G.GetStrFormBracket(mtd.pattern, "PS")) + mShift();
    }

    /**
     * Steps one value at a time (1 or 2 bytes) over the same displayed quantity as getMaxByteValue
     * (difference or raw, through the formula), so both ends of the colour scale agree.
     */
    private int getMinByteValue(byte[] dt) {
        min = maxI;
        int m = 1;
        if (!is8Byte()) m = 2;
        for (int x = 0; x < dt.length; x += m) {
            int ii;
            if (showDifference()) ii = getCalcFormula(getDiff(x));
            else ii = getCalcFormula(getIntValues(dt, x));
            min = (ii < min) ? ii : min;
        }
        return min;
    }


    /**
     * derivData is reset so the reads concatenate from empty. Each position supplies one value of
     * the current width, appended in list order.
     */
    private void getArrayPos(String[] p, String fullName) {
        derivData = null;
        for (String ptnPos : p) {
            byte[] b = G.ToByteArray(t.readDumpStr(fullName,
                    G.HexToInt(ptnPos) + mShift(),
                    getByteType() * 1,
                    t.getFileIsSecure(fullName)));
            derivData = G.addByteArrayToByteArray(derivData, b);
        }
    }

    /**
     * Accumulates onto maxI rather than a local, which loadData resets to 0 first, so the result
     * is never below 0.
     */
    private int getMaxByteValue(byte[] dt) {
        int m = 1;
        if (!is8Byte()) m = 2;
        for (int x = 0; x < dt.length; x += m) {
            int ii;
            if (showDifference()) ii = getCalcFormula(getDiff(x));
            else ii = getCalcFormula(getIntValues(dt, x));
            maxI = (ii > maxI) ? ii : maxI;
        }
        return maxI;
    }

    /**
     * Returns the value width in bytes: 2 when the 16-bit radio is checked, otherwise 1.
     */
    private int getByteType() {
        RadioButton radioButton1 = findViewById(R.id.rdGroup_16bit);
        int ind = radioButton1.isChecked() ? 16 : 8;
        return ind / 8;
    }

    /**
     * Builds xCount evenly spaced integer labels from xs. An xe of 0 means xCount. The step uses
     * integer division: xs 0, xe 100, count 5 gives 0,25,50,75,100, while xs 0, xe 10, count 4
     * gives 0,3,6,9.
     */
    private String[] getHeaderText(int xs, int xe, int xCount) {
        xe = (xe == 0) ? xCount : xe;
        int xdiff = 1;
        if (xCount > 1) xdiff = (xe - xs) / (xCount - 1);
        String[] htxt = new String[xCount];
        for (int x = 0; x < xCount; x++) {
            htxt[x] = xs + "";
            xs += xdiff;
        }
        return htxt;
    }

    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        SaveDataToBuffer();
    }

    /**
     * Header cells keep pos -1 and are skipped. A cell's text is stored back as one byte at its
     * offset only where it shows that 8-bit byte's own value; hex, text, formula, difference and
     * 16-bit displays are not bytes, and every edit has already written derivData itself.
     */
    private void SaveDataToBuffer() {
        for (int r = 0; r < CR; r++) {
            for (int c = 0; c < CC; c++) {
                factor f = (factor) getCell(tl, r, c).getTag();
                if (f.pos != -1 && is8Byte() && getCell(tl, r, c).getText().toString().equals("" + getIntValues(derivData, f.pos)))
                    derivData[f.pos] = (byte) G.to_int(getCell(tl, r, c).getText());
            }
        }
    }

    /**
     * Builds a grid of CR+1 rows and CC+1 columns, where row 0 and column 0 hold the headers. It
     * then labels the headers, fills the data and paints the colours.
     */
    private void createTable(String[] r, String[] c) {
        try {
            TableRow row;
            TextView txtPos;
            tl.removeAllViews();
            tl.setStretchAllColumns(true);
            ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());
            rectShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
            rectShapeDrawable.getPaint().setColor(Color.BLACK);
            tl.setBackground(rectShapeDrawable);
            int c2 = CC;
            int r2 = CR;
            if (tl.getChildCount() != (r2 + 1)) {
                for (int rr = 0; rr <= r2; rr++) {
                    row = new TableRow(this);
                    for (int cl = 0; cl <= c2; cl++) {
                        final TextView txt = new TextView(this);
                        txt.setFocusable(false);
                        txt.setFocusableInTouchMode(true);
                        // A long-press is the only way to select cells; SetTxtTouch reads the tag
                        // set below.
                        txt.setOnLongClickListener(
                                new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        SetTxtTouch(tl, v);
                                        return false;
                                    }
                                }
                        );
                        txt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        // The tag stores grid coordinates; pos stays -1 until fillData assigns a
                        // byte offset, which marks header cells.
                        factor f = new factor();
                        f.c = cl;
                        f.r = rr;
                        txt.setTag(f);
                        txt.setBackgroundResource(R.drawable.border_header);
                        TableRow.LayoutParams myTvLayoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
                        row.setLayoutParams(myTvLayoutParams);
                        row.addView(txt);
                    }
                    TableLayout.LayoutParams myTvLayoutParams = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                    tl.addView(row, myTvLayoutParams);
                }
            }
            int tr = derivData.length;
            // With no bytes, the empty grid is left without labels or data.
            if (tr == 0) return;
            for (int x = 0; x < r.length; x++) {
                // Placed through getCell with RT, so on a rotated map the row labels go along the
                // top row and the column labels down the first column.
                txtPos = getCell(tl, x + 1, 0, RT);
                txtPos.setText(r[x]);
            }
            for (int x = 0; x < c.length; x++) {
                txtPos = getCell(tl, 0, x + 1, RT);
                txtPos.setText(c[x]);
            }
            fillData(c.length);
            deSelectsCells(tl);
        } catch (Exception e) {
            G.makeToast("ERROR in Create Tbale " + e.getMessage());
        }
    }

    /**
     * Walks derivData one value at a time, filling row 1 from column 1 across cCount columns and
     * then wrapping. With cCount 3 and 8-bit values, offsets 0,1,2 go to columns 1 to 3 of row 1
     * and offset 3 to row 2, column 1. RT makes the same walk fill columns instead.
     */
    private void fillData(int cCount) {
        int r = 1;
        int c = 0;
        for (int i = 0; i < derivData.length; i += 1 * getByteType()) {
            if (c >= cCount) {
                r++;
                c = 1;
            } else c++;
            TextView txtCell = getCell(tl, r, c, RT);
            factor f = (factor) txtCell.getTag();
            // This offset links the cell to its bytes for editing, colouring and saving.
            f.pos = i;
            if (showDifference()) {
                int dif = getDiff(i);
                getCell(tl, r, c, RT).setText(G.to_str(dif));
            } else getCell(tl, r, c, RT).setText(getTextValue(derivData, i));
        }
    }

    private int getDiff(int i) {
        // Worked in fractions, so 120 then and 130 now give 7; a byte that is now zero has
        // nothing to divide by and shows 0.
        if (isPercent())
            return getIntValues(derivData, i) == 0 ? 0 : (int) ((1 - ((double) getIntValues(originalData, i) / getIntValues(derivData, i))) * 100);
        // Difference mode shows current minus baseline, e.g. 130 now and 120 when loaded gives 10.
        return getIntValues(derivData, i) - getIntValues(originalData, i);
    }

    private boolean showDifference() {
        CheckBox chk_difCal = findViewById(R.id.chk_dif);
        return chk_difCal.isChecked();
    }

    /**
     * Unselected cells are repainted first, then the mode applies. CELL toggles one cell, and ROW
     * or COL toggle a whole data row or column (ignored on the header). Consecutive sets an anchor
     * on the first press and selects the rectangle to the second press.
     */
    private void SetTxtTouch(TableLayout tl, View v) {
        deSelectsCells(tl);
        factor f = (factor) v.getTag();
        int r = f.r;
        int c = f.c;
        if (cellSelectMode == SelectMode.CELL)
            changeCalSal(getCell(tl, r, c), 0);
        if (cellSelectMode == SelectMode.ROW && r > 0)
            for (int x = 1; x <= CC; x++)
                changeCalSal(getCell(tl, r, x), 0);
        if (cellSelectMode == SelectMode.COL && c > 0)
            for (int x = 1; x <= CR; x++)
                changeCalSal(getCell(tl, x, c), 0);

        if (cellSelectMode == SelectMode.Consecutive) {
            // Second press: selects every cell between the anchor and this cell inclusive, in any
            // direction. Anchor (2,3) and press (4,1) select rows 2 to 4 and columns 1 to 3. The
            // anchor is then cleared.
            if (first_CCol > 0 & first_CRow > 0) {
                int r1 = first_CRow;
                if (r < first_CRow) r1 = r;
                do {
                    int mxR = r;
                    if (r < first_CRow) mxR = first_CRow;
                    if (r1 <= mxR) {
                        int c2 = first_CCol;
                        if (c < first_CCol) c2 = c;
                        do {
                            int mxC = c;
                            if (c < first_CCol) mxC = first_CCol;
                            if (c2 <= mxC) {
                                final TextView txt = getCell(tl, r1, c2);
                                changeCalSal(txt, 1);
                                c2++;
                            } else break;
                        } while (true);
                        r1++;
                    } else break;
                } while (true);
                first_CRow = 0;
                first_CCol = 0;
            } else {
                // First press: selects this cell and remembers it as the anchor.
                TextView txt = getCell(tl, r, c);
                changeCalSal(txt, 1);
                first_CRow = r;
                first_CCol = c;
            }
        }
        // The row and column headers of the pressed cell are highlighted; deSelectsCells resets
        // the row headers on the next press.
        setHeaderCelSel(getCell(tl, 0, c));
        setHeaderCelSel(getCell(tl, r, 0));
    }

    private String getTextValue(byte[] dt, int pos) {
        return getValue(getIntValues(dt, pos));
    }

    /**
     * Takes width bytes at pos; 16-bit values go through set2ByteWord before conversion, the same
     * helper setByteValue writes with, so reads and writes agree.
     */
    private int getIntValues(byte[] dt, int pos) {
        byte[] b = G.getByteWithLen(dt, pos, pos + (1 * getByteType()));
        int intVal = 0;
        if (is8Byte()) intVal = ByteArrayToInt(b);
        else {
            intVal = ByteArrayToInt(G.set2ByteWord(b));
        }
        return intVal;
    }

    private boolean is8Byte() {
        return getByteType() == 1;
    }

    /**
     * The formula is applied before formatting. Int mode gives decimal text, hex mode gives hex
     * without spaces, and otherwise HexToChar is applied to the hex text.
     */
    private String getValue(int v) {
        RadioButton rdHex = findViewById(R.id.rdGroupHex);
        RadioButton rdInt = findViewById(R.id.rdGroupInt);
        boolean isHex = rdHex.isChecked(), isInt = rdInt.isChecked();
        v = getCalcFormula(v);
        if (isInt) //IF Integer
            return v + "";
        if (isHex) //IF HEX
            return G.to_Hex(v).replace(" ", "");
        return G.HexToChar(G.to_Hex(v));
    }

    /**
     * Every X in the formula is replaced by the value before evaluation, so X*2 with 50 becomes
     * 50*2. Without a formula, or with the box unchecked, the value passes through unchanged.
     */
    private int getCalcFormula(int v) {
        if ((!frml.isEmpty() && ((CheckBox) findViewById(R.id.chk_offset)).isChecked()))
            v = G.to_int(new Run_Request().calc_formula(frml.replace("X", v + ""), 0));
        return v;
    }

    private int ByteArrayToInt(byte[] b) {
        // Converts through a hex string, so the bytes are read in array order, most significant
        // first.
        return G.HexToInt(G.to_Hex(b));
    }

    /**
     * Splits on single spaces and parses each part as hex.
     */
    private int[] getDecimalArray(String valE) {
        String[] valEArr = valE.split(" ");
        int[] valArr = new int[valEArr.length];
        for (int x = 0; x < valEArr.length; x++) {
            valArr[x] = G.HexToInt(valEArr[x]);
        }
        return valArr;
    }

    private void setHeaderCelDeSel(TextView txt) {
        txt.setTextColor(getColorRes(R.color.color_header_cell));
        txt.setTypeface(null, Typeface.NORMAL);
        txt.setBackgroundResource(R.drawable.border_header);
    }

    private void setHeaderCelSel(TextView txt) {
        txt.setTextColor(getColorRes(R.color.color_sel_border_cell));
        txt.setTypeface(null, Typeface.BOLD);
        txt.setBackgroundResource(R.drawable.border_header_select);
    }

    /**
     * change 0 toggles the flag, 1 sets it and any other value clears it. Cells with no text are
     * left alone.
     */
    private void changeCalSal(final TextView txt, int change) {
        factor f = (factor) txt.getTag();
        String vt = txt.getText().toString();
        if (!vt.isEmpty()) {
            if (change == 0) f.sel = !f.sel;
            else f.sel = change == 1;
            setCellSelect(txt, f.sel);
        }
    }

    /**
     * When a cell is deselected, its colour is recomputed from the cell's displayed text parsed as
     * an int.
     */
    private void setCellSelect(final TextView txt, boolean sel) {
        txt.setTextColor(getColorRes(R.color.white));
        if (sel) txt.setBackgroundResource(R.drawable.lborder_cel_sel);
        else {
            int con = G.to_int(txt.getText().toString());
            setCelNormal(txt, con);
        }
    }

    private void setCelNormal(TextView txt, final int content) {
        setCellRGBColor(txt, content);
    }

    /**
     * The background is replaced only for unselected cells, so a selected cell keeps its selection
     * border even when its value is recoloured.
     */
    private void setCellRGBColor(TextView txt, int content) {

        G.debug("setCelNormal", "" + content);
        int fixVal = fixMaxByteVal(content);
        factor f = (factor) txt.getTag();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getColorRBG(fixVal));
        drawable.setStroke(1, getColorRes(R.color.white_2));
        if (!f.sel) {
            if (Build.VERSION.SDK_INT < 16)
                txt.setBackgroundDrawable(drawable);
            else txt.setBackground(drawable);
            txt.setTextColor(getColorRes(R.color.blak));
        }
        G.debug("setCellRGBColor", "val:" + content + " valFix:" + fixVal + " maxByteValue:" + maxI + " getColorRBG:" + getColorRBG(fixVal));
    }


    /**
     * Maps min..maxI linearly onto 0..max. With min 20, maxI 220 and content 120: 100/200*250 =
     * 125. If maxI is 0, the raw value is returned.
     */
    private int fixMaxByteVal(int content) {
        if (maxI == 0) return content;
        return (int) (((float) (content - min) / (maxI - min)) * max);
    }

    /**
     * Stops 50 to 250 carry colours. Values above the scaled maximum are clamped to max. The first
     * stop at or above the value is chosen, and the colour is blended from the -1 base entry to
     * that stop. For 125 the stop is 150, giving p = 126/151 ≈ 0.83 between logoBlue and yellow.
     */
    private int getColorRBG(int val) {
        HashMap<Integer, Integer> mHMapColors = new HashMap<Integer, Integer>();
        mHMapColors.put(50, getColorRes(R.color.newBlue50));
        mHMapColors.put(100, getColorRes(R.color.color6));
        mHMapColors.put(150, getColorRes(R.color.yellow));
        mHMapColors.put(200, getColorRes(R.color.error_color_material_dark));
        mHMapColors.put(250, getColorRes(R.color.red));

        val = val > fixMaxByteVal(maxI) ? max : val;
        HashMap<Integer, Integer> hmap = new HashMap<Integer, Integer>();
        hmap.put(-1, getColorRes(R.color.logoBlue));
        for (int i = 50; i <= 250; i += 50) {
            Map.Entry<Integer, Integer> ent = getHMapByKey(mHMapColors, i);
            for (Map.Entry<Integer, Integer> stringEntry : hmap.entrySet()) {
                if (ent.getKey() >= val) {
                    return getColor(stringEntry, ent, val);
                }
            }
        }
        return getColorRes(R.color.newBlue50);
    }

    /**
     * Linear search by key; returns null when the key is absent.
     */
    private Map.Entry<Integer, Integer> getHMapByKey(HashMap<Integer, Integer> hm, int val) {
        for (Map.Entry<Integer, Integer> stringEntry : hm.entrySet()) {
            if (stringEntry.getKey() == val) return stringEntry;
        }
        return null;
    }

    /**
     * Blends each RGB channel separately, with p = 0 giving the first entry's colour and p = 1 the
     * second's.
     */
    private int getColor(Map.Entry<Integer, Integer> stringEntry, Map.Entry<Integer, Integer> ent, int val) {
        float p = (float) (val - stringEntry.getKey()) / (ent.getKey() - stringEntry.getKey());
        int color1 = stringEntry.getValue();
        int color2 = ent.getValue();
        // Gradient from color1 to color2
        return Color.rgb(
                interpolate(Color.red(color1), Color.red(color2), p),
                interpolate(Color.green(color1), Color.green(color2), p),
                interpolate(Color.blue(color1), Color.blue(color2), p));
    }

    private int getColorRes(int blue) {
        return getResources().getColor(blue);
    }

    /**
     * Repaints every unselected data cell from its difference or raw value through the formula,
     * and resets each row's header in column 0.
     */
    private void deSelectsCells(TableLayout tl) {
        int c2 = CC;
        int r2 = CR;
        TableRow child;
        TextView txt;
        factor f;
        for (int r = 1; r <= r2; r++) {
            child = (TableRow) tl.getChildAt(r);
            for (int c = 1; c <= c2; c++) {
                txt = (TextView) (child.getChildAt(c));
                f = (factor) txt.getTag();
                if (!f.sel) {
                    int dif = showDifference() ? getDiff(f.pos) : getIntValues(derivData, f.pos);
                    setCelNormal(txt, getCalcFormula(dif));
                }
                if (r == 0)
                    setHeaderCelDeSel(txt);
            }
            setHeaderCelDeSel((TextView) (child.getChildAt(0)));
        }
    }

    private TextView getCell(TableLayout tl, int r, int c, boolean rotate) {
        // a rotated map swaps row and column
        if (rotate) {
            int tmp = c;
            c = r;
            r = tmp;
        }
        // r picks the TableRow among the table's children and c the TextView inside that row.
        return (TextView) ((TableRow) tl.getChildAt(r)).getChildAt(c);
    }

    private TextView getCell(TableLayout tl, int r, int c) {
        return getCell(tl, r, c, false);
    }

    /**
     * Matching is case-insensitive because both strings are uppercased. The value starts one
     * character after the name, assuming a one-character separator, and runs to the next noT. For
     * "A=12;B=3", name a, sp "=", noT ";" it gives "12". noT must follow the value, otherwise
     * substring throws.
     */
    public static String GetStringFormNotation(String str, String name, String sp, String noT) {
        str = str.toUpperCase();
        name = name.toUpperCase();
        if (str.indexOf(name + sp) > -1) {
            int start = str.indexOf(name + sp) + name.length() + 1;
            return str.substring(start, str.indexOf(noT, start)).trim();
        }
        return "";
    }

    /**
     * Null, empty or unparsable input all give 0.
     */
    public static int to_int(String in) {
        try {
            if (in != null && !in.equals("")) return Integer.parseInt(in);
            else return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    private int interpolate(float a, float b, float proportion) {
        return (int) (a + (b - a) * proportion);
    }

    /**
     * Tag attached to every grid TextView; pos stays -1 on header cells.
     */
    class factor {
        public int pos = -1;
        public int c;
        public int r;
        public boolean sel;

    }

    private void setDif() {

    }

}
