/*
 * Lists the dump files of one ECU state and starts Service_DumpReaderWrite to read a new dump or
 * write a stored one. onCreate resolves the state id, shows the read button only for stateForm "0"
 * and loads the list. The row button callbacks either open Activity_MapSelect for a file's maps or
 * start the service with that file. The static instance lets the service reach this screen to call
 * LoadGridLst after its work.
 */
package ir.teldaren.obd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import ir.teldaren.obd.listView.AdapterNote_mtsf;
import ir.teldaren.obd.listView.SNote_mtsdf;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;
import ir.teldaren.obd.utils.Service_DumpReaderWrite;

import java.util.ArrayList;

/**
 * The dump files of one ECU state (extra srid, else the selected ECU's first state): stateForm "0"
 * reads a new dump from the ECU, a row's buttons write it back, in full or as calibration, or open
 * its maps. Service_DumpReaderWrite does the work and reloads this list through instance.
 */
public class Activity_MapDownload extends Activity implements AdapterNote_mtsf.customButtonListener {

    /**
     * Set in onCreate. onDestroy clears it only while it still points at this activity, so a newer
     * screen's reference survives.
     */
    public static Activity_MapDownload instance;
    private int srid;
    private ArrayList<SNote_mtsdf> files = new ArrayList<SNote_mtsdf>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_download);
        G.currentactivity = this;
        instance = this;
        srid = getIntent().getIntExtra("srid", 0);
        // 0 means no srid extra was given. It then falls back to the first row for the selected
        // ECU, and stays 0 if there is none.
        if (srid == 0) {
            ArrayList<SNote_mtsdf> states = LocalDataBase.GetNods_mtsdf(G.SelectNote_ManMenu.eid, 0, "");
            if (states != null && !states.isEmpty()) srid = states.get(0).id;
        }
        View read = findViewById(R.id.btn_read_dump);
        // "0".equals also hides the button when the stateForm extra is missing.
        read.setVisibility("0".equals(getIntent().getStringExtra("stateForm")) ? View.VISIBLE : View.GONE);
        // An empty file name with iType 0 and oType 0 asks the service for a read.
        read.setOnClickListener(v -> startDumpService("", 0, 0));
        LoadGridLst();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }

    public void LoadGridLst() {
        ArrayList<SNote_mtsdf> list = LocalDataBase.GetNods_mtsdf(srid, 1, "");
        // A null query result becomes an empty list, so files is never null when the callbacks
        // index it by position.
        files = list == null ? new ArrayList<SNote_mtsdf>() : list;
        AdapterNote_mtsf adapter = new AdapterNote_mtsf(files);
        adapter.setCustomButtonListener(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }

    private void startDumpService(String fileName, int iType, int oType) {
        Intent service = new Intent(this, Service_DumpReaderWrite.class);
        service.putExtra("FileName", fileName);
        service.putExtra("iType", iType);
        service.putExtra("oType", oType);
        service.putExtra("mtsid", srid);
        service.putExtra("ServiceName", "Service_DumpReaderWrite");
        // The notification title follows oType: 0 is a read, anything else a download.
        service.putExtra("NotificationTitle", getString(oType == 0 ? R.string.btn_read_dump : R.string.btn_download_full_dump));
        service.putExtra("NotificationText", getString(R.string.dialog_wathing));
        startService(service);
    }

    @Override
    public void onButtonRemapClickListener(int position, int mhid, int mtsfid) {
        Intent intent = new Intent(this, Activity_MapSelect.class);
        intent.putExtra("mhid", mhid);
        intent.putExtra("mtsfid", mtsfid);
        startActivity(intent);
    }

    @Override
    public void onButtonDownloadClickListener(int position, int mhid, int mtsfid) {
        // Writes (oType 1) with the full-dump type when HaveDownType reports it for this map,
        // otherwise with iType 0.
        startDumpService(files.get(position).file_name, LocalDataBase.HaveDownType(mhid, G.CmdInfoType.FullDump.value) ? G.CmdInfoType.FullDump.value : 0, 1);
    }

    @Override
    public void onButtonDownloadListClickListener(int position, int mhid, int mtsfid, ImageView imageView) {
        // Writes the row's file with iType 0 regardless of the map's download types.
        startDumpService(files.get(position).file_name, 0, 1);
    }
}
