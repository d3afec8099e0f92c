package ir.teldaren.obd.io;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import ir.teldaren.obd.Activity_Menu;
import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.utils.ConfigActivity;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.LocalDataBase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Runs the scheduled command groups (ConfigActivity's schedule, "group:eid" entries, added from
 * the trouble-code and operation screens) on the open link every PERIOD_MS, and shows its state on
 * the menu's icon: ON while waiting, WORK during a pass, OFF once stopped.
 */
public class AutoClearFaultCodeService {
    static final long PERIOD_MS = 60000;
    private Context context;
    private HandlerThread thread;
    private Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());

    private final Runnable pass = new Runnable() {
        @Override
        public void run() {
            showState(Activity_Menu.AutoClearState.WORK);
            for (String entry : ConfigActivity.getSchedule()) {
                int group = G.to_int(entry.split(":")[0]);
                ArrayList<Request> cmds = LocalDataBase.get_CmdArrayList(group, "");
                try {
                    new Run_Request().exe_cmd(cmds, false);
                } catch (CloneNotSupportedException e) {
                    G.ExceptionHandel(e);
                }
            }
            showState(Activity_Menu.AutoClearState.ON);
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public void setContext(Context context) {
        this.context = context;
    }

    private void showState(Activity_Menu.AutoClearState state) {
        if (context instanceof Activity_Menu)
            main.post(() -> ((Activity_Menu) context).setAutoClearFaultState(state));
    }

    /** Starts the passes; there must be a scheduled group. */
    public void startService() throws IOException {
        if (ConfigActivity.getSchedule().isEmpty()) throw new IOException("no command group is scheduled");
        if (thread != null) return;
        thread = new HandlerThread("auto-clear-fault");
        thread.start();
        handler = new Handler(thread.getLooper());
        showState(Activity_Menu.AutoClearState.ON);
        handler.post(pass);
    }

    /** Stops the passes; the reason is logged. */
    public void stopService(int reason) throws IOException {
        G.debug("AutoClearFault", "stop " + reason);
        if (thread != null) {
            handler.removeCallbacks(pass);
            thread.quitSafely();
            thread = null;
        }
        showState(Activity_Menu.AutoClearState.OFF);
    }
}
