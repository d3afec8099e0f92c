/*
 * Shows live values in nine text slots, txt_headup1 to txt_headup9, each set up by a Headup record
 * for the current eid, and doubles as the slot editor. In live mode loadParam builds one command
 * list per configured slot and Play starts GetLiveDataTask. That task runs every list in turn on a
 * worker thread and passes each usable Response to the UI thread, where UpdateLivaDataValue writes
 * it into every slot bound to that command id. In config mode nothing is polled: slots show a
 * summary of their settings, and a long press opens Activity_headUp_Config for that slot. The
 * isPaused flag and the gtct field tie Play, stop and the task together.
 */
package ir.teldaren.obd.headup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.teldaren.obd.Command.Commandtype;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.exceptions.NoDataException;
import ir.teldaren.obd.exceptions.UnableToConnectException;
import ir.teldaren.obd.listView.StructNote_MainCmd;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.Headup;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.ArrayList;
import java.util.HashMap;

import static ir.teldaren.obd.utils.G.CheckDeveloperOpt;
import static ir.teldaren.obd.utils.G.ExceptionHandel;
import static ir.teldaren.obd.utils.G.SelectNote_ManMenu;
import static ir.teldaren.obd.utils.G.context;
import static ir.teldaren.obd.utils.G.currentactivity;
import static ir.teldaren.obd.utils.G.makeToast;
import static ir.teldaren.obd.utils.G.pc;
import static ir.teldaren.obd.utils.G.prefs;
import static ir.teldaren.obd.utils.G.to_int;

public class Activity_headUp extends Activity {
    /**
     * Slot settings for eid, fetched again by loadParam and on every onResume, so edits made on
     * the config screen are applied.
     */
    Headup hpl[];
    /**
     * One command group per entry in hpl, in the same order; only loadParam builds it, so it stays
     * null in config mode, where Play is never called.
     */
    ArrayList<StructNote_MainCmd> mnotes;
    /**
     * Running poll task, or null; Play starts a task only when this is null and stop clears it, so
     * a cancelled task is never reused.
     */
    private GetLiveDataTask gtct;
    int eid = 0;
    ColorSeekBar colorSeekBar;
    CheckBox chk_mirror;
    CheckBox chk_showunit;
    LinearLayout lin_config;
    /**
     * Read once in onCreate; decides whether UpdateLivaDataValue puts the unit on a second line
     * under the value.
     */
    Boolean ShowUnit;
    Boolean isConfig = false;

    /**
     * Shared with the worker thread: the poll loop checks it before each full pass over mnotes, so
     * stop ends polling once the current pass is done at the latest.
     */
    private boolean isPaused = true;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_headup);
        chk_mirror = findViewById(R.id.chk_mirror);
        colorSeekBar = findViewById(R.id.colorSeekBar);
        chk_showunit = findViewById(R.id.chk_showunit);
        lin_config = findViewById(R.id.lin_config);
        eid = SelectNote_ManMenu.eid;
        // The launching intent must carry the isconfig extra or this line fails; only the value
        // "1" selects config mode, and any other value means live polling.
        isConfig = getIntent().getExtras().getString("isconfig").equals("1");
        ShowUnit = ConfigActivity.getUnitInHUD(prefs);
        // Created once here; acquired in Play only when screen-live is on and released in stop
        // (on leaving the screen and at destroy).
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyNN221");
        // Runs in both modes: applies the saved background color and mirroring and adds the
        // long-press handlers before any values arrive.
        init_txt_HeadUp();
        if (!isConfig){
            loadParam();
            Play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop has usually already run from onStop; running it again does nothing more, because
        // the wake lock is released only when held and the task is cancelled only when present.
        stop();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Off screen nothing is polled and the screen is not held on.
        stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back on screen (from the config screen, say): the command groups are rebuilt from the
        // slots as they are now, and polled again.
        if (!isConfig) {
            loadParam();
            Play();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentactivity=this;

        // Slot settings are re-read here, not only in onCreate, so color, size and visibility
        // changed on the config screen take effect on return.
        hpl = LocalDataBase.GetHeadUpConfig(eid,-1);
        loadConfig();
        CheckDeveloperOpt();
    }

    /**
     * isPaused is set first so the loop stops at its next check, and cancel(true) also asks
     * AsyncTask to interrupt the worker. Clearing gtct lets the next Play create a fresh task,
     * since an AsyncTask can be executed only once.
     */
    private void stop() {
        isPaused = true;
        releaseWakeLockIfHeld();
        if (gtct != null) {
            gtct.cancel(true);
        }
        gtct = null;
    }

    private void Play() {
        // With no configured slots there is nothing to poll, so only a toast is shown and neither
        // a task nor the wake lock is taken.
        if (mnotes.size()>0) {
            isPaused = false;
            // The wake lock is held from here until stop releases it.
            if (pc.ScreenLive) {
                wakeLock.acquire();
            }
            if (gtct == null) {
                gtct = new GetLiveDataTask();
                gtct.execute();
            }
        }else {
            makeToast(getString(R.string.msg_No_Select_Command));
        }
    }

    private void hideLine(){
        // Hides the separator views line1 to line8 in live mode.
        for (int i=1;i<9;i++){
            findViewById(geLineResId(i)).setVisibility(View.GONE);
        }
    }

    private void setTextAll(String text){
        for (int i=1;i<=9;i++){
            TextView txt = findViewById(geTextResId(i));
            txt.setText(text);
        }
    }


    /**
     * Resets all nine slots to blank text (live) or a placeholder (config), then applies each
     * stored slot: color always, a text summary in config mode, font size in live mode. Slots with
     * show 0 get a gray background in both modes but leave the layout only in live mode, so the
     * editor can still reach them. Slots with no Headup record keep the reset text and stay
     * visible.
     */
    private void loadConfig() {
        if (!isConfig){
            setTextAll("");
            hideLine();
            lin_config.setVisibility(View.GONE);
        }else {
            setTextAll(getString(R.string.NoSelected));
            init_main_config();
        }
        for (Headup hp : hpl) {
            TextView txt = findViewById(geTextResId(hp.pindex));
            txt.setTextColor(hp.color);
            if (isConfig){
                // Slots without a description keep the placeholder; otherwise three lines show the
                // description, the font size and whether the slot is shown.
                if (!hp.desc.isEmpty()){
                    txt.setText(hp.desc+"\r\n"+ getString(R.string.lbl_font_size)+"="+hp.size+"\r\n"+getString(R.string.lbl_show)+"="+getString(hp.show==1? R.string.msg_yes : R.string.msg_no));
                }
            }else {
                txt.setTextSize(hp.size);
            }
            if (hp.show == 1) {
                if (!isConfig) {
                    txt.setVisibility(View.VISIBLE);
                }
            } else {
                txt.setBackgroundColor(Color.GRAY);
                if (!isConfig) {
                    txt.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Joins every slot's command id into one list, so cids 12 and 40 give "12,40". For each slot
     * it then loads its group's commands, leaving out cmd_SetValue_Configuration_15 and keeping
     * those with smain=0, the init-communication commands and any command whose id is in that
     * list. Two slots in the same group each get their own list, so that group runs twice per
     * pass.
     */
    private void loadParam() {
        mnotes =new ArrayList<StructNote_MainCmd>();
        hpl = LocalDataBase.GetHeadUpConfig(eid, -1);
        String cmd_id_list = "";
        for (Headup hp: hpl){
            cmd_id_list+= (!cmd_id_list.isEmpty() ? ",":"")+hp.cid;
        }
        // The loop never runs when hpl is empty, so an empty id list never reaches the "id in ()"
        // clause.
        for (Headup hp: hpl){
            StructNote_MainCmd mnote = new StructNote_MainCmd();
            mnote.cmdgroupid=hp.group_id;
            mnote.cmd_list = LocalDataBase.get_CmdArrayList(hp.group_id," and ctype <> "+ Commandtype.cmd_SetValue_Configuration_15.ordinal()+" and  (smain=0 or ctype = "+ Commandtype.cmd_InitCommunication.ordinal()+" or id in ("+cmd_id_list+"))");
            mnotes.add(mnote);
        }
    }



    /**
     * Ids are passed as strings, and Activity_headUp_Config reads them back with to_int.
     */
    private void ShowForm(int pindex){
        Intent intent =new Intent(context, Activity_headUp_Config.class);
        intent.putExtra("Pindex",""+pindex);
        intent.putExtra("eid",""+eid);
        startActivity(intent);
    }

    private void init_txt_HeadUp() {

        SetBackColor(ConfigActivity.getBackHUDcolor(prefs));
        colorSeekBar.setColor(ConfigActivity.getBackHUDcolor(prefs));
        SetMirierText(ConfigActivity.getHUDMirrorState(prefs));

        // Each color change is applied to all nine slots and saved to prefs at once.
        colorSeekBar.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color) {
                SetBackColor(color);
                ConfigActivity.setBackHUDcolor(prefs,color);
            }
        });
        for (int x = 1; x <= 9; x++) {
            // Copy of the loop index for the listener, so each slot opens the editor for its own
            // position.
            final int finalI = x;
            TextView txt = findViewById(geTextResId(x));
            txt.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ShowForm(finalI);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * Finds the view by name, so slot n must exist in the layout as txt_headupn; getIdentifier
     * returns 0 when no such id exists.
     */
    private int geTextResId(int pindex){
        return this.getResources().getIdentifier("txt_headup"+pindex, "id", this.getApplicationContext().getPackageName());
    }

    private int geLineResId(int pindex){
        return this.getResources().getIdentifier("line"+pindex, "id", this.getApplicationContext().getPackageName());
    }

    /**
     * Writes one polled value into every slot bound to cmd_id, with the unit on a second line when
     * ShowUnit is set. If slots 3 and 7 both show command 12, the map is {1=3, 2=7} and both get
     * the text.
     */
    private void UpdateLivaDataValue(String Value, String Unit, String cmd_id, boolean NotSupport){
        HashMap<Integer, Integer>_hdlist=getIndexWithCmdId(to_int(cmd_id));
        for (int x=1;x<=_hdlist.size();x++) {
            TextView txt=findViewById(geTextResId(_hdlist.get(x)));
            if (ShowUnit){
                txt.setText(Value+"\r\n"+Unit);
            } else {
                txt.setText(Value);
            }
        }
    }

    /**
     * Maps 1, 2, 3 and so on to the pindex of each slot with this command id, in hpl order. The
     * keys run from 1 without gaps, so the caller can loop from 1 to size; a null hpl gives an
     * empty map.
     */
    private HashMap<Integer, Integer> getIndexWithCmdId(int cmid) {
        HashMap<Integer, Integer> _list=new HashMap<Integer, Integer>();
        if (hpl!=null){
            int i=0;
            for (Headup hp: hpl){
                if (hp.cid==cmid){
                    i++;
                    _list.put(i,hp.pindex);
                }
            }
        }
        return _list;
    }

    /**
     * Checkbox changes are saved to prefs at once; only mirroring is also applied on screen
     * straight away.
     */
    private void init_main_config() {
        chk_mirror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMirierText(chk_mirror.isChecked());
                ConfigActivity.setHUDMirrorState(prefs,chk_mirror.isChecked());
            }
        });
        chk_showunit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigActivity.setUnitInHUD(prefs,chk_showunit.isChecked());
            }
        });
        chk_mirror.setChecked(ConfigActivity.getHUDMirrorState(prefs));
        chk_showunit.setChecked(ShowUnit);
    }

    /**
     * Mirroring flips each slot horizontally with a negative X scale; both branches set the same Y
     * scale and translation.
     */
    private void SetMirierText(boolean mirror ) {
        for (int x=1;x<=9;x++){
            TextView txt = findViewById(geTextResId(x));
            if (mirror){
                txt.setScaleX(-1);
                txt.setScaleY(1);
                txt.setTranslationX(1);
            }else {
                txt.setScaleX(1);
                txt.setScaleY(1);
                txt.setTranslationX(1);
            }
        }
    }

    private void SetBackColor(int color){
        for (int x=1;x<=9;x++) {
            TextView txt = findViewById(geTextResId(x));
            txt.setBackgroundColor(color);
        }
    }

    private void releaseWakeLockIfHeld() {
        // Releasing a wake lock that is not held throws, so this check lets stop run any number of
        // times without error.
        if (wakeLock.isHeld()) wakeLock.release();
    }


    /**
     * Inner task holds the activity; stop() cancels it from onStop and onDestroy.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetLiveDataTask extends AsyncTask<String, String, String>
    {
        /**
         * Replaced by each exe_cmd call, so it holds only the latest group's responses.
         */
        private ArrayList<Response> Rsp;

        GetLiveDataTask()
        {
            Rsp = new ArrayList<Response>();
        }

        /**
         * Runs on the UI thread with the four strings from doInBackground: value, unit, command
         * id, and notSupport as text, which contains("true") turns back into a boolean.
         */
        protected void onProgressUpdate(String... value)
        {
            super.onProgressUpdate(value);
            if (value[0]!=null) {
                UpdateLivaDataValue(value[0],value[1],value[2],value[3].contains("true"));
            }
        }

        protected String doInBackground(String... ignore)
        {
                synchronized (this)
                {
                    try
                    {
                        // Each pass runs every slot's command list in order, then checks
                        // cancellation and isPaused again.
                        while (!isCancelled() && !isPaused) {
                            for (StructNote_MainCmd mnote : mnotes) {
                                    Rsp = new Run_Request().exe_cmd(mnote.cmd_list,false);
                                    for (Response rs:Rsp){
                                        // Only successful or not-supported responses reach the
                                        // screen; other results are dropped without notice.
                                        if (rs.success||rs.notSupport){
                                            publishProgress(rs.value,rs.unit_sim, ""+rs.cmd_id,rs.notSupport.toString());
                                        }
                                    }
                            }
                        }
                    }
                    catch (UnableToConnectException e)
                    {
                        // A lost connection or no data ends the task after ExceptionHandel. gtct
                        // still points to the finished task, so polling resumes only after stop
                        // and then Play, as on leaving and returning to the screen.
                        ExceptionHandel(e);
                        return null;
                    }
                    catch (NoDataException e)
                    {
                        ExceptionHandel(e);
                        return null;
                    }
                    catch (Exception e)
                    {
                        // Any other exception also goes to ExceptionHandel and ends the loop, but
                        // "" is returned instead of null.
                        ExceptionHandel(e);
                    }
                }
            return "";
        }
    }
}
