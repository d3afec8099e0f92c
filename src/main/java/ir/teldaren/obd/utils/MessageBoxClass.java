/*
 * Shows alert, progress and text-input dialogs on the current activity, configured through public
 * fields (title, message, icon, button type, progress values) set before a Show call. Alert and
 * progress dialogs share closeMessageBox, which dismisses whichever is open before a new one is
 * shown. The ...InBack variants post the same work to the UI thread so they can be called from
 * other threads. The progress dialog is either a plain ProgressDialog or a custom layout whose
 * views are looked up once and then updated by RefreshMessageBox, and button presses reach callers
 * through the listeners set by the setters.
 */
package ir.teldaren.obd.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import ir.teldaren.obd.R;

public class MessageBoxClass {
    /**
     * Called after OK or Cancel on the alert; when null, the buttons only dismiss it.
     */
    private MsgBoxAlertListener alrListener;
    private AlertDialog.Builder alertBuilder;
    private AlertDialog mADialog;
    private ProgressDialog mPDialog;
    private MsgBoxInputListener inputListener;
    private MsgBoxInput2Listener input2Listener;

    public void setAlertListener(MsgBoxAlertListener b) {
        alrListener = b;
    }

    public void setInputListener(MsgBoxInputListener b) {
        inputListener = b;
    }

    public void setInput2Listener(MsgBoxInput2Listener b) {
        input2Listener = b;
    }

    public void setProgressListener(MsgBoxProgressListener b) {
        progressListener = b;
    }

    /**
     * No method changes it, so the alert and the plain progress dialog are both non-cancelable.
     */
    private boolean Cancelable = false;
    public String Title = "";
    public String Hint = "";
    public String DefaultValue = "";
    public String MsgText = "";
    public String GifName;
    public MessageIconType icon = MessageIconType.information;
    public MessageButtonAlertType MsgType = MessageButtonAlertType.non;
    public MessageButtonProgressType MsgProgressType = MessageButtonProgressType.non;
    /**
     * Passed as is to ProgressDialog.setProgressStyle for the plain dialog.
     */
    public int ProgressDialogStyle = -1;
    /**
     * Upper bound of the bar. The custom view shows Progress with a % sign as is, not scaled by
     * max: with max 200 and Progress 50 it shows 50%.
     */
    public int max;
    public int Progress;
    /**
     * String resource ids for the button labels; 0 or less falls back to the defaults in getLblOk
     * and getLbl_Cancel.
     */
    public int lbl_Ok;
    public int lbl_Cancel;
    /**
     * Chooses the custom-layout progress dialog. It must not change between ShowProgressMessage
     * and later refreshes, since the refresh uses the cus* views set only in SetupCustomDialog.
     */
    public boolean CustomDialog;
    private TextView cusTitle;
    private TextView cusMessage;
    private TextView cusPNumber;
    private ProgressBar cusPBar;
    private TextView cusPercent;

    private MsgBoxProgressListener progressListener;

    public interface MsgBoxProgressListener {
        void OnMessageEnd();

    }

    public interface MsgBoxAlertListener {

        void OnMessageOK();

        void OnMessageCancel();

    }

    public interface MsgBoxInputListener {

        void OnValueEnter(String newString);

        void OnMessageCancel();

    }

    public interface MsgBoxInput2Listener {

        void OnValueButton1(String selBtnText);

        void OnValueButton2(String selBtnText);

        void OnMessageCancel();

    }

    public enum MessageIconType {
        information,
        warning,
        error,
        question,
        success,
        crystal
    }

    public enum MessageButtonAlertType {
        non,
        ok,
        OkCancel
    }

    public enum MessageButtonProgressType {
        non,
        end
    }


    /**
     * Lets a worker thread change Progress or MsgText and then have the dialog updated on the UI
     * thread.
     */
    public void RefreshMessageBoxInBack() {
        G.currentactivity.runOnUiThread(new Runnable() {
            public void run() {
                RefreshMessageBox();
            }
        });
    }

    /**
     * Resolves the title and message resource ids to strings and stores the settings. It then
     * shows the alert on the calling thread, or posts it to the UI thread when InBackGround is
     * set.
     */
    public void ShowAlertMessage(int Title, int msg, MessageIconType icon, MessageButtonAlertType MsgBtnType, boolean InBackGround) {
        this.Title = G.getStringResByID(Title);
        MsgText = G.getStringResByID(msg);
        MsgType = MsgBtnType;
        this.icon = icon;
        if (InBackGround)
            ShowAlertMessageInBack();
        else
            ShowAlertMessage();
    }

    public void ShowAlertMessage(int Title, int msg, MessageIconType icon, MessageButtonAlertType MsgBtnType) {

        ShowAlertMessage(Title, msg, icon, MsgBtnType, false);
    }

    /**
     * Uses an OK-only alert shown on the calling thread.
     */
    public void ShowAlertMessage(int Title, int msg, MessageIconType icon) {
        ShowAlertMessage(Title, msg, icon, MessageButtonAlertType.ok);
    }

    public void ShowAlertMessageInBack() {

        G.currentactivity.runOnUiThread(new Runnable() {
            public void run() {
                ShowAlertMessage();
            }
        });

    }


    public void ShowProgressMessageInBack() {
        G.currentactivity.runOnUiThread(new Runnable() {
            public void run() {
                ShowProgressMessage();
            }
        });
    }

    /**
     * Any earlier dialog is closed first. Any exception during setup or showing goes to
     * G.ExceptionHandel rather than to the caller.
     */
    public void ShowProgressMessage() {
        try {
            closeMessageBox();

            mPDialog = new ProgressDialog(G.currentactivity, R.style.CustomDialogTheme);


            // The custom dialog is shown first, so that its onCreate has installed the default
            // layout that the custom one then replaces, and is refreshed after; the plain dialog
            // is configured first and shown after.
            if (this.CustomDialog) {
                mPDialog.show();
                SetupCustomDialog();
            }

            RefreshMessageBox();

            if (!this.CustomDialog) {
                mPDialog.show();
            }

        } catch (Exception e) {
            G.ExceptionHandel(e);
        }

    }

    /**
     * Swaps in the custom layout and keeps its views. They belong to this dialog instance, so a
     * new dialog needs this call again.
     */
    private void SetupCustomDialog() {
        mPDialog.setContentView(R.layout.custom_progressdialog);
        cusTitle = mPDialog.findViewById(R.id.mTitle);
        cusMessage = mPDialog.findViewById(R.id.MessageView);
        cusPNumber = mPDialog.findViewById(R.id.p_number);
        cusPBar = mPDialog.findViewById(R.id.progress_h);
        cusPercent = mPDialog.findViewById(R.id.p_percent);
    }

    public void RefreshMessageBox() {
        if (mPDialog != null) {
            G.debug("MessageBoxClass", "RefreshMessageBox" + this.CustomDialog);

            // An empty title is replaced by a default string written back into the field, so later
            // calls keep it.
            if (this.Title.isEmpty())
                this.Title = G.getStringResByID(R.string.dialog_wathing);
            if (this.CustomDialog) {


                cusTitle.setText(this.Title);
                cusMessage.setText(this.MsgText);


                cusPBar.setMax(max);
                cusPBar.setProgress(this.Progress);
                // Progress is written with a literal % sign, not scaled against max.
                cusPercent.setText(this.Progress + "%");
                cusPNumber.setText(this.max + "/" + this.Progress);
            } else {
                // The plain dialog is fully reconfigured on each refresh, including the positive
                // button when MsgProgressType is end.
                mPDialog.setIcon(getIconId(icon));
                mPDialog.setTitle(this.Title);
                mPDialog.setCancelable(Cancelable);
                mPDialog.setMessage(this.MsgText);
                mPDialog.setMax(max);

                mPDialog.setProgressStyle(ProgressDialogStyle);
                mPDialog.setProgress(this.Progress);
                if (MsgProgressType == MessageButtonProgressType.end)
                    mPDialog.setButton(DialogInterface.BUTTON_POSITIVE, G.getStringResByID(this.getLbl_Cancel()), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mPDialog.dismiss();
                            if (progressListener != null) {
                                progressListener.OnMessageEnd();
                            }
                        }
                    });
            }
        }

    }

    /**
     * Maps each of the six icon types to its drawable; default only matters for values outside the
     * switch.
     */
    private int getIconId(MessageIconType t) {
        switch (t) {
            case information:
                return R.drawable.information;
            case warning:
                return R.drawable.warning;
            case error:
                return R.drawable.error;
            case question:
                return R.drawable.question;
            case success:
                return R.drawable.success;
            case crystal:
                return R.drawable.crystal;
            default:
                return R.drawable.information;
        }
    }

    /**
     * The alert is dismissed and its references dropped, so the next Show builds it anew. The
     * progress dialog is dismissed but its reference kept, so a later refresh still reaches it.
     */
    public void closeMessageBox() {
        if (mADialog != null) {
            mADialog.dismiss();
            mADialog = null;
            alertBuilder = null;
        }
        if (mPDialog != null) {
            mPDialog.dismiss();
        }
        G.debug("MessageBoxClass", "CloseMessageBox" + this.CustomDialog);


    }

    /**
     * Builds the alert from the current fields. OK is always added and Cancel only for OkCancel,
     * and error or success icons also play a sound.
     */
    public void ShowAlertMessage() {
        closeMessageBox();

        alertBuilder = new AlertDialog.Builder(G.currentactivity, R.style.CustomDialogTheme);
        alertBuilder.setIcon(getIconId(this.icon));
        alertBuilder.setTitle(this.Title);
        alertBuilder.setMessage(this.MsgText);
        alertBuilder.setPositiveButton(G.getStringResByID(this.getLblOk()), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (alrListener != null) {
                    alrListener.OnMessageOK();
                }

            }
        });
        if (MsgType == MessageButtonAlertType.OkCancel) {
            alertBuilder.setNegativeButton(G.getStringResByID(this.getLbl_Cancel()), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (alrListener != null) {
                        alrListener.OnMessageCancel();
                    }

                }
            });
        }
        if (icon == MessageIconType.error)
            G.playSoundMp3("error", false);
        if (icon == MessageIconType.success)
            G.playSoundMp3("success2", false);

        // Cancelable is applied to the created dialog just before it is shown.
        mADialog = alertBuilder.create();
        mADialog.setCancelable(Cancelable);
        mADialog.show();
    }

    private int getLblOk() {
        if (this.lbl_Ok > 0)
            return this.lbl_Ok;
        else
            return R.string.rc_msg_OK;
    }

    private int getLbl_Cancel() {
        if (this.lbl_Cancel > 0)
            return this.lbl_Cancel;
        else
            return R.string.Msg_Cancel;
    }

    /**
     * Text field prefilled with DefaultValue. OK passes its text to inputListener.OnValueEnter, so
     * inputListener must be set; Cancel only cancels and does not call OnMessageCancel.
     */
    public void ShowInputBox(Context context) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTitle);
        builder.setTitle(this.Title);
        final EditText input = new EditText(context);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(Hint);
        input.setText(this.DefaultValue);
        builder.setView(input);


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String m_Text = input.getText().toString();
                inputListener.OnValueEnter(m_Text);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        builder.show();
    }

    /**
     * btnCaptionArr needs at least two captions: [0] is the positive button, calling
     * OnValueButton1, and [1] the negative, calling OnValueButton2 and cancelling. The neutral
     * button calls OnMessageCancel, and input2Listener must be set.
     */
    public void ShowInput2Box(Context context, String[] btnCaptionArr) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogTitle);
        builder.setTitle(this.Title);
        final EditText input = new EditText(context);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(Hint);
        input.setText(this.DefaultValue);
        builder.setView(input);

        builder.setNeutralButton(G.getStringResByID(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                input2Listener.OnMessageCancel();
            }
        });

        builder.setPositiveButton(btnCaptionArr[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String m_Text = input.getText().toString();
                input2Listener.OnValueButton1(m_Text);
            }
        });
        builder.setNegativeButton(btnCaptionArr[1], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String m_Text = input.getText().toString();
                input2Listener.OnValueButton2(m_Text);

                dialog.cancel();
            }
        });


        builder.show();
    }


}
