/*
 * Runs a list of OBD requests on an Android background thread, optionally repeating them, and
 * reports results to one listener kept in a static field shared by every task. onPreExecute checks
 * for a device and may show a progress box. doInBackground opens the socket, runs the requests and
 * publishes a progress code. onProgressUpdate and onPostExecute then pass results to the listener
 * on the UI thread.
 */
package ir.teldaren.obd.utils;

import android.os.AsyncTask;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;
import ir.teldaren.obd.R;
import ir.teldaren.obd.utils.cn.cnMan;

import java.util.ArrayList;

// Usage AsyncTask
public class worker {

    public interface _workerListener {

        void OnPreExecute();

        void OnProgressUpdate(int result, ArrayList<Response> Rsp);

        void OnPostExecute(String result);

    }
    /**
     * Static, so the latest setListener call on any task replaces it for all tasks; every callback
     * calls it directly, so it has to be set before the task runs.
     */
    private static _workerListener listener;

    public static class worker_Task extends AsyncTask<ArrayList<Request>, Integer, Boolean> {
        /**
         * Set true by onPreExecute when no device is found, which skips the work loop; in loop
         * mode the task repeats until this becomes true.
         */
        public boolean isPaused;
        public int progressMessageRsID;
        public boolean showProgress;
        public boolean _loop;
        ArrayList<Response> Rsp = new ArrayList<Response>();
        cnMan connectionManager = new cnMan();
        MessageBoxClass msg = new MessageBoxClass();

         public worker_Task(boolean loop) {
             _loop = loop;
        }

        public void setListener(_workerListener listener) {
            worker.listener = listener;
        }


        @Override
        protected Boolean doInBackground(ArrayList<Request>... reqCmd)

        {
            synchronized (this) {
                // Goes round again only in loop mode or after a CloneNotSupportedException; a
                // single run leaves through the break below.
                while (!isPaused) {


                    try {
                        if (!connectionManager.CreateSocket()) {
                            // Code -1 makes onProgressUpdate show the connection error alert, and
                            // the loop still breaks afterwards.
                            publishProgress(-1);
                            isPaused = true;
                        } else {

                            Rsp = new Run_Request().exe_cmd(reqCmd[0], false);


                            // Code 1 makes onProgressUpdate hand the newly stored Rsp to the
                            // listener.
                            publishProgress(1);
                            if (_loop)
                                continue;

                            if (showProgress)
                                msg.closeMessageBox();


                        }
                        break;

                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }


                }
            }
            return true;
        }


        @Override
        protected void onProgressUpdate(Integer... result) {
            listener.OnProgressUpdate(result[0], Rsp);
            if (result[0] == -1)
                msg.ShowAlertMessage(R.string.rc_lbl_device, R.string.Connect_device_error_fail, MessageBoxClass.MessageIconType.error);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground only ever returns true, so the listener receives the string "true".
            listener.OnPostExecute("" + result);

        }

        @Override
        protected void onPreExecute() {
            try {
                isPaused = !connectionManager.haveDeviceForConnect();

                if (isPaused)
                    return;
                if (showProgress) {
                    if (progressMessageRsID > 0)
                        msg.MsgText = G.getStringResByID(progressMessageRsID);
                    msg.ShowProgressMessage();
                }
            } catch (Exception e) {
                G.ExceptionHandel(e);
            }
        }


    }
}
