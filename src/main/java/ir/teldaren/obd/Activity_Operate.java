/*
 * Runs a stored sequence of commands against a connected unit, either as an operation or as a
 * configuration write, while it can poll live parameters alongside. onCreate reads the chosen
 * entry from G and the intent extras, builds the input controls, the live-parameter list and a row
 * of start buttons, then queues any enter-test commands. A button press validates the input;
 * StartOperationStep then walks the sequence one cseq at a time through NextOperationSeq, and each
 * StartOperationTask's onPostExecute calls NextOperationSeq again. Live polling is paused for each
 * step and resumed when the sequence ends, and closedTaskSeqNo lets the dialog's end button stop
 * looping steps.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.AdapterNote_LiveParam_Opertate;
import ir.teldaren.obd.listView.Adapter_Note_OprButton;
import ir.teldaren.obd.listView.RecyclerItemClickListener;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.listView.StructNote_MainCmd;
import ir.teldaren.obd.listView.StructNote_Menu;
import ir.teldaren.obd.listView.StructNote_OprButton;
import ir.teldaren.obd.listView.StructNote_UnitProp;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.ExpandableTextView;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Tools;
import ir.teldaren.obd.utils.cn.cnMan;
import ir.teldaren.obd.utils.component.ProgressDialogZar;
import ir.teldaren.obd.utils.worker;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.cipher.so.CipherClient;

public class Activity_Operate extends Activity {
    private static final String TAG = Activity_Operate.class.getName();
    private TextView menu_level;
    private TextView txt_OperationName;
    private ExpandableTextView txt_OperationDesc;
    private TextView txt_rangeLbl;
    private Spinner spn_range;
    private TextView txt_range;
    private Button btn_add;
    private Button btn_reduce;
    private CheckBox chk_ImExpert;
    private CheckBox chk_runAChange;
    private SeekBar seekBar;
    private ListView paramListView;
    private LinearLayout layout_range;
    ProgressDialogZar pDialogTest;
    String SubGroupIDStr;
    /**
     * True when the operation takes a user value; it decides whether the range layout is shown and
     * whether getCmdList patches the value into command bytes.
     */
    private Boolean HaveInputValue = false;
    private CountDownTimer timer;
    /**
     * Bounds read from the first config command's cmin and cmax columns. For numeric input they
     * bound the value; for text input, max is the maximum length.
     */
    private double min = 0, max = 0;
    int unitId = 0;
    SharedPreferences prefs;
    String cmdType;
    cnMan connectionManager = new cnMan();
    /**
     * Time of the last accepted plus or minus press, which get_rangeVal uses to ignore presses
     * that come within 1500 ms of it.
     */
    private Long lastTimeSelected = 0L;
    /**
     * Runs on the main thread, so background tasks post message codes here instead of touching
     * views. Connection and command failures toast and then finish the activity, while the two
     * no-data codes and the operation results only toast.
     */
    private Handler mHandler = new Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            G.debug(TAG, "Message received on handler");

            switch (msg.what) {
                case NO_BLUETOOTH_DEVICE_SELECTED:
                    G.makeToast(getString(R.string.text_bluetooth_nodevice));
                    finish();
                    break;
                case CANNOT_CONNECT_TO_DEVICE:
                    G.makeToast(getString(R.string.text_bluetooth_error_connecting));
                    finish();
                    break;
                case NO_DATA:
                    G.makeToast(getString(R.string.text_dtc_no_data));
                    break;
                case OBD_COMMAND_FAILURE:
                    G.makeToast(getString(R.string.text_obd_command_failure));
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IO:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IO");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_MIS:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " MIS");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_IE:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " IE");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_UTC:
                    G.makeToast(getString(R.string.text_obd_command_failure) + " UTC");
                    finish();
                    break;
                case OBD_COMMAND_FAILURE_NODATA:
                    G.makeToastLong(getString(R.string.text_noerrors));
                    break;
                case Operation_OK:
                    // A success toast appears only in configuration mode; in operation mode a
                    // successful step is silent and the final summary comes from NextOperationSeq.
                    if (isConfig())
                        G.makeToast(getString(R.string.frm_EcuConfigurationDone));
                    break;
                case Operation_Not_OK:
                    // arg1 carries the Error7FCode of the last response, which CheckSuccess puts
                    // into the message.
                    G.makeToastLong(getString(R.string.msg_Opration_isnotComplate) + "\n" + LocalDataBase.getErr7FMessage(msg.arg1));
                    break;
            }
            return false;
        }
    });
    /**
     * Menu id of the opened entry. It is only set in operation mode and stays 0 for configuration,
     * and the button, live-parameter and monitor queries all use it as their parent.
     */
    private int paRentId = 0;

    /**
     * Message codes for mHandler. They are compared only with each other, so their values matter
     * only in being distinct.
     */
    private static final int NO_BLUETOOTH_DEVICE_SELECTED = 0;
    private static final int CANNOT_CONNECT_TO_DEVICE = 1;
    private static final int NO_DATA = 3;
    private static final int Operation_OK = 4;
    private static final int OBD_COMMAND_FAILURE = 10;
    private static final int OBD_COMMAND_FAILURE_IO = 11;
    private static final int OBD_COMMAND_FAILURE_UTC = 12;
    private static final int OBD_COMMAND_FAILURE_IE = 13;
    private static final int OBD_COMMAND_FAILURE_MIS = 14;
    private static final int OBD_COMMAND_FAILURE_NODATA = 15;
    private static final int Operation_Not_OK = 16;
    /**
     * One entry per start button. The main start or config button comes first, at position 0,
     * which get_rangeVal relies on when it re-runs after a change, and menu_type 8 entries follow.
     */
    private List<StructNote_OprButton> OprButtonList = new ArrayList<>();
    private ArrayAdapter adapterParam;
    private GetLiveDataTask gTaskParam;
    ArrayList<StructNote_MainCmd> mNotes;
    /**
     * Command id of each live-parameter row, indexed by row position, so a live response can be
     * mapped back to the row that shows it. An empty array means there are no monitor parameters.
     */
    int[] menu_cmd_id;
    private StartOperationTask operationTask;
    private RecyclerView recyclerView;
    private int cmdGroupId;
    private int menucmdGroupId;
    /**
     * maxSeq is the highest cseq in the current group and currentSeq is the step being run.
     * closedTaskSeqNo is the step the user asked to stop, with -1 meaning no stop request.
     */
    int maxSeq = 0, currentSeq = 0, closedTaskSeqNo = -1;
    /**
     * Reset to true at each start. Any failed step clears it, and the completion toast at the end
     * of the sequence appears only while it is still true.
     */
    boolean successStateInAllOpr = true;
    /**
     * Byte offset added to every B index in FixCmd. It is set only when a formula contains FMC and
     * is kept for later calls until another FMC formula replaces it.
     */
    int FMC = 0;
    /**
     * Loop flag for GetLiveDataTask, changed only by Play_ShowParam.
     */
    private boolean isPaused = true;
    String OprDesc, OprName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SetupObject();
        // The intent extra ftype picks the mode. Value 1 means a configuration write for
        // G.Selected_liveNode; anything else runs the operation in G.SelectNote_ManMenu.
        if (isConfig()) {
            cmdGroupId = G.Selected_liveNode.m_cmdgroupid;
            OprName = G.Selected_liveNode.m_Name;
            OprDesc = G.Selected_liveNode.m_Desc;
            OprButtonList.add(new StructNote_OprButton(getString(R.string.lbl_config), cmdGroupId, 0));
            txt_OperationDesc.setText(OprDesc);
            txt_OperationDesc.makeExpandable(OprDesc, 2);
            // In configuration mode cmdType is a single ordinal. Because it is later placed in
            // "ctype in (...)", a one-element list works just as well as the longer list built for
            // operations.
            cmdType = G.to_str(getCommandTypeOrdinal(Commandtype.cmd_SetValue_Configuration_15));
            txt_OperationName.setText(getString(R.string.lbl_config) + " «" + OprName + "»");
            HaveInputValue = true;
            setTitle(getString(R.string.frm_EcuConfiguration));

            chk_ImExpert.setVisibility(View.VISIBLE);
            SubGroupIDStr = getSubGroupIDs(cmdGroupId);
        } else {
            cmdGroupId = G.SelectNote_ManMenu.cmdGroupId;
            SubGroupIDStr = getSubGroupIDs(cmdGroupId);
            OprName = G.SelectNote_ManMenu.name;
            OprDesc = G.SelectNote_ManMenu.desc;

            txt_OperationName.setText(getString(R.string.lbl_operation) + " «" + OprName + "»");
            txt_OperationDesc.setText(OprDesc);
            txt_OperationDesc.makeExpandable(OprDesc, 2);
            paRentId = G.SelectNote_ManMenu.id;
            // cmdType is a comma-separated list of command-type ordinals that every later query
            // places inside "ctype in (...)", so it limits which rows of the group count as steps
            // of this operation.
            cmdType = getCommandTypeOrdinal(Commandtype.cmd_Operation)
                    + "," + getCommandTypeOrdinal(Commandtype.cmd_GroupLoop_17) + " ," + getCommandTypeOrdinal(Commandtype.cmd_SingleLoop_21) + " ,"
                    + getCommandTypeOrdinal(Commandtype.cmd_EndOperation_10) + " ," + getCommandTypeOrdinal(Commandtype.cmd_MessageBox_29)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_Opr_IgnoreResp_36)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_Opr_RespIsImportant_39)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_ReInit)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_Condition_42)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_BatchCommand)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_CloseSession_37)
                    + " ," + getCommandTypeOrdinal(Commandtype.cmd_LoopUnlimited_27);
            // A start button is added only when the group has at least one command of these types.
            // A value is required when a command takes input or when the unit is a property list.
            if (cmdGroupId > 0 && LocalDataBase.CheckTestHaveCmd(cmdGroupId, cmdType)) {
                OprButtonList.add(new StructNote_OprButton(getString(R.string.btn_start), cmdGroupId, 0));
                HaveInputValue = LocalDataBase.CheckTestHaveInputValue(cmdGroupId, cmdType, "", SubGroupIDStr) || getUnitName("isporp", getUnitId()).equals("1");
            }
            chk_ImExpert.setVisibility(View.GONE);
        }
        // Remembers the group that was opened, because cmdGroupId is later overwritten with the
        // group of whichever button is pressed.
        menucmdGroupId = cmdGroupId;
        if (HaveInputValue) {
            int id = getFirstConfigId();
            min = getRangeVal("cmin");
            max = getRangeVal("cmax");
            // The seek bar counts from 0, so its progress is the value minus min. For example, min
            // 10 and max 50 give a bar max of 40, and a value of 25 sits at progress 15.
            seekBar.setMax(G.to_int(max - min) / 1);
            String unitName = getUnitName("name", unitId = getUnitId());
            String unitSimb = getUnitName("Symbol", unitId);
            // The label is left unchanged when both bounds are 0. Equal bounds are shown as a
            // single value, and otherwise the label shows the range with its unit name.
            if (max != 0 || min != 0)
                if (min == max)
                    txt_rangeLbl.setText(getString(R.string.rc_lblvalue) + " " + min + " " + getString(R.string.rc_lbl_enterchar));
                else
                    txt_rangeLbl.setText(getString(R.string.rc_lbl_range) + " " + min + " " + getString(R.string.rc_lbl_to) + " " + max + " " + unitName + " " + getString(R.string.rc_lbl_rangeenter));
            // A unit whose isporp field is 1 offers a fixed list of values, so the spinner
            // replaces the text field and the step buttons.
            HaveProp = getUnitName("isporp", unitId).equals("1");
            if (HaveProp) {
                txt_range.setVisibility(View.GONE);
                invisibleRangeNavigator();
                txt_rangeLbl.setText(getString(R.string.rc_lbl_select_value));
                G.setSpn(spn_range, unitId, getValue());
            } else {
                // For text-like input, max is a length. A buffered earlier entry is restored only
                // when its length equals max, and a non-empty svalue extra takes precedence over
                // it.
                if (inputIsTextBox(id)) {
                    if (G.un.bufferSession != null)
                        if (max == G.un.bufferSession.length())
                            txt_range.setText(G.un.bufferSession);
                    if (!getSValue().isEmpty()) txt_range.setText(getSValue());
                    invisibleRangeNavigator();
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(G.to_int(max));
                    txt_range.setFilters(FilterArray);
                } else
                    txt_range.setText(getValue());

                // Character, alphabet and hex inputs need the text keyboard and the same
                // max-length filter.
                if (getDataType(id) == ConfigTypeEnum.CharText
                        || getDataType(id) == ConfigTypeEnum.AlphabetText
                        || getDataType(id) == ConfigTypeEnum.HexText) {
                    txt_range.setHint(getString(R.string.lbl_Enter_Car));
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(G.to_int(max));
                    txt_range.setFilters(FilterArray);
                    txt_range.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                spn_range.setVisibility(View.GONE);
                // The hint gets the unit symbol in parentheses, or no parentheses when the symbol
                // is empty; for a text-like input this replaces the hint set just above.
                if (unitSimb != null)
                    txt_range.setHint(getString(R.string.rc_msg_please_fill_number_value) + (unitSimb.equals("") ? "" : "(") + unitSimb + (unitSimb.equals("") ? "" : ")"));
            }
        } else
            layout_range.setVisibility(View.GONE);
        // mNotes and menu_cmd_id must both be filled before Play_ShowParam runs, because the live
        // task iterates mNotes and HaveMonitorParam reads menu_cmd_id.
        fillMonitorCmdList();
        LoadAdapter(paRentId, 0);
        Play_ShowParam(true);
        setupButton();
        runEnterOperationOnTest();
    }

    private void invisibleRangeNavigator() {
        btn_add.setVisibility(View.GONE);
        btn_reduce.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
        chk_runAChange.setVisibility(View.GONE);
    }

    /**
     * Steps the typed value by sign times the step. The step is the UP value from the command's
     * format, or one twentieth of the range when there is none: with min 0, max 100 and no UP
     * value, a press adds 5. The result is rounded, clamped to the bounds and mirrored on the seek
     * bar.
     */
    private void get_rangeVal(int sign) {
        Long time = System.currentTimeMillis();
        if (time - lastTimeSelected > 1500) {
            lastTimeSelected = time;
            Double val = G.to_double(txt_range.getText().toString());
            double step = getUpDownValue();
            if (step > 0) val = val + (step * sign);
            else val = val + (((max - min) / 20) * sign);
            String aVal = G.roundDouble(val, getRangeVal("decimalp"));
            if (val < min) aVal = min + "";
            if (val > max) aVal = max + "";
            double temp = G.to_double(aVal) - min;
            seekBar.setProgress(G.to_int(temp));
            txt_range.setText(aVal);
            // With run-after-change checked, each accepted step re-runs the first button's group
            // at once.
            if (chk_runAChange.isChecked())
                startOpr(0);
        }
    }

    /**
     * Adds the menu_type 8 entries as extra buttons after the start button and lays them out in a
     * horizontal grid. A click runs the group of the clicked button.
     */
    private void setupButton() {
        List<StructNote_Menu> lstMenu = LocalDataBase.GetNods_Menus(paRentId, 0, " and menu_type in (8)");
        for (StructNote_Menu m : lstMenu)
            OprButtonList.add(new StructNote_OprButton(m.name, m.cmdGroupID, 0));
        final Adapter_Note_OprButton mAdapter = new Adapter_Note_OprButton(OprButtonList);
        // On a horizontal GridLayoutManager the span count is the number of rows, so up to four
        // buttons sit in one row and more buttons wrap into two.
        int columnCount = (mAdapter.getItemCount() <= 4 ? 1 : 2);
        RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), columnCount, GridLayoutManager.HORIZONTAL, false) {

            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                // Fit up to four buttons across the width, leaving 4dp per button for padding
                final int columns = mAdapter.getItemCount() <= 4 ? mAdapter.getItemCount() : 4;
                lp.width = (getWidth() - G.convertDpToPixel(columns * 4, G.context)) / columns;
                return true;
            }
        };
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bounds check ignores touches on positions that have no entry in
                // OprButtonList.
                if (OprButtonList.size() > position)
                    startOpr(position);
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Sets cmdGroupId to the group of the chosen button before startOperate, and every later
     * sequence query reads that field.
     */
    private void startOpr(int GridSelectPos) {
        cmdGroupId = OprButtonList.get(GridSelectPos).getGroupID();
        startOperate();
    }

    /**
     * Inflates the layout, binds the views and wires the plus and minus buttons to get_rangeVal.
     * It must run before anything in onCreate touches a view field.
     */
    private void SetupObject() {
        setContentView(R.layout.layout_oprate);
        paramListView = findViewById(R.id.listView);
        layout_range = findViewById(R.id.layout_range);
        txt_OperationName = findViewById(R.id.txt_OprationName);
        txt_OperationDesc = findViewById(R.id.txt_OprationDesc);
        txt_OperationDesc.setMovementMethod(new ScrollingMovementMethod());
        chk_ImExpert = findViewById(R.id.chk_ImExpert);
        txt_range = findViewById(R.id.txt_range);
        btn_add = findViewById(R.id.btn_add);
        seekBar = findViewById(R.id.seekBar);
        chk_runAChange = findViewById(R.id.chk_runAfterChange);

        btn_reduce = findViewById(R.id.btn_reduce);
        txt_rangeLbl = findViewById(R.id.txt_rangelbl);
        spn_range = findViewById(R.id.spn_range);
        recyclerView = findViewById(R.id.recyclerView);
        menu_level = findViewById(R.id.menu_level);
        menu_level.setText(G.un.menu_level);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar arg0, int val, boolean arg2) {
            }


            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_rangeVal(1);
            }
        });

        btn_reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                get_rangeVal(-1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_test_opration, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Adds the group of the last-pressed button, or the opened group if none was pressed,
            // to the schedule for the current G.un.eid.
            case R.id.action_add_to_schedule:
                ConfigActivity.addCmdGroupToSchedule(cmdGroupId, G.un.eid);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StartOperationStep creates its progress dialog on G.currentactivity, so this must point
        // at this activity before a run starts.
        G.currentactivity = this;
        G.CheckDeveloperOpt();
    }

    @Override
    protected void onDestroy() {
        // Exit commands for the unit and for the test are queued before live polling is stopped.
        // Both are skipped while currentSeq is still 0, the value it has before any run.
        runExitOperationOnEcu();
        runExitOperationOnTest();
        RealiseTask();
        super.onDestroy();
    }

    /**
     * With Seq 0 no cseq filter is added, so the query reads the group-level description that
     * StartOperationStep shows first; a positive Seq gives that step's text.
     */
    private String GetMagFromGroup(int GroupId, int Seq) {
        return LocalDataBase.GetValueFromGroupWithFilter(GroupId + SubGroupIDStr, "cdesc", Seq > 0 ? " and cseq=" + Seq : "");
    }

    /**
     * Returns the ctype ordinal of the command at a given cseq, which decides whether a step is a
     * condition or whether the next step is an end-operation step.
     */
    private int GetTypeFromGroup(int Seq) {
        return LocalDataBase.GetValueFromGroupWithFilterInt(cmdGroupId + SubGroupIDStr, "ctype", " and cseq=" + Seq);
    }

    /**
     * Configuration mode is on only when the ftype extra equals "1"; an intent without extras
     * always means operation mode.
     */
    private boolean isConfig() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) return intent.getExtras().getString("ftype").equals("1");
        else return false;
    }

    private String getValue() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) return intent.getExtras().getString("fvalue");
        else return "";
    }

    /**
     * Strips the separators /, comma, - and _ from the svalue extra, so "12/34-5" becomes "12345"
     * before it prefills the text field.
     */
    private String getSValue() {
        Intent intent = getIntent();
        if (intent.getExtras() != null)
            return intent.getExtras().getString("svalue").replaceAll("/|,|-|_", "");
        else return "";
    }

    private String getMValue() {
        Intent intent = getIntent();
        if (intent.getExtras() != null) return intent.getExtras().getString("mvalue");
        else return "";
    }

    /**
     * Reads a numeric column of the first config command as an int, which is how the cmin, cmax
     * and decimalp columns are read.
     */
    private Integer getRangeVal(String ValueName) {
        return G.to_int(GetVFromCmd(ValueName, getFirstConfigId()));
    }

    /**
     * The step for the plus and minus buttons is the UP entry of the command's format column; a
     * missing entry yields 0, and get_rangeVal then uses a twentieth of the range.
     */
    private Double getUpDownValue() {
        String format = getStrFieldForCmd(getFirstConfigId(), "format", "");
        return G.to_double(G.GetStrFormBracket(format, "UP"));
    }

    private String getUnitName(String FeldName, int unitId) {
        return (G.to_str(LocalDataBase.Get_value_with_in(CipherClient.t_d_u(), FeldName, "id", unitId + "", "")));
    }

    /**
     * Returns ",<ids>" from the SUBGRPS entry of the group's sub-group command, or "" when there
     * is none. Appending this to a group id gives a list such as "12,30,31" that lets the group
     * queries cover the sub-groups too.
     */
    private String getSubGroupIDs(int GroupId) {
        String ret = G.GetStrFormBracket(G.String_ASE(LocalDataBase.Get_value_with_in(CipherClient.t_d_c(), "cformula", " and group_id = " + GroupId + " and ctype = " + getCommandTypeOrdinal(Commandtype.cmd_SubGroupInOperation) + ""), false), "SUBGRPS");
        if (!ret.isEmpty()) ret = "," + ret;
        return ret;
    }

    private int getUnitId() {
        return G.to_int(GetVFromCmd("cunit", getFirstConfigId()));
    }

    private String getFormulaFromConfigGroup(int CmdId) {
        return (getStrFieldForCmd(CmdId, "cformula", "and ctype in (" + cmdType + ")"));
    }

    private String getStrFieldForCmd(int CmdId, String colName, String WhereStr) {
        return (G.String_ASE(LocalDataBase.Get_value_with_in(CipherClient.t_d_c(), colName, "id", G.to_str(CmdId), WhereStr), false));
    }

    /**
     * A selected live node supplies its own command id. Otherwise the lookup takes the first
     * matching command of the group and its sub-groups.
     */
    private int getParamCmdId() {
        if (G.Selected_liveNode != null)
            return G.Selected_liveNode.m_cmdid;
        else
            return LocalDataBase.GetCmdIdFromGroup(cmdGroupId + SubGroupIDStr, cmdType, true);
    }

    /**
     * When the group holds an FMC command, range, unit and format come from the parameter command;
     * otherwise they come from the group's first matching command.
     */
    private int getFirstConfigId() {
        if (getFMCConfigCmdId() > 1) return getParamCmdId();
        else
            return LocalDataBase.GetCmdIdFromGroup(cmdGroupId + SubGroupIDStr, cmdType, true);
    }

    /**
     * Returns the id of the group command whose formula contains FMC, or 0 if it has none;
     * getFirstConfigId tests the result with > 1.
     */
    private int getFMCConfigCmdId() {
        int pCmd = LocalDataBase.GetCmdIdFromGroup(cmdGroupId + SubGroupIDStr, cmdType, false);
        String FMC = LocalDataBase.getFormulaCmd(pCmd);
        if (FMC.contains("FMC")) return pCmd;
        return 0;
    }

    private String GetVFromCmd(String ValueName, int Id) {
        return (LocalDataBase.Get_value_with_in(CipherClient.t_d_c(), ValueName, "id", G.to_str(Id), ""));
    }

    /**
     * Stopping a run only pauses live polling; the currentSeq value is logged.
     */
    private void RealiseTask() {
        G.debug("Zar_Opr_RealiseTask", currentSeq + "");
        Play_ShowParam(false);
    }

    /**
     * Runs the command group named by the EXT attribute when it is non-zero and a run has
     * happened. The listener callbacks are left empty, so the result is not checked.
     */
    private void runExitOperationOnEcu() {
        worker.worker_Task t = new worker.worker_Task(false);
        t.showProgress = true;
        t.progressMessageRsID = R.string.close_sessionProgress;
        int gId = G.un.getAttributeInt("EXT");
        if (gId != 0 && currentSeq != 0) {
            t.setListener(new worker._workerListener() {
                @Override
                public void OnPreExecute() {

                }

                @Override
                public void OnPostExecute(String Message) {

                }

                @Override
                public void OnProgressUpdate(int Position, ArrayList<Response> Rsp) {

                }
            });
            ArrayList<Request> cmd = LocalDataBase.get_CmdArrayList(gId, "");
            t.execute(cmd);
        }
    }

    private void runExitOperationOnTest() {
        worker.worker_Task t = new worker.worker_Task(false);
        t.showProgress = true;
        t.progressMessageRsID = R.string.close_sessionProgress;
        // Queues the opened group's exit-test commands only after a run has happened; the enter
        // counterpart below runs from onCreate with no such condition.
        if (LocalDataBase.CheckTestHaveCmd(menucmdGroupId, Commandtype.cmd_runInExitTestOperation_45) && currentSeq != 0) {
            t.setListener(new worker._workerListener() {
                @Override
                public void OnPreExecute() {

                }

                @Override
                public void OnPostExecute(String Message) {

                }

                @Override
                public void OnProgressUpdate(int Position, ArrayList<Response> Rsp) {

                }
            });
            ArrayList<Request> cmd = LocalDataBase.get_CmdArrayList(menucmdGroupId, " and ctype =" + Commandtype.cmd_runInExitTestOperation_45.ordinal());
            t.execute(cmd);
        }
    }

    private void runEnterOperationOnTest() {
        worker.worker_Task t = new worker.worker_Task(false);
        t.showProgress = true;
        t.progressMessageRsID = R.string.in_opening_session;
        if (LocalDataBase.CheckTestHaveCmd(menucmdGroupId, Commandtype.cmd_runInEnterTestOperation_46)) {
            t.setListener(new worker._workerListener() {
                @Override
                public void OnPreExecute() {

                }

                @Override
                public void OnPostExecute(String Message) {

                }

                @Override
                public void OnProgressUpdate(int Position, ArrayList<Response> Rsp) {

                }
            });
            ArrayList<Request> cmd = LocalDataBase.get_CmdArrayList(menucmdGroupId, " and ctype =" + Commandtype.cmd_runInEnterTestOperation_46.ordinal());
            t.execute(cmd);
        }
    }

    /**
     * Checks run in order, and the first failure toasts and returns. The checks are the expert box
     * in configuration mode, any monitored parameter outside its range, an empty value,
     * non-alphabet characters, a value or length outside min to max, non-hex text, and a missing
     * mvalue extra in configuration mode.
     */
    private void startOperate() {
        successStateInAllOpr = true;
        boolean isConfig = isConfig();
        if (!chk_ImExpert.isChecked() & isConfig) {
            G.makeToast(getString(R.string.rc_msg_please_sel_i_am_professional));
            return;
        }
        // NotValidRange is set by UpdateLivaDataValue from live values, so a run is blocked while
        // any monitored parameter shows red.
        if (HaveMonitorParam())
            for (int i = 0; i < adapterParam.getCount(); i++)
                if (((StructNote_LiveParam) adapterParam.getItem(i)).NotValidRange) {
                    G.makeToastLong(getString(R.string.rc_msg_please_not_valid_range_in_test));
                    return;
                }

        if (HaveInputValue) {
            if (getSelValue().equals("")) {
                G.makeToast(getString(R.string.rc_msg_please_fill_range));
                return;
            }
            int id = getFirstConfigId();
            double nVal = 0;
            // For text input the range check applies to the length, so with max 17 an 18-character
            // entry is rejected.
            if (inputIsTextBox(id)) nVal = getSelValue().length();
            else nVal = G.to_double(getSelValue());
            if (getDataType(id) == ConfigTypeEnum.AlphabetText && !CheckAlphabetChar(getSelValue())) {
                G.makeToast(getString(R.string.rc_msg_please_fill_valid_Value));
                return;
            }
            if ((nVal < min || nVal > max) && !HaveProp) {
                G.makeToast(getString(R.string.rc_msg_please_fill_value_in_range));
                return;
            }
            if (getDataType(id) == ConfigTypeEnum.HexText && !G.isHexadecimal(getSelValue())) {
                G.makeToast(getString(R.string.rc_msg_invalid_input_value));
                return;
            }
            if (isConfig & getMValue().isEmpty()) {
                G.makeToast(getString(R.string.rc_msg_No_loading_Config));
                return;
            }
        }
        // CheckSocket pauses live polling and toasts when there is no connection, but the sequence
        // still starts after it.
        CheckSocket();
        StartOperationStep();
    }

    /**
     * Each character is passed to G.AlphabetToNumber, and a "-1" result for any one of them
     * rejects the whole string. An empty string passes.
     */
    private boolean CheckAlphabetChar(String ch) {
        for (int i = 0; i < ch.length(); i++)
            if (G.AlphabetToNumber(0, ch.substring(i, i + 1)).equals("-1"))
                return false;
        return true;
    }

    /**
     * Everything except a value list or a plain integer is typed as text, which changes how the
     * range check and FixCmd read the value.
     */
    private boolean inputIsTextBox(int id) {
        return !(getDataType(id) == ConfigTypeEnum.ListOfValue
                || getDataType(id) == ConfigTypeEnum.intNum);
    }

    private boolean HaveMonitorParam() {
        return menu_cmd_id.length > 0;
    }

    /**
     * Shows the group description in a new dialog, sets maxSeq from all matching commands and
     * resets both sequence counters to -1. NextOperationSeq then raises currentSeq to 0, so the
     * first step looked up is cseq 0.
     */
    private void StartOperationStep() {
        pDialogTest = new ProgressDialogZar(G.currentactivity, 2);
        ShowMsgBox(GetMagFromGroup(cmdGroupId, 0));
        maxSeq = GetMaxSeq(getCmdList("", HaveInputValue));
        currentSeq = -1;
        closedTaskSeqNo = -1;
        NextOperationSeq(0);
    }

    /**
     * Setting closedTaskSeqNo to the running step makes the step's loop in StartOperationTask see
     * isClosedTaskSeqNo as true and leave. It also cancels any countdown for a message-box step.
     */
    private void StopTestOperationTask() {
        try {
            closedTaskSeqNo = currentSeq;
            G.debug("Zar_Opr_StopTestOperationTask", currentSeq + "");
            if (timer != null) timer.cancel();
            if (!connectionManager.IsConnectSocket(prefs)) {
                G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
                return;
            }
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * The spinner's pvalue is used for list units; otherwise the typed text goes through
     * G.persianToDecimal. The typed value is also stored in G.un.bufferSession, which onCreate can
     * restore on a later visit.
     */
    private String getSelValue() {
        String Val = "";
        if (HaveProp)
            Val = ((StructNote_UnitProp) spn_range.getSelectedItem()).pvalue;
        else {
            Val = G.persianToDecimal(txt_range.getText().toString());
            G.un.bufferSession = Val;
        }
        return Val;
    }

    private boolean CheckSocket() {
        if (!connectionManager.IsConnectSocket(prefs)) {
            RealiseTask();
            G.makeToast(getString(R.string.rc_msg_NoConnect_to_device));
            return false;
        } else return true;
    }

    private Boolean HaveProp = false;

    /**
     * When a value is required, every command has its bytes patched with the selected value by
     * FixCmd. A command whose formula holds SPLTXT instead becomes one command per character of
     * the value, in its place in the list.
     */
    private ArrayList<Request> getCmdList(String AdditionalWhere, Boolean getValueFromPderameter) {
        ArrayList<Request> cmd_list = LocalDataBase.get_CmdArrayList(cmdGroupId + SubGroupIDStr, AdditionalWhere + " and ctype in (" + cmdType + ")");
        if (getValueFromPderameter) {
            int size = cmd_list.size();
            for (int i = 0; i < size; i++)
                if (cmd_list.get(i).cmd_formula.contains("SPLTXT")) {
                    ArrayList<Request> tmp = SplitValueToMultiCmd(cmd_list.get(i), getSelValue());
                    // The command is replaced in place by its split commands, which the loop
                    // then steps over.
                    cmd_list.remove(i);
                    cmd_list.addAll(i, tmp);
                    i += tmp.size() - 1;
                    size = cmd_list.size();
                } else
                    cmd_list.get(i).cmd_text = FixCmd(cmd_list.get(i).cmd_text, cmd_list.get(i).cmd_formula, getSelValue(), cmd_list.get(i).cmd_id);
        }
        return cmd_list;
    }

    /**
     * Evaluates an expression against the mainValue of the last response, or returns "" when there
     * are no responses.
     */
    private String setFNValue(String value, ArrayList<Response> MainParam) {
        Run_Request rRequest = new Run_Request();
        if (MainParam.size() > 0)
            return rRequest.getValueExp(value, MainParam.get(MainParam.size() - 1).mainValue, Commandtype.cmd_Param_2);
        else return "";
    }

    /**
     * For each character, clones the command and appends the character's position index and
     * G.CharTorHex of the character, so a three-letter value gives three commands. A clone failure
     * skips only that character.
     */
    private ArrayList<Request> SplitValueToMultiCmd(Request cmd_text, String value) {
        String AscCmd = cmd_text.cmd_text;
        ArrayList<Request> Ret = new ArrayList<Request>();
        for (int i = 0; i < value.length(); i++) {
            try {
                Request ascCmd = (Request) cmd_text.clone();
                String sel_alph = value.substring(i, i + 1);
                ascCmd.cmd_text = AscCmd + " " + G.to_Hex(i) + " " + G.CharTorHex(sel_alph);
                Ret.add(ascCmd);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return Ret;
    }

    /**
     * A step counts as closed when it is within one of closedTaskSeqNo; with closedTaskSeqNo at 5,
     * steps 4, 5 and 6 all match. A match resets closedTaskSeqNo to -1, so one stop request ends
     * only one loop, and at the reset value -1 step 0 also matches.
     */
    public boolean isClosedTaskSeqNo(int seqNo) {
        Boolean isClosed = (closedTaskSeqNo - 1 == seqNo || closedTaskSeqNo == seqNo || closedTaskSeqNo == seqNo - 1);
        if (isClosed)
            closedTaskSeqNo = -1;
        return isClosed;
    }

    /**
     * The task records currentSeq at creation, and cmd_list must not be empty because its first
     * command is read for the log.
     */
    private void exe_cmp_opr(ArrayList<Request> cmd_list) {
        operationTask = new StartOperationTask(cmd_list, currentSeq);
        operationTask.execute();
        G.debug("Zar_Opr_exe_cmp_opr_" + cmd_list.get(0).cmd_text, (currentSeq) + "");
    }

    /**
     * Posts the result to mHandler from the background thread. On failure, the last response's
     * Error7FCode goes into arg1 so the toast can name the error.
     */
    private void CheckSuccess(ArrayList<Response> Result) {
        if (G.checkSuccessRsp(Result)) {
            successStateInAllOpr = successStateInAllOpr & true;
            mHandler.obtainMessage(Operation_OK).sendToTarget();
        } else {
            successStateInAllOpr = false;
            int s7fCode = 0;
            if (Result.size() > 0)
                s7fCode = Result.get(Result.size() - 1).Error7FCode;
            mHandler.obtainMessage(Operation_Not_OK, s7fCode, 0).sendToTarget();
        }
    }

    /**
     * Returns the highest cmd_seq in the list, or 0 for a null or empty list, which then ends the
     * sequence after step 0.
     */
    private int GetMaxSeq(ArrayList<Request> list) {
        int maxI = 0;
        if (list != null)
            for (int i = 0; i < list.size(); i++)
                if (maxI < list.get(i).cmd_seq) maxI = list.get(i).cmd_seq;
        return maxI;
    }

    /**
     * Builds the final command text. A FRML formula is first narrowed to its inner text, then V[n]
     * placeholders are filled from mvalue, and the value is written into the byte positions that
     * the formula's index tokens name.
     */
    private String FixCmd(String ffCmd, String formula, String Value, int CmdId) {
        if (formula.contains("FRML"))
            formula = G.GetStrFormParenthesis(formula, "FRML");
        String ret = FillCmdForResp(ffCmd.trim(), getMValue());
        ConfigTypeEnum dataType = getDataType(CmdId);
        // An FMC formula supplies the byte offset, and the real layout is then read from the
        // parameter command's formula.
        if (formula.contains("FMC")) {
            FMC = G.GetIndexFormFormula(formula, "FMC");
            formula = G.String_ASE(GetVFromCmd("cformula", getParamCmdId()), false);
        }
        // A formula that is empty, contains IF, or leaves XX in the command means the command is
        // sent with only the V[n] substitutions.
        if (formula.trim().equals("")) return ret;
        if (formula.contains("IF")) return ret;
        if (ret.contains("XX")) return ret;
        // Each comma-separated term maps one piece of the value to byte B plus FMC. Which index
        // token applies depends on the data type: N and H take a two-character pair, while A and T
        // take one character.
        if (inputIsTextBox(CmdId)) {
            String[] Aformula = formula.split(",");
            for (String sAform : Aformula) {
                int nIndex = G.GetIndexFormFormula(sAform, "N");
                int aIndex = G.GetIndexFormFormula(sAform, "A");
                int tIndex = G.GetIndexFormFormula(sAform, "T");
                int hIndex = G.GetIndexFormFormula(sAform, "H");
                int bIndex = G.GetIndexFormFormula(sAform, "B") + FMC;
                if (dataType == ConfigTypeEnum.NumberText) {
                    // N[n] selects characters 2n-2 to 2n, so with the value "123456" and N[2], the
                    // pair "34" goes into the target byte.
                    int end = nIndex * 2;
                    int start = end - 2;
                    ret = ReplaceByte(ret, bIndex, Value.substring(start, end));
                }
                if (dataType == ConfigTypeEnum.AlphabetText)
                    ret = ReplaceByte(ret, bIndex, (G.AlphabetToHex(Value.substring(aIndex - 1, aIndex))));
                if (dataType == ConfigTypeEnum.CharText)
                    ret = ReplaceByte(ret, bIndex, (G.CharTorHex(Value.substring(tIndex - 1, tIndex))));
                if (dataType == ConfigTypeEnum.HexText) {
                    int end = hIndex * 2;
                    int start = end - 2;
                    ret = ReplaceByte(ret, bIndex, Value.substring(start, end));
                }
            }
        } else {
            // The value goes through the formula with G.CalcVal. With an O index the result is
            // written as bits at that offset; otherwise it is written as a hex number padded to C
            // bytes.
            int oIndex = G.GetIndexFormFormula(formula, "O");
            int bIndex = G.GetIndexFormFormula(formula, "B") + FMC;
            int cIndex = G.GetIndexFormFormula(formula, "C");
            String AValue = G.CalcVal(formula, Value);
            if (oIndex > -1)
                ret = ReplaceBit(ret, G.to_int(AValue), bIndex, oIndex, cIndex);
            else
                ret = ReplaceByte(ret, bIndex, fixHexLen(G.to_Hex(G.to_int(AValue)), cIndex));
        }
        return ret;
    }

    /**
     * Left-pads with zeros to cIndex bytes, with a minimum of one byte, so "A" with cIndex 2
     * becomes "000A".
     */
    private String fixHexLen(String hex, int cIndex) {
        if (cIndex <= 0) cIndex = 1;
        int cLen = cIndex * 2;
        return G.insertCher("0", cLen - hex.length()) + hex;
    }

    /**
     * The number of "V" letters in the command gives the number of passes. Each pass replaces the
     * first V[n] with byte n of rsp, so "2E V[2]" with rsp "62F1" becomes "2E F1".
     */
    private String FillCmdForResp(String ffCmd, String rsp) {
        int len = ffCmd.split("V").length;
        for (int i = 0; i < len - 1; i++) {
            int Index = G.GetIndexFormFormula(ffCmd, "V");
            ffCmd = ffCmd.replace("V[" + Index + "]", getHexByte(rsp, Index));
        }
        return ffCmd;
    }

    /**
     * index is 1-based, so index 1 reads A[0]. An index past the array gives "00", but an index of
     * 0 reaches A[-1].
     */
    private String getHexByte(String Hex, int index) {
        byte[] A = G.ToByteArray(Hex);
        if (A.length >= index) return (G.to_Hex(G.ByteToDecimal(A[index - 1])).toUpperCase());
        else return "00";
    }

    /**
     * Bits are numbered from the most significant end, so k 0 reads bit 7 and k 7 reads bit 0.
     */
    int getBit(int n, int k) {
        return (n >> Math.abs(k - 7)) & 1;
    }

    /**
     * Sets the bit at MSB-first position p to the low bit of b and keeps the other bits.
     */
    int modifyBit(int n, int p, int b) {
        int mask = 1 << Math.abs(p - 7);
        return (n & ~mask) | ((b << Math.abs(p - 7)) & mask);
    }

    /**
     * Copies the low count bits of p into positions start to start+count-1, counted MSB first. For
     * example, n 0, p 5 (binary 101), start 2 and count 3 give binary 00101000.
     */
    int modifyBits(int n, int p, int start, int count) {
        for (int i = 0; i < count; i++)
            n = modifyBit(n, (i + start), getBit(p, (i + (8 - count))));
        return n;
    }

    /**
     * Only the byte at the 1-based Index changes. The C width, at least 1, is the number of bits
     * written there, starting at MSB-first bit oIndex.
     */
    private String ReplaceBit(String H_HexS, int ConfigVal, int Index, int oIndex, int cIndex) {
        if (cIndex < 1) cIndex = 1;
        byte[] H_Hex = G.ToByteArray(H_HexS);
        for (int i = 0; i < H_Hex.length; i++)
            if (i == Index - 1)
                H_Hex[i] = (byte) modifyBits(H_Hex[i], ConfigVal, oIndex, cIndex);
        return G.to_Hex(H_Hex);
    }

    /**
     * Writes the bytes of ReplaceVal from the 1-based Index onwards. Index moves on by one after
     * each write while bytes are left: with Index_ 3 and a three-byte value, bytes 3, 4 and 5 are
     * replaced. A one-byte value replaces only byte Index_.
     */
    private String ReplaceByte(String H_HexS, int Index_, String ReplaceVal) {
        byte[] H_Hex = G.ToByteArray(H_HexS);
        int a = 0;
        int Index = Index_;
        for (int i = 0; i < H_Hex.length; i++) {
            if (i == Index - 1) {
                H_Hex[i] = G.ToByteArray(ReplaceVal)[a];
                a++;
                if (a < G.ToByteArray(ReplaceVal).length) Index++;
            }
        }
        return G.to_Hex(H_Hex);
    }

    /**
     * Classifies the input by the first token found in the config formula, checked in order: A[,
     * then N[, then T[ or SPLTXT, then H[. Without any of these it falls back to a value list when
     * the unit's isporp is 1, and to an integer otherwise. The unit check uses the unitId field.
     */
    private ConfigTypeEnum getDataType(int ConfigId) {
        String formula = getFormulaFromConfigGroup(ConfigId);
        if (formula.contains("A["))
            return ConfigTypeEnum.AlphabetText;
        else if (formula.contains("N["))
            return ConfigTypeEnum.NumberText;
        else if (formula.contains("T[")
                || formula.contains("SPLTXT"))
            return ConfigTypeEnum.CharText;
        else if (formula.contains("H["))
            return ConfigTypeEnum.HexText;
        else if (getUnitName("isporp", unitId).equals("1"))
            return ConfigTypeEnum.ListOfValue;
        else
            return ConfigTypeEnum.intNum;
    }

    /**
     * Kinds of user input; ListOfValue and intNum are numeric, and the others are treated as text.
     */
    enum ConfigTypeEnum {
        ListOfValue,
        intNum,
        NumberText,
        CharText,
        AlphabetText,
        HexText
    }

    /**
     * Builds a fresh progress dialog for the run. The positive button stops the current step
     * through EndDialog, and the negative Continue button is hidden until a message-box step shows
     * it.
     */
    private void ShowMsgBox(String message) {
        G.debug("Z" + TAG, "progressBarDialog.show");
        pDialogTest.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialogTest.setIcon(R.drawable.i_warning);
        pDialogTest.setTitle(getString(R.string.lbl_operation) + "«" + OprName + "»");
        pDialogTest.setProgress(0);
        pDialogTest.setMax(100);
        pDialogTest.setCancelable(false);
        pDialogTest.setMessage(message + "\n" + getString(R.string.txt_test_atantion));
        pDialogTest.setMessageType(0);
        pDialogTest.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_end_test), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EndDialog();
            }
        });
        pDialogTest.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.msg_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        pDialogTest.show();
        // Hidden here after show(), because the button only exists once the dialog is showing.
        pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
        pDialogTest.setMessageType(0);
    }

    /**
     * The OK button advances the sequence by one step.
     */
    private void ShowMsgInfo(String message) {
        pDialogTest.setIcon(R.drawable.i_warning);
        pDialogTest.setTitle(getString(R.string.lbl_operation) + "«" + OprName + "»");
        pDialogTest.setCancelable(false);
        pDialogTest.setMessage(message + "\n" + getString(R.string.txt_test_atantion));
        pDialogTest.setMessageType(1);
        pDialogTest.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NextOperationSeq(0);
            }
        });
        pDialogTest.show();
    }

    /**
     * Stops the running step. If the next step is an end-operation command, it is run next, looked
     * up by type instead of by cseq.
     */
    private void EndDialog() {
        G.debug("Zar_Opr_EndDialog", currentSeq + "");
        StopTestOperationTask();
        if (GetTypeFromGroup(currentSeq + 1) == getCommandTypeOrdinal(Commandtype.cmd_EndOperation_10))
            NextOperationSeq(getCommandTypeOrdinal(Commandtype.cmd_EndOperation_10));
    }


    /**
     * Moves to the next step and either finishes or runs it. A positive cmdType looks the step up
     * by command type instead of cseq, and this parameter hides the cmdType field of the same
     * name. Steps with no commands are skipped by recursion, so gaps in cseq numbering are
     * allowed.
     */
    private void NextOperationSeq(int cmdType) {
        currentSeq++;
        // Past the last step the dialog closes, and the completion toast appears only when no step
        // failed.
        if (maxSeq < currentSeq) {
            pDialogTest.dismiss();
            if (successStateInAllOpr)
                G.makeToast(getString(R.string.msg_Opr_Is_Compalte));
        } else {
            String sqlstr = cmdType > 0 ? " and ctype = " + cmdType : " and cseq = " + currentSeq;
            ArrayList<Request> list = getCmdList(sqlstr, HaveInputValue);
            if (list.size() == 0) {
                NextOperationSeq(0);
                G.debug("Zar_Opr_NextOperationSeq", currentSeq + "");
            } else {
                // A condition step keeps the message of the previous step; other steps show their
                // own description.
                if (GetTypeFromGroup(currentSeq) != getCommandTypeOrdinal(Commandtype.cmd_Condition_42))
                    ShowMsgBoxText(GetMagFromGroup(cmdGroupId, currentSeq));
                // The first command's type sets the dialog's message type. A ReInit step swaps the
                // list for the device setup and unit init commands, and a close-session step swaps
                // it for the close commands plus the init group's stop-communication commands.
                switch (list.get(0).cmd_type) {
                    case cmd_GroupLoop_17:
                    case cmd_SingleLoop_21:
                    case cmd_MessageBox_29:
                        pDialogTest.setMessageType(1);
                        break;
                    case cmd_inputBox_35:
                    case cmd_SplitValueToCommands:
                    case cmd_Condition_42:
                        break;
                    case cmd_ReInit:
                        list = G.un.getDeviceSetupCmd();
                        list.addAll(G.un.getECUInitCmdList(G.un.init_group_id, G.un.NoInit(), G.un.p));
                        break;
                    case cmd_CloseSession_37:
                        String tmpStr = " and ctype = " + getCommandTypeOrdinal(Commandtype.cmd_Stop_Communication_20);
                        list = G.un.getCloseCmd();
                        list.addAll(LocalDataBase.get_CmdArrayList(G.un.init_group_id, tmpStr));
                        break;
                    default:
                        pDialogTest.setMessageType(0);
                }
                // A message-box step sends nothing and waits for Continue. Every other step runs
                // in a background StartOperationTask.
                switch (list.get(0).cmd_type) {
                    case cmd_MessageBox_29:
                        long delay = list.get(0).cmd_time_delay;
                        String Formula = list.get(0).cmd_formula;
                        pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.INVISIBLE);
                                int OK_seq = 0;
                                if (Formula.contains("IF")) OK_seq = G.GetIntFormBracket(Formula, "OK");
                                // An IF formula with OK[n] jumps to step n; currentSeq is set one
                                // lower because NextOperationSeq increments it first.
                                if (OK_seq > 0) currentSeq = OK_seq - 1;
                                NextOperationSeq(0);
                            }
                        });
                        // A delay of 0 shows Continue at once; otherwise the countdown in runTimer
                        // shows it when the delay has run out.
                        if (delay == 0)
                            pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
                        else
                            runTimer((int) delay);
                        break;
                    default:
                        exe_cmp_opr(list);
                }
            }
        }
    }

    private int getCommandTypeOrdinal(Commandtype type) {
        return type.ordinal();
    }

    /**
     * Runs for delay+1 seconds and ticks every second, adding one to the progress on each tick.
     * Continue appears once progress reaches the delay, so with a 5-second delay it appears after
     * about five ticks.
     */
    private void runTimer(int cmd_time_delay) {
        pDialogTest.setMax(cmd_time_delay);
        pDialogTest.setProgress(0);
        timer = new CountDownTimer((cmd_time_delay + 1) * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                pDialogTest.setProgress(pDialogTest.getProgress() + 1);
                G.debug("runTimer", "" + pDialogTest.getProgress());
                if (pDialogTest.getProgress() >= pDialogTest.getMax())
                    EnableContinue();
            }

            public void onFinish() {
                try {
                    G.debug("runTimer", "onFinish");
                } catch (Exception e) {
                    Log.e("Error", "Error: " + e.toString());
                }
            }
        }.start();
    }

    private void EnableContinue() {
        if (pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE) != null)
            pDialogTest.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
    }

    private void ShowMsgBoxText(String message) {
        pDialogTest.setMessage(message);
    }

    private void ShowMsg(String message) {
        pDialogTest.setMessage(message);
    }

    /**
     * Integer percentage: 3 of 4 gives 75. Callers pass max of at least 1.
     */
    private int getProgress(int i, int max) {
        return (i * 100) / max;
    }

    /**
     * Closes the dialog and sets currentSeq to maxSeq, so the next NextOperationSeq call ends the
     * sequence instead of running more steps.
     */
    private void stopAllOperationAndDialog() {
        pDialogTest.dismiss();
        currentSeq = maxSeq;
        StopTestOperationTask();
    }

    /**
     * Responses of the most recent step, shared between the background task and onPostExecute.
     * Most branches replace it; the batch branch appends to it.
     */
    ArrayList<Response> RspList = new ArrayList<Response>();

    /**
     * Runs the commands of one step off the main thread and reports the outcome through mHandler.
     * Its onPostExecute handles condition jumps and starts the next step, which is how the
     * sequence moves forward.
     */
    private class StartOperationTask extends AsyncTask<String, String, String> {
        ArrayList<Request> cmd_list;
        int CmdSeq;

        public StartOperationTask(ArrayList<Request> cmd_list, int CmdSeq) {
            this.cmd_list = cmd_list;
            this.CmdSeq = CmdSeq;
        }

        /**
         * Live polling is stopped before the step sends its commands.
         */
        protected void onPreExecute() {
            Play_ShowParam(false);
            G.debug("StartOperationTask1", "Pre" + currentSeq);
        }

        @Override
        protected String doInBackground(String... params) {
            // Locks on the task itself, and each step gets a new task, so this does not serialize
            // one step against another.
            synchronized (this) {
                Run_Request rRequest = new Run_Request();
                G.debug(TAG, "Starting service..");
                try {
                    int trynum;
                    switch (cmd_list.get(0).cmd_type) {
                        // The first command's type picks how it runs. These two
                        // repeat the whole list cmd_try_num times and update the progress bar,
                        // leaving early when the step is closed.
                        case cmd_GroupLoop_17:
                        case cmd_SingleLoop_21:
                            trynum = cmd_list.size() > 0 ? cmd_list.get(0).cmd_try_num : 0;
                            for (int i = 1; i <= trynum && !isClosedTaskSeqNo(currentSeq); i++) {
                                RspList = rRequest.exe_cmd(cmd_list, false);
                                publishProgress("0", getProgress(i, trynum) + "");
                            }
                            break;
                        // Repeats the list until the user closes this step through the dialog's
                        // end button.
                        case cmd_LoopUnlimited_27:
                            while (!isClosedTaskSeqNo(currentSeq)) {
                                G.debug("Zar_Opr_Loop_closedTaskCodeMap" + cmd_list.get(0).cmd_text, "closedTaskSeqNo:" + closedTaskSeqNo);
                                G.debug("Zar_Opr_Loop_" + cmd_list.get(0).cmd_text, currentSeq + "");
                                RspList = rRequest.exe_cmd(cmd_list, false);
                            }
                            G.debug("Zar_Opr_Loop_" + cmd_list.get(0).cmd_text, currentSeq + "");
                            break;
                        // Retries up to cmd_try_num times and stops at the first success. If every
                        // try fails, the whole run is ended through stopAllOperationAndDialog.
                        case cmd_Opr_IgnoreResp_36:
                        case cmd_Opr_RespIsImportant_39:
                        case cmd_SplitValueToCommands:
                            trynum = cmd_list.get(0).cmd_try_num;
                            for (int i = 1; i <= trynum && !isClosedTaskSeqNo(currentSeq); i++) {
                                RspList = rRequest.exe_cmd(cmd_list, false);
                                successStateInAllOpr = G.checkSuccessRsp(RspList);
                                if (successStateInAllOpr) break;
                            }
                            if (!successStateInAllOpr) stopAllOperationAndDialog();
                            break;
                        // Each line of the formula is sent as its own command text through the
                        // same Request object, with its formula cleared so the line goes out
                        // unchanged. Progress is reported per line.
                        case cmd_BatchCommand:
                            for (Request ritem : cmd_list) {
                                String BatchStr = ritem.cmd_formula;
                                String[] arS = BatchStr.split("\n");
                                for (int i = 0; i < arS.length; i++) {
                                    ArrayList<Request> temp = new ArrayList<Request>();
                                    ritem.cmd_text = arS[i];
                                    ritem.cmd_formula = "";
                                    temp.add(ritem);
                                    if (!isClosedTaskSeqNo(currentSeq)) {
                                        RspList.addAll(rRequest.exe_cmd(temp, false));
                                        publishProgress("0", getProgress(i, arS.length) + "");
                                    } else
                                        break;
                                }
                            }
                            break;
                        // All other types send the list once.
                        default:
                            RspList = rRequest.exe_cmd(cmd_list, false);
                    }
                    RspList.size();
                    CheckSuccess(RspList);
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_UTC).sendToTarget();
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE_NODATA).sendToTarget();

                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(OBD_COMMAND_FAILURE).sendToTarget();
                }
            }
            return "0";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Code "0" updates the progress bar as a percentage, and code "1" replaces the dialog
            // message.
            if (values[0].equals("0")) {
                pDialogTest.setMessageType(1);
                pDialogTest.setProgress(G.to_int(values[1]));
                pDialogTest.setMax(100);
            }
            if (values[0].equals("1"))
                pDialogTest.setMessage(values[1]);
        }

        /**
         * For a condition step, each comma-separated IF term of every response is evaluated. A
         * true term may jump with SEQ, show a MSGID message, or count LOOP passes and, once the
         * count is reached, go to LOOPEXIT with a MSGEXITID message. Evaluation stops once
         * currentSeq reaches maxSeq, and the sequence then moves on to its end.
         */
        protected void onPostExecute(String results) {
            G.debug("Zar_Opr_onPostExecute" + cmd_list.get(0).cmd_text, "" + currentSeq);
            new Tools(G.context);
            if (cmd_list.get(0).cmd_type == Commandtype.cmd_Condition_42) {
                for (Response rsp : RspList) {
                    if (currentSeq >= maxSeq) break;
                    String IFField;
                    // A TERM(...) wrapper narrows the response value to the condition list inside
                    // it.
                    if (rsp.value.contains("TERM")) {
                        IFField = G.GetStrFormParenthesis(rsp.value, "TERM");
                    } else {
                        IFField = rsp.value;
                    }
                    for (String ifRet_item : IFField.split(",")) {
                        if (Tools.calcCondition(G.GetStrFormAccolade(ifRet_item, "IF"))) {
                            // SEQ[n] sets currentSeq to n-1 so that the NextOperationSeq call
                            // below lands on step n.
                            if (G.GetIntFormBracket(ifRet_item, "SEQ") > 0)
                                currentSeq = G.GetIntFormBracket(ifRet_item, "SEQ") - 1;
                            int MsgID = G.GetIntFormBracket(ifRet_item, "MSGID");
                            int cloopcount = G.GetIntFormBracket(ifRet_item, "LOOP");
                            int cloopExitSeq = G.GetIntFormBracket(ifRet_item, "LOOPEXIT");
                            if (!LocalDataBase.get_propName(MsgID).isEmpty())
                                ShowMsgBoxText(LocalDataBase.get_propName(MsgID));
                            if (cloopcount > 0) {
                                // The shared loop counter counts passes: with LOOP[3], the exit is
                                // taken on the fourth true evaluation and the counter returns to
                                // 0.
                                if (loop >= cloopcount) {
                                    loop = 0;
                                    MsgID = G.GetIntFormBracket(ifRet_item, "MSGEXITID");
                                    // one lower, as for SEQ, so NextOperationSeq lands on the
                                    // exit step itself
                                    currentSeq = cloopExitSeq - 1;
                                } else
                                    loop++;
                            }
                            if (!LocalDataBase.get_propName(MsgID).isEmpty())
                                ShowMsgBoxText(LocalDataBase.get_propName(MsgID));
                            if (currentSeq >= maxSeq) break;
                        }
                    }
                }
            }
            // When the next step is an end-operation command, the sequence pauses here and runs it
            // only through EndDialog.
            if (GetTypeFromGroup(currentSeq + 1) != getCommandTypeOrdinal(Commandtype.cmd_EndOperation_10))
                NextOperationSeq(0);
            // Live polling resumes only once the sequence has reached its last step.
            if (currentSeq >= maxSeq)
                Play_ShowParam(true);
            G.debug("StartOperationTask1", "Post" + currentSeq);
        }
    }

    /**
     * Pass counter for condition LOOP entries. It persists across steps and runs and returns to 0
     * only when a loop exits.
     */
    int loop = 0;

    /**
     * Starts or stops the live task, but only when there are monitored parameters or the opened
     * group has a loop-to-exit command. At most one task exists, because a new one is created only
     * when gTaskParam is null.
     */
    private void Play_ShowParam(boolean Play) {
        if (HaveMonitorParam() || LocalDataBase.CheckTestHaveCmd(menucmdGroupId, getCommandTypeOrdinal(Commandtype.cmd_LoopCmdToExit_34) + "")) {
            if (Play) {
                isPaused = false;
                if (gTaskParam == null) {
                    gTaskParam = new GetLiveDataTask();
                    gTaskParam.execute();
                }
            } else {
                isPaused = true;
                if (gTaskParam != null) {
                    gTaskParam.cancel(true);
                    gTaskParam = null;
                }
            }
        }
    }

    /**
     * Sends every monitor command list over and over while isPaused is false, and publishes each
     * supported or not-supported response, other than loop-to-exit ones, to its list row.
     */
    private class GetLiveDataTask extends AsyncTask<String, String, String> {
        ArrayList<Response> Rsp = new ArrayList<Response>();

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values[0] != null) {
                // Published values are ordered netValue, value, unit symbol, type, cmd id,
                // notSupport, min and max. The cmd id at slot 4 locates the row, and responses for
                // commands that have no row are dropped.
                int index = G.indexOfArray(menu_cmd_id, Integer.parseInt(values[4]));
                if (index >= 0)
                    UpdateLivaDataValue(index, values[1], values[5].contains("true"), G.to_int(values[6]), G.to_int(values[7]));
            }
        }

        @Override
        protected String doInBackground(String... params) {
            synchronized (this) {
                try {
                    while (!isPaused) {
                        for (StructNote_MainCmd mainNote : mNotes) {
                            Run_Request rRequest = new Run_Request();
                            Rsp = rRequest.exe_cmd(mainNote.cmd_list, false);
                            for (Response rsp : Rsp)
                                if ((rsp.success || rsp.notSupport) && rsp.cmd_type != Commandtype.cmd_LoopCmdToExit_34)
                                    publishProgress(rsp.netValue, rsp.value, rsp.unit_sim, getCommandTypeOrdinal(rsp.cmd_type) + "", rsp.cmd_id + "", rsp.notSupport.toString(), G.to_str(rsp.min), G.to_str(rsp.max), rsp.mainValue);
                        }
                    }
                } catch (UnableToConnectException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(CANNOT_CONNECT_TO_DEVICE).sendToTarget();
                    return null;
                } catch (NoDataException e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(NO_DATA).sendToTarget();
                    return null;
                } catch (Exception e) {
                    G.ExceptionHandel(e);
                    mHandler.obtainMessage(Operation_OK).sendToTarget();
                }
            }
            return "";
        }
    }

    /**
     * Loads the parameters marked for live display and records each one's command id at index Key.
     * Each Key must therefore be a distinct index below the list size, or the catch drops the
     * whole load.
     */
    private void LoadAdapter(int paRentId, int paRenttypeId) {
        try {
            ArrayList<StructNote_LiveParam> lstNote_Param = LocalDataBase.GetNods_Param(paRentId, paRenttypeId, " and menu_live_def = 1", false);
            menu_cmd_id = new int[lstNote_Param.size()];
            for (StructNote_LiveParam np : lstNote_Param)
                menu_cmd_id[np.Key] = np.m_cmdid;
            adapterParam = new AdapterNote_LiveParam_Opertate(lstNote_Param);
            paramListView = findViewById(R.id.listView);
            paramListView.setAdapter(adapterParam);
            paramListView.setTextFilterEnabled(true);
            adapterParam.notifyDataSetChanged();
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }

    /**
     * Builds one command list per menu_type 4 loop group, keeping unmarked commands, init commands
     * and the listed loop commands. It always appends a last entry holding the loop-to-exit
     * commands of the group, and hides the parameter view when there are no loop groups.
     */
    private void fillMonitorCmdList() {
        mNotes = new ArrayList<StructNote_MainCmd>();
        List<Integer> loopGroupList = LocalDataBase.GetGroupList(paRentId, 0, " and menu_type in (4)", true);
        List<Integer> loopCmdList = LocalDataBase.GetCmdList(paRentId, " and menu_type in (4)");
        StructNote_MainCmd mNote;
        for (Integer grup : loopGroupList) {
            mNote = new StructNote_MainCmd();
            mNote.cmdgroupid = grup;
            mNote.cmd_list = LocalDataBase.get_CmdArrayList(grup, " and  (smain=0 or ctype = " + getCommandTypeOrdinal(Commandtype.cmd_InitCommunication) + " or id in " + G.fixStringArray(loopCmdList.toString()) + ")");
            mNotes.add(mNote);
        }
        if (loopGroupList.size() == 0) findViewById(R.id.layout_param_view).setVisibility(View.GONE);
        LocalDataBase.CheckTestHaveCmd(menucmdGroupId, getCommandTypeOrdinal(Commandtype.cmd_LoopCmdToExit_34) + "");
        mNote = new StructNote_MainCmd();
        mNote.cmdgroupid = menucmdGroupId;
        mNote.cmd_list = LocalDataBase.get_CmdArrayList(cmdGroupId, " and  ( ctype = " + getCommandTypeOrdinal(Commandtype.cmd_LoopCmdToExit_34) + ")");
        mNotes.add(mNote);
    }

    /**
     * A row on screen is returned as its live child view. A row off screen gets a new view from
     * the adapter that is not attached, so changes to it are not seen.
     */
    private View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void setColor(TextView its, int color) {
        its.setTextColor(G.context.getResources().getColor(color));
    }

    /**
     * Shows a live value and colors it: gray when not supported, red when out of range, and color6
     * otherwise. It also sets the NotValidRange flag that startOperate checks.
     */
    private void UpdateLivaDataValue(int Key, String newValue, boolean notSupport, int min, int max) {
        try {
            View view = getViewByPosition(Key, paramListView);
            if (view == null) return;
            LinearLayout btn_layout = view.findViewById(R.id.layout_detail_opr_btns);
            TextView txt_value = view.findViewById(R.id.txt_value);
            txt_value.setText(newValue);
            txt_value.setVisibility(ListView.VISIBLE);
            boolean canCheckRang = btn_layout.getVisibility() == View.VISIBLE;
            // Range checking runs only for rows whose button layout is visible and whose bounds
            // are not both 0. Equal non-zero bounds count as no range, so the value is never
            // marked invalid.
            if (canCheckRang & !(min == 0 && max == 0)) {
                boolean invalidRang = G.to_double(newValue) < min || G.to_double(newValue) > max;
                if (min == max) invalidRang = false;
                if (notSupport) setColor(txt_value, R.color.gray_cd);
                else {
                    StructNote_LiveParam lValuse = (StructNote_LiveParam) adapterParam.getItem(Key);
                    if (invalidRang) {
                        setColor(txt_value, R.color.red);
                        lValuse.NotValidRange = true;
                    } else {
                        setColor(txt_value, R.color.color6);
                        lValuse.NotValidRange = false;
                    }
                }
            }
        } catch (Exception e) {
            G.ExceptionHandel(e);
        }
    }
}
