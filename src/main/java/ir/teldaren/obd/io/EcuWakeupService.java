/*
 * A started service that sends the wake-up command list on its own handler thread. onStartCommand
 * starts the thread once and schedules the first send one period later. The runnable then re-posts
 * itself, and onDestroy removes it and stops the thread.
 */
package ir.teldaren.obd.io;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.utils.G;
import ir.teldaren.obd.utils.UInfo;

/**
 * Keeps the ECU's diagnostic session alive: sends the unit's wake-up commands
 * (UInfo.wakeupCmdList) every G.un.wakeupTiming milliseconds until the service is stopped.
 */
public class EcuWakeupService extends Service {
    private HandlerThread thread;
    private Handler handler;

    private final Runnable wakeup = new Runnable() {
        @Override
        public void run() {
            if (UInfo.wakeupCmdList != null && !UInfo.wakeupCmdList.isEmpty()) {
                try {
                    new Run_Request().exe_cmd(UInfo.wakeupCmdList, false);
                } catch (CloneNotSupportedException e) {
                    G.ExceptionHandel(e);
                }
            }
            // The timing is read on every pass, so setting it to 0 or less stops further sends
            // while the thread stays alive.
            if (G.un.wakeupTiming > 0) handler.postDelayed(this, G.un.wakeupTiming);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start while the thread runs does nothing, and a timing of 0 or less starts
        // nothing.
        if (thread == null && G.un.wakeupTiming > 0) {
            thread = new HandlerThread("ecu-wakeup");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.postDelayed(wakeup, G.un.wakeupTiming);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            handler.removeCallbacks(wakeup);
            thread.quitSafely();
            thread = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
