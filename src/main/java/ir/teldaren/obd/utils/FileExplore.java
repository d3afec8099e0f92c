/*
 * Browses a storage folder in a dialog list, lets the user step into subfolders and back up, open
 * a file in another app, or delete the files of the current folder. loadFileList reads the visible
 * entries of path into fileList and adds an "Up" row below the first level. It then wraps them in
 * an adapter with an icon per row and calls onCreateDialog to build and show the dialog. The click
 * handler changes path, pathStack, firstLvl and fileList before each reload, so these fields are
 * the state shared between the methods.
 */
package ir.teldaren.obd.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import ir.teldaren.obd.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class FileExplore {
    /**
     * Names of the directories entered below the starting folder, in order. "Up" removes the last
     * one, and once the list is empty firstLvl goes back to true.
     */
    ArrayList<String> pathStack = new ArrayList<String>();
    private static final String TAG = "F_PATH";
    /**
     * True while the starting folder is listed; when false, loadFileList adds the "Up" row.
     */
    private Boolean firstLvl = true;

    private Item[] fileList;
    /**
     * Folder being listed. It starts at the folder Tools returns for "Export_LiveData" and is
     * replaced on each move down or up.
     */
    private File path = new File(Tools.getRootASANFolder("Export_LiveData"));
    private String chosenFile;
    ListAdapter adapter;
    private static final int DIALOG_LOAD_FILE = 1000;
    private Tools t = new Tools(G.currentactivity);

    public void loadFileList() {
        try {
            // Creates the folder and any missing parents, so the first listing has somewhere to
            // read. A SecurityException is only logged, and the exists() check below decides what
            // follows.
            path.mkdirs();
        } catch (SecurityException e) {
            Log.e(TAG, "unable to write on the sd card ");
        }
        // Checks whether path exists
        if (path.exists()) {
            FilenameFilter filter = new FilenameFilter() {

                @Override
                public boolean accept(File dir, String filename) {
                    File sel = new File(dir, filename);
                    // Keeps only entries that are a file or a directory and are not hidden.
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            // Gives bare names relative to path; File.list promises no order, so rows appear in
            // whatever order it returns.
            String[] fList = path.list(filter);
            this.fileList = new Item[fList.length];
            for (int i = 0; i < fList.length; i++) {
                // Every row starts with the file icon; directories are switched to the directory
                // icon just below.
                fileList[i] = new Item(fList[i], R.drawable.file_icon);

                // Convert into file path
                File sel = new File(path, fList[i]);
                if (sel.isDirectory()) {
                    fileList[i].icon = R.drawable.directory_icon;
                    Log.d("DIRECTORY", fileList[i].file);
                } else {
                    Log.d("FILE", fileList[i].file);
                }
            }
            // Below the first level the array is rebuilt one longer and each entry moves right by
            // one, so "Up" sits at index 0. For example, 3 entries become 4 with "Up" at 0, and
            // the click position indexes this same array.
            if (!firstLvl) {
                Item temp[] = new Item[fileList.length + 1];
                for (int i = 0; i < fileList.length; i++) {
                    temp[i + 1] = fileList[i];
                }
                temp[0] = new Item("Up", R.drawable.directory_up);
                fileList = temp;
            }
        } else {
            Log.e(TAG, "path does not exist");
        }
        // If path does not exist, fileList keeps its earlier value, which may be null; with no
        // list the dialog method's own guard handles it before any adapter is built.
        if (fileList == null) {
            this.onCreateDialog(DIALOG_LOAD_FILE);
            return;
        }
        // Each row shows Item.toString(), the name, in text1 of the platform's select_dialog_item
        // layout.
        adapter = new ArrayAdapter<Item>(G.currentactivity, android.R.layout.select_dialog_item, android.R.id.text1, fileList) {

            public View getView(int position, View convertView, ViewGroup parent) {
                // creates view
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // put the image on the text view
                textView.setCompoundDrawablesWithIntrinsicBounds(fileList[position].icon, 0, 0, 0);

                // Converts 5 dp to pixels, rounded. At density 2.0: 5*2+0.5 = 10.5, cast to 10.
                textView.setCompoundDrawablePadding((int) (5 * G.currentactivity.getResources().getDisplayMetrics().density + 0.5f));

                return view;
            }
        };
        this.onCreateDialog(DIALOG_LOAD_FILE); // load_file
    }

    /**
     * Builds and shows the list dialog for DIALOG_LOAD_FILE. With no fileList it returns a
     * created, unshown, empty dialog; for any other id it shows a dialog with nothing set.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(G.currentactivity);
        if (fileList == null) {
            Log.e(TAG, "No files loaded");
            dialog = builder.create();
            return dialog;
        }

        switch (id) {
            case DIALOG_LOAD_FILE:
                // The title depends on whether the adapter has rows; below the first level the
                // "Up" row counts as one.
                if (adapter.getCount() > 0)
                    builder.setTitle(G.currentactivity.getString(R.string.Choose_your_file));
                else
                    builder.setTitle(G.currentactivity.getString(R.string.No_file_is_saved_in_the_parameters_display));
                // The delete-all button appears only when at least one row exists, and leads to
                // the confirmation in ClearData.
                if (adapter.getCount() > 0)
                    builder.setNegativeButton(G.currentactivity.getString(R.string.msg_delete_all), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ClearData();
                        }
                    });

                builder.setPositiveButton(R.string.Msg_Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the position in fileList, so below the first level 0 is the
                        // "Up" row.
                        chosenFile = fileList[which].file;
                        File sel = new File(path + "/" + chosenFile);
                        // Directories are tested first, so a real folder named "Up" is entered.
                        // The parent branch also needs that no entry named up exists in path.
                        if (sel.isDirectory()) {
                            firstLvl = false;

                            // Adds chosen directory to list
                            pathStack.add(chosenFile);
                            // Cleared before the reload; if the new path does not exist it stays
                            // null and the guard in onCreateDialog handles it.
                            fileList = null;
                            path = new File(sel + "");
                            loadFileList();

                            // loadFileList has already shown the new listing; this asks the
                            // current activity to drop and re-create its managed dialog for the
                            // same id.
                            G.currentactivity.removeDialog(DIALOG_LOAD_FILE);
                            G.currentactivity.showDialog(DIALOG_LOAD_FILE);

                            Log.d(TAG, path.getAbsolutePath());

                        }
                        // "Up" entry: go back to the parent directory
                        else if (chosenFile.equalsIgnoreCase("up") && !sel.exists()) {

                            // Present directory removed from list
                            String removedDir = pathStack.remove(pathStack.size() - 1);

                            // path modified to exclude present directory
                            path = new File(path.toString().substring(0, path.toString().lastIndexOf(removedDir)));

                            // path has already been cut at the last occurrence of the popped name.
                            // For example, /root/Export_LiveData/a with "a" popped becomes
                            // /root/Export_LiveData/.
                            fileList = null;

                            // if there are no more directories in the list, then
                            // its the first level
                            if (pathStack.isEmpty()) {
                                firstLvl = true;
                            }
                            loadFileList();
                            G.currentactivity.removeDialog(DIALOG_LOAD_FILE);
                            G.currentactivity.showDialog(DIALOG_LOAD_FILE);
                            Log.d(TAG, path.getAbsolutePath());

                        } else
                            // Perform action with file picked and view it
                            OpenFile(sel.getPath());


                    }
                });
                break;

        }
        dialog = builder.show();
        return dialog;
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside touch. Only
     * "yes" runs DeleteAllFiles; "no" just closes it.
     */
    private void ClearData() {
        AlertDialog.Builder confirmDialog = new AlertDialog.Builder(G.currentactivity);
        confirmDialog.setMessage(G.currentactivity.getString(R.string.msg_sure_you_want_to_delete_all_files))
                .setCancelable(false)
                .setPositiveButton(G.currentactivity.getString(R.string.msg_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeleteAllFiles();
                    }
                })
                .setNegativeButton(G.currentactivity.getString(R.string.msg_no), null)
                .show();

    }

    /**
     * Deletes each visible non-directory entry of the current path, keeping subfolders and their
     * contents. It also rebuilds fileList from the names, with no "Up" row and every row on the
     * file icon.
     */
    private void DeleteAllFiles() {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                File sel = new File(dir, filename);
                return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
            }
        };

        String[] fList = path.list(filter);
        // The folder may be gone since it was listed; then there is nothing to delete.
        if (fList == null) return;
        this.fileList = new Item[fList.length];
        for (int i = 0; i < fList.length; i++) {
            fileList[i] = new Item(fList[i], R.drawable.file_icon);

            // Convert into file path
            File sel = new File(path, fList[i]);
            if (!sel.isDirectory()) {
                Log.d("FILE", fileList[i].file);
                DeleteFile(sel);

            }
        }
    }

    /**
     * Removes f when it is present; a missing file is left as it is.
     */
    private void DeleteFile(File f) {
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Opens the file in an app that handles ACTION_VIEW for its MIME type, through a FileProvider
     * content URI whose authority equals the package name. When no such app exists, a toast is
     * shown instead.
     */
    private void OpenFile(String SelectedFilePath) {

        try {
            File file = new File(SelectedFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri mUri = FileProvider.getUriForFile(G.currentactivity.getApplicationContext(), G.currentactivity.getApplicationContext().getPackageName(), file);

            // The MIME type comes from the extension in the URI string; an unknown extension gives
            // a null type.
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(mUri.toString()));
            intent.setDataAndType(mUri, mime);

            // NEW_TASK starts the viewer in its own task, and the read grant lets it open mUri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            G.currentactivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {

            G.makeToast(G.currentactivity.getString(R.string.Please_Install_Excell_Viewer_app));
        }
    }

    /**
     * One list row: the entry name, which toString returns for the ArrayAdapter, and the drawable
     * id of its icon.
     */
    private class Item {
        public String file;
        public int icon;

        public Item(String file, Integer icon) {
            this.file = file;
            this.icon = icon;
        }

        @Override
        public String toString() {
            return file;
        }
    }

}
