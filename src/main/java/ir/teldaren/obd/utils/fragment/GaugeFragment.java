/*
 * Shows one live parameter on a gauge and times how long its value takes to climb from zero to the
 * target shown in txt_max. The node set before onCreateView fixes the gauge range and labels. Each
 * addEntry call moves the needle, updates the value, percentage and response time, and drives the
 * timer. The timer starts on the first positive value, stops at the target or in onPause, and is
 * re-armed only by resetTimer.
 */
package ir.teldaren.obd.utils.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.teldaren.obd.R;
import ir.teldaren.obd.listView.StructNote_LiveParam;
import ir.teldaren.obd.utils.G;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GaugeFragment extends Fragment {

    Random random = new Random();
    Gauge_lib gauge1;
    TextView txt_unit;
    TextView txt_rpm, txt_nesbat, txt_resp;
    private RelativeLayout btn_reset_timer;
    private Thread thread;
    private StructNote_LiveParam node;

    int min = 0;
    int max = 25;
    TextView txt_time, txt_max;
    Long lasttime = 0L;
    double TimeCounter = 0;
    Timer myTimer;
    boolean timerState = true;

    /**
     * Must be called before onCreateView to take effect there; with no node the gauge keeps its
     * defaults and the reset button gets no listener.
     */
    public void SetLiveDataNode(StructNote_LiveParam node) {
        this.node = node;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View contentView = inflater.inflate(R.layout.lay_frag_diagram_gauge, container, false);

        gauge1 = contentView.findViewById(R.id.gauge1);

        txt_resp = contentView.findViewById(R.id.txt_resp);

        txt_rpm = contentView.findViewById(R.id.txt_rpm);
        txt_nesbat = contentView.findViewById(R.id.txt_nesbat);
        btn_reset_timer = contentView.findViewById(R.id.btn_reset_timer);
        txt_max = contentView.findViewById(R.id.txt_max);
        txt_time = contentView.findViewById(R.id.txt_time);
        txt_unit = contentView.findViewById(R.id.txt_unit);


        if (node != null) {
            txt_unit.setText(node.m_Name + "(" + node.cmd_unit_sim + ")");
            gauge1.setMaxValue(node.cmd_max);
            gauge1.setMinValue(node.cmd_min);
            gauge1.setUpperText(node.m_Name);
            gauge1.setLowerText(node.cmd_unit_sim);

            // Spacing of about a hundredth of the range, e.g. min 0 and max 8000 give 80; a range
            // under 50 rounds to 0, which becomes 1.
            float ff = G.to_float(Math.round(G.to_double(Math.abs(node.cmd_max - node.cmd_min)) / 100.0));
            gauge1.setValuePerNick(ff);
            gauge1.setValuePerNick(ff == 0 ? 1 : ff);

            btn_reset_timer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetTimer();
                }
            });


        }
        gauge1.setUpperTextSize(30F);
        gauge1.setLowerTextSize(48F);
        return contentView;
    }


    public void addEntry(float valu) {
        long currentTime = System.currentTimeMillis();
        // On the first call lasttime is 0, so zeroing currentTime makes deltaTime 0 instead of the
        // full clock value.
        if (lasttime == 0) {
            currentTime = 0L;
        }

        long deltaTime = currentTime - lasttime;
        gauge1.setLowerText(valu + "\n" + node.cmd_unit_sim);
        gauge1.moveToValue(valu);
        txt_rpm.setText(valu + "");
        // Percentage only for a positive maximum, which also avoids dividing by zero, e.g. 3000 of
        // 6000 shows 50%.
        if (G.to_int(node.cmd_max + "") > 0)
            txt_nesbat.setText(Math.round((valu / (double) node.cmd_max) * 100) + "%");


        //start timer on the first positive value
        if (valu > 0 && (timerState && TimeCounter == 0)) {
            // TimeCounter 0 with timerState true means a fresh or reset run; after a stop
            // timerState stays false until reset.
            startTimer();
        }

        //stop timer once valu reaches max
        if (valu >= getMaxVal() && timerState) {
            // stopTimer clears timerState, so this branch and its toast run once per run even if
            // later values stay above the target.
            stopTimer();
            txt_time.setTextColor(G.getResource().getColor(R.color.green_500));

            G.makeToastLong(G.getStringResByID(R.string.lbl_record_0_to) + txt_max.getText() + ":\n" + txt_time.getText() + " " + G.getStringResByID(R.string.lbl_secend));
        }


        txt_resp.setText(deltaTime + "M");

        // Read again from the clock rather than reusing currentTime, which is 0 on the first call.
        lasttime = System.currentTimeMillis();
    }

    private void resetTimer() {
        TimeCounter = 0;
        stopTimer();
        txt_time.setText("0");
        // Must follow stopTimer, which sets timerState false; together with TimeCounter 0 this
        // re-arms the start condition in addEntry.
        timerState = true;
        txt_time.setTextColor(G.getResource().getColor(R.color.white));
    }

    private void stopTimer() {
        if (myTimer != null) {
            myTimer.cancel();
        }
        timerState = false;
    }

    private float getMaxVal() {
        return G.to_float(txt_max.getText() + "");
    }

    /**
     * Ticks every 100 ms, so TimeCounter / 1000 shows seconds in tenths, e.g. 23 ticks show 2.3.
     * Each tick runs on the Timer thread, not the UI thread, so the text is set through a post to
     * the view.
     */
    private void startTimer() {
        // A cancelled Timer cannot schedule again, so each start creates a new one.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TimeCounter += 100;

                G.debug("zarei_startTimer", TimeCounter + "");
                txt_time.post(() -> txt_time.setText(G.to_str(TimeCounter / 1000)));
            }

        }, 0, 100);
    }


    @Override
    public void onPause() {
        super.onPause();
        // TimeCounter keeps its value and timerState becomes false, so timing resumes only after a
        // reset.
        stopTimer();
        if (thread != null)
            thread.interrupt();
    }

}
