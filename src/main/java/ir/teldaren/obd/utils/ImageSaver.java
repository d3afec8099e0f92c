/*
 * Saves a bitmap as a lossless PNG inside an app-private directory. setFileName and
 * setDirectoryName return the saver so the calls chain before save. By default the file is named
 * "image", with no extension unless setFileName is called, and is saved in the "images" directory.
 */
package ir.teldaren.obd.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a bitmap as NAME.png into the app's private folder getDir(directory) ("images" is where
 * G.getBitmapPicture reads the menu pictures).
 */
public class ImageSaver {
    private final Context context;
    private String fileName = "image";
    private String directoryName = "images";

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        // ".png" is added only when it is missing, so "logo" and "logo.png" name the same file.
        this.fileName = fileName.endsWith(".png") ? fileName : fileName + ".png";
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public boolean save(Bitmap bitmap) {
        // getDir creates the directory when it is absent, and FileOutputStream replaces any
        // existing file of that name.
        File file = new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect; the result is compress's own
            // success flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            G.ExceptionHandel(e);
            return false;
        }
    }
}
