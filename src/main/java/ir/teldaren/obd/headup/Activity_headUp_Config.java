/*
 * Edits one head-up slot, chosen by the Pindex and eid extras, filling the color bar, font-size
 * spinner, parameter spinner and show checkbox from the stored Headup if there is one. Save copies
 * the widgets into hp and stores it, and Clear deletes it; both then finish, and Activity_headUp
 * picks up the change when it resumes. LoadConfig must run before the init_ methods, because they
 * read hp.
 */
package ir.teldaren.obd.headup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.Headup;
import ir.teldaren.obd.utils.LocalDataBase;

import java.util.Arrays;
import java.util.List;

import static ir.teldaren.obd.utils.G.makeToast;
import static ir.teldaren.obd.utils.G.to_int;
import static ir.teldaren.obd.utils.LocalDataBase.SaveHeadConfig;
import static ir.teldaren.obd.utils.LocalDataBase.deleteHeadConfig;
import static ir.teldaren.obd.utils.LocalDataBase.getParametersList;

public class Activity_headUp_Config extends Activity {
    Headup hp;
    Button btn_save;
    Button btn_clear;
    Spinner spn_fsize;
    Spinner spn_param;
    CheckBox chk_show;
    ColorSeekBar colorSeekBar;
    /**
     * Starts from a blank Headup so a slot with no stored record still has an object to fill.
     */
    public Activity_headUp_Config(){
        hp =new Headup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are strings, as Activity_headUp.ShowForm puts them; they are set before
        // LoadConfig, which queries by these two values.
        hp.pindex =to_int(getIntent().getExtras().getString("Pindex"));
        hp.eid =to_int(getIntent().getExtras().getString("eid"));
        init_ui();
        inti_save();
        LoadConfig();
        init_color();
        init_fontSize();
        init_param();
        init_show();
    }

    private void init_ui() {
        setContentView(R.layout.layout_headup_config);
        chk_show=findViewById(R.id.chk_show);
        btn_save=findViewById(R.id.btn_save);
        btn_clear=findViewById(R.id.btn_clear);
        spn_fsize = findViewById(R.id.spn_fsize);
        spn_param = findViewById(R.id.spn_param);
        colorSeekBar=findViewById(R.id.colorSeekBar);
    }

    private void inti_save(){
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveConfig();
            }
        });
        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearConfig();
            }
        });
    }

    private void ClearConfig() {
        deleteHeadConfig(hp);
        finish();
    }

    /**
     * hp.cid is not read here, because the parameter spinner's listener has already written it.
     */
    private void SaveConfig() {
        hp.color =colorSeekBar.getColor();
        hp.size = getSelectedSize();
        hp.show = chk_show.isChecked()? 1 :0;
        SaveHeadConfig(hp);
        finish();
    }

    /**
     * With no record, hp stays blank apart from the pindex and eid taken from the intent; with
     * more than one, a toast is shown and the first record is used.
     */
    private void LoadConfig(){
        Headup[] _hpl =LocalDataBase.GetHeadUpConfig(hp.eid,hp.pindex);
        if (_hpl.length>0){
            hp =_hpl[0];
        }
        if (_hpl.length>1){
            makeToast("ERRRORRR");
        }
    }

    /**
     * Parses the number shown on the selected spinner row, so a row showing 24 gives 24.
     */
    private int getSelectedSize(){
        return to_int(((TextView)spn_fsize.getSelectedView()).getText().toString());
    }

    private void init_show() {
        chk_show.setChecked(hp.show==1);
    }


    private void init_fontSize() {
        Integer[] items = new Integer[]{14,18,24,30,36,40,46,52,58,60,64,66,70,72,74,76,82,86,92,96};

        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item, items);
        spn_fsize.setAdapter(adapter);

        List<Integer> list = Arrays.asList(items);
        int pos = list.indexOf(hp.size);
        spn_fsize.setSelection(pos);
        spn_fsize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The listener writes hp.cid on every selection, including the one Android reports when the
     * spinner is first laid out, so saving without touching it stores the preselected parameter.
     */
    private void init_param() {
        final ArrayAdapter<Response> adapter = new ArrayAdapter<Response>(this,android.R.layout.simple_spinner_item, getParametersList(hp.eid,""));
        spn_param.setAdapter(adapter);
        int pos = getIndex(adapter,hp.cid);
        spn_param.setSelection(pos);
        spn_param.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Response rsp = adapter.getItem(i);
                hp.cid =rsp.cmd_id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Returns the last position whose cmd_id equals cid, or 0 when none does, so an unset slot
     * preselects the first parameter; with cmd_ids 5, 9, 12 and cid 9 it returns 1.
     */
    private int getIndex(ArrayAdapter<Response> adapter, int cid) {
        int pos=0;
        for (int x=0;x<adapter.getCount();x++){
            if (adapter.getItem(x).cmd_id==cid){
                pos=x;
            }
        }
        return pos;
    }

    private int geTextResId(int pindex){
        return this.getResources().getIdentifier("txt_headup"+pindex, "id", this.getApplicationContext().getPackageName());
    }

    private void init_color() {
        colorSeekBar.setColor(hp.color);
    }
}
