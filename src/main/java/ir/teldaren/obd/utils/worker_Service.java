/*
 * Background service that passes its queue step and its task results to a static listener shared
 * with its nested task. The task runs a request list, publishes only responses accepted by
 * G.checkSuccessRsp, and repeats while in loop mode and not paused. It calls the listener's
 * OnDoInBackground on the worker thread before it finishes, then OnPostExecute on the UI thread.
 */
package ir.teldaren.obd.utils;

import android.content.Intent;
import android.os.AsyncTask;

import ir.teldaren.obd.Command.Request;
import ir.teldaren.obd.Command.Response;
import ir.teldaren.obd.Command.Run_Request;

import java.util.ArrayList;

// Usage AsyncTask
public class worker_Service extends  Service_Abstract {

    public interface worker_Service_Listener {

        void OnPreExecute();

        void OnProgressUpdate(ArrayList<Response>... result);

        void OnDoInBackground();

        void OnExecuteQueue();

        void OnPostExecute (String result);
    }

    @Override
    protected void executeQueue() throws InterruptedException {
        listener.OnExecuteQueue();

    }

    private static worker_Service_Listener listener;

    private AsyncTask<String, Integer, String> myTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service if the system kills it.
        return START_STICKY;
    }

    public static  class worker_Task extends AsyncTask<ArrayList<Request>, ArrayList<Response>, Boolean> {
        public boolean isPaused;
        public boolean _loop;



        public worker_Task(boolean loop) {
            _loop = loop;
        }

        public void setListener(worker_Service_Listener listener) {
             worker_Service.listener = listener;
        }


        @Override
        protected Boolean doInBackground(ArrayList<Request>... reqCmd)
        {
            // A null argument array skips the work but still reaches OnDoInBackground.
            if ( reqCmd != null) {
                while (!isPaused) {
                    try {
                        ArrayList<Response> Rsp = new Run_Request().exe_cmd(reqCmd[0], false);

                        // Failed rounds publish nothing, so the listener only sees accepted
                        // responses.
                        if (G.checkSuccessRsp(Rsp))
                            publishProgress(Rsp);
                        if(!_loop)
                            break;
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs on the background thread, not the UI thread.
            listener.OnDoInBackground();
            return true;
        }


        @Override
        protected void onProgressUpdate(ArrayList<Response>... Rsp) {

            listener.OnProgressUpdate(Rsp);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            listener.OnPostExecute("" + result);
        }

     }
}
