/*
 * Base for foreground services that connect to the device and then run one background job.
 * onCreate registers the connection listener and starts the service in the foreground with a
 * progress notification; onStartCommand marks the service as running and asks cnMan to connect. A
 * successful connection starts the worker thread, which runs the subclass's executeQueue; a failed
 * one stops the service and shows the connection error. The job reports through ShowMsgAlert and
 * ShowMsgProgress, which draw on MessageBox and mirror progress to the notification. Both do
 * nothing once isRunning is false. Subclasses set NotificationTitle, NotificationText and
 * ServiceName before calling the base onStartCommand.
 */
package ir.teldaren.obd.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import ir.teldaren.obd.R;
import ir.teldaren.obd.exceptions.ConnectionLostException;
import ir.teldaren.obd.listView.SNote_ManMenu;
import ir.teldaren.obd.utils.cn.cnMan;

public abstract class Service_Abstract extends Service {
    private static final String TAG = Service_Abstract.class.getName();
    /**
     * One id is shared by the foreground notification and every later update, so each update
     * replaces the notification on screen instead of adding another.
     */
    public static final int NOTIFICATION_ID = 9999;
    /**
     * Handed out by onBind; WorkerServiceABBinder.getService gives bound clients this service
     * instance.
     */
    private final IBinder binder = new WorkerServiceABBinder();
    public MessageBoxClass MessageBox = new MessageBoxClass();
    String NotificationTitle = "";
    String NotificationText = "";
    String ServiceName = "";
    protected boolean isRunning = false;
    protected NotificationManager notificationManager;
    /**
     * A Thread can be started only once, so a second onConnectionDeviceOk on the same instance
     * leaves the job that runs (or ran) on it alone.
     */
    Thread tread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Runs the subclass's job on this thread, which is started only from
                // onConnectionDeviceOk.
                executeQueue();
            } catch (InterruptedException e) {
                // Interrupting the current thread again restores the interrupt status that the
                // caught exception cleared.
                tread.interrupt();
                G.ExceptionHandel(e);
            }
            catch (ConnectionLostException e) {
                tread.interrupt();
                // Error 0 makes ShowMsgAlert use the given string resource, and dismissing that
                // alert stops the service.
                ShowMsgAlert(MessageBoxClass.MessageIconType.error, R.string.rc_msg_NoConnect_to_device, "", 0);
                G.ExceptionHandel(e);
            }
        }
    });

    cnMan cnm = new cnMan();

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Raises the shared G.un.forceJobCancel flag, removes the notification, clears isRunning and
     * interrupts the worker before stopSelf, so any message the job sends after this is dropped.
     */
    public void stopService() {
        G.debug(TAG, "Stopping service..");
        G.un.forceJobCancel = true;
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        isRunning = false;
        tread.interrupt();
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        isRunning = true;
        // The outcome arrives asynchronously through the listener that onCreate registered via
        // SetupCmManager before this point.
        cnm.execute_TryConnectDevice();
        // Subclasses can replace this restart policy by returning their own value.
        return START_STICKY;
    }

    private void SetupCmManager() {
        cnm.setCnManagerListener(new cnMan.CnManagerListener() {
            @Override
            public void onConnectionDeviceStart() {

            }

            @Override
            public void onConnectionDeviceOk() {
                // Starting a thread that has already started throws IllegalThreadStateException,
                // hence the state check.
                if (tread.getState() == Thread.State.NEW) tread.start();
            }

            @Override
            public void onConnectionDeviceNotOk() {
                // Stopping first clears isRunning, so later ShowMsg calls from this service are
                // ignored while the connection error is shown.
                stopService();
                cnm.ShowConnectionError();
            }

            @Override
            public void onConnectionSatelliteOk() {

            }

            @Override
            public void onConnectionSatelliteNotOk() {

            }

            @Override
            public void onConnectionECUOk(SNote_ManMenu obdNote) {

            }

            @Override
            public void onConnectionECUNotOk() {

            }

            @Override
            public void onSetNetworkStatus() {

            }
        });

    }

    protected abstract void executeQueue() throws InterruptedException;

    /**
     * Rebuilds the notification and posts it under NOTIFICATION_ID, which replaces the foreground
     * notification in place.
     */
    private void updateNotification(int progress, String notifiTitle, String notifiText, boolean useProgress) {
        Notification notification = getNotification(progress, notifiTitle, notifiText, useProgress);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);

    }

    /**
     * Alert text comes from one of three sources. A device error code (Error above 0) is looked up
     * in LocalDataBase; MsgErrRes 0 gives the title plus a generic error; any other value is
     * treated as a string resource. Both buttons stop the service.
     */
    public void ShowMsgAlert(final MessageBoxClass.MessageIconType icon, int MsgErrRes, String MessageAdd,int Error) {
        if (!isRunning)
            return;
        String strMsg;

        if (Error>0)
            strMsg=LocalDataBase.getErr7FMessage(Error);
        else  if (MsgErrRes==0)
            strMsg=NotificationTitle+" "+ getString(R.string.msg_opr_Error);
        else
            strMsg=getString(MsgErrRes);

        // Some error codes get a hint line placed above the message. For example, Error 0x22
        // yields the try-again string, a newline, then the database text for 0x22; other codes
        // keep the message alone.
        switch (Error){
            case 0x40://64
                strMsg=getString(R.string.msg_error_to_connect_ecu_for_download)+"\n"+strMsg;
                break;
            case 0x35://53
                strMsg=getString(R.string.msg_key_invalid)+"\n"+strMsg;
                break;
            case 0x22://34
                strMsg=getString(R.string.msg_try_again)+"\n"+strMsg;
                break;

            case 0x24://36
                strMsg=getString(R.string.msg_Close_the_switch_and_open_it)+"\n"+strMsg;
                break;
            case 0x79://121
                strMsg=getString(R.string.msg_invalide_access_to_calibration)+"\n"+strMsg;
                break;
            case 0x80://128
                strMsg=getString(R.string.msg_try_again)+"\n"+strMsg;
                break;


        }
        MessageBox.Title = NotificationTitle;
        // The final text is the message, " .", the extra text and a carriage return; an empty
        // MessageAdd still leaves " ." at the end.
        MessageBox.MsgText = strMsg + " ." + MessageAdd +"\r";
        MessageBox.icon = icon;

        MessageBox.setAlertListener(new MessageBoxClass.MsgBoxAlertListener() {
            @Override
            public void OnMessageOK() {
                stopService();
            }

            @Override
            public void OnMessageCancel() {
                stopService();
            }
        });
        MessageBox.ShowAlertMessageInBack();
    }

    /**
     * Either refreshes the open progress dialog or opens a new one, then mirrors the percentage to
     * the notification. A call with the same DialogStyle as the previous one counts as an update,
     * so a run of style-1 calls opens one dialog and then refreshes it each time.
     */
    public void ShowMsgProgress(final int Progress, String MsgError, final int DialogStyle, String img, MessageBoxClass.MessageIconType icon, final MessageBoxClass.MessageButtonProgressType MsgProgressType) {
        if (!isRunning) return;

        boolean isUpdate= MessageBox.ProgressDialogStyle == DialogStyle;
        MessageBox.Title = NotificationTitle;
        MessageBox.GifName = img;
        MessageBox.MsgText = this.NotificationText + "\n" + MsgError;
        MessageBox.ProgressDialogStyle = DialogStyle;
        // Any non-empty img selects the custom dialog with that image; the overloads below pass
        // "", so they never do.
        MessageBox.CustomDialog = !img.isEmpty();
        MessageBox.icon = icon;
        MessageBox.max = 100;

        // For the end type, the message drops NotificationText and shows MsgError alone.
        if (MsgProgressType == MessageBoxClass.MessageButtonProgressType.end) {
            MessageBox.MsgProgressType = MessageBoxClass.MessageButtonProgressType.end;
            MessageBox.MsgText = MsgError;
        }
        MessageBox.Progress = Progress;
        if (isUpdate) {
            MessageBox.RefreshMessageBoxInBack();
        } else {
            MessageBox.ShowProgressMessageInBack();
        }

        // The listener is attached after the show or refresh; its end callback stops the service.
        MessageBox.setProgressListener(new MessageBoxClass.MsgBoxProgressListener() {
            @Override
            public void OnMessageEnd() {
                stopService();
            }
        });
        // Progress is out of 100, matching MessageBox.max above.
        updateNotification(Progress, MessageBox.Title, MessageBox.MsgText, true);

    }

    public void ShowMsgProgress(final int Progress, String MsgError, final int DialogStyle, MessageBoxClass.MessageIconType icon, MessageBoxClass.MessageButtonProgressType MsgProgressType) {

        ShowMsgProgress(Progress, MsgError, DialogStyle, "", icon, MsgProgressType);
    }

    public void ShowMsgProgress(final int Progress, String MsgError, final int DialogStyle, MessageBoxClass.MessageIconType icon) {
        ShowMsgProgress(Progress, MsgError, DialogStyle, "", icon, MessageBoxClass.MessageButtonProgressType.non);

    }

    /**
     * Builds an ongoing notification with a Stop action. On Android O and later it needs a
     * channel, which createChannel supplies; on older versions the empty channel id is not used.
     */
    public Notification getNotification(int progress, String notifiTitle, String notifiText, boolean useProgress) {
        String channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel();
        } else {
            channelId = "";
        }

        Intent intent = new Intent(G.context, Service_BroadCastReceiver.class);
        // The action is "stop_" followed by ServiceName, so the broadcast carries which service it
        // belongs to.
        intent.setAction("stop_" + ServiceName);
        // FLAG_UPDATE_CURRENT with request code 1 makes every subclass share one pending intent,
        // and only its action is updated. Apps targeting Android 12 or later must also pass an
        // immutability flag, hence FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(G.context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(G.context, channelId)
                .setSmallIcon(R.drawable.small_logo)
                .addAction(R.drawable.exit, G.getStringResByID(R.string.bt_stop), pendingIntent)
                .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_btcar))
                .setContentTitle(notifiTitle);

        if (useProgress) {
            // Determinate bar with a maximum of 100.
            builder.setProgress(100, progress, false);
        }
        return builder.setContentText(notifiText)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    /**
     * Called on every notification build; creating a channel whose id already exists does not add
     * a second one. IMPORTANCE_LOW shows the notification without sound. If no NotificationManager
     * is available the service stops, but the id is still returned.
     */
    private synchronized String createChannel() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String name = "NewChanel";
        String id = "ASANChanel";

        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(
                id, name, importance);

        mChannel.enableLights(true);

        mChannel.setLightColor(Color.BLUE);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopService();
        }
        return id;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SetupCmManager();
        // This runs before onStartCommand, so the title and text still hold their initial values;
        // the subclass's values reach the notification with the first progress update.
        Notification notification = getNotification(0, NotificationTitle, NotificationText, true);
        // Promotes the service to the foreground with the initial notification before any job
        // starts.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the box closes, so no new message is shown during teardown.
        isRunning = false;
        MessageBox.closeMessageBox();
        stopService();
        G.debug(TAG, "Destroying service...");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Only logs; removing the task does not stop the service here.
        G.debug(TAG, "In onTaskRemoved");
    }

    /**
     * Lets clients bound through onBind reach this service instance directly.
     */
    public class WorkerServiceABBinder extends Binder {
        public Service_Abstract getService() {
            return Service_Abstract.this;
        }
    }
}
