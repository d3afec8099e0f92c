/*
 * Receives the stop broadcast and stops the service class whose name follows "stop_" in the
 * action, looked up under the app package's utils sub-package.
 */
package ir.teldaren.obd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The notification's stop button: action "stop_" + the service's class name stops that service.
 */
public class Service_BroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null || !action.startsWith("stop_")) return;
        try {
            // substring(5) drops the "stop_" prefix; for example, "stop_X" stops the class
            // <package>.utils.X, and a name that matches no class is only reported.
            Class<?> service = Class.forName(context.getPackageName() + ".utils." + action.substring(5));
            context.stopService(new Intent(context, service));
        } catch (ClassNotFoundException e) {
            G.ExceptionHandel(e);
        }
    }
}
