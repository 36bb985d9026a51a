/*
 * Starts the camera or the gallery picker for a photo. It reserves a uniquely named file in the
 * app's download directory and passes that file's URI to the launched activity as the output
 * target. Both launches use request code 10, so the caller's result handler cannot tell them apart
 * by code. The picker instance keeps the reserved file, so callers hold the returned object and
 * read the file after the result arrives.
 */
package ir.lanveto.kowsarnet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

import ir.lanveto.kowsarnet.app.AppSettings;

public class PhotoPicker {

    /**
     * The most recently reserved file. Each create call replaces it.
     */
    private File photoFile;

    /**
     * Returns the picker so the caller can fetch the target file once onActivityResult fires.
     */
    public static PhotoPicker startGallery(Activity activity) {
        PhotoPicker photoPicker = new PhotoPicker();
        photoPicker.launchPicker(activity);
        return photoPicker;
    }

    public static PhotoPicker startCamera(Activity activity) {
        PhotoPicker photoPicker = new PhotoPicker();
        photoPicker.launchCamera(activity);
        return photoPicker;
    }

    private void launchPicker(Activity activity) {
        launchGalleryPicker(activity);
    }


    /**
     * Looks up the file-system path of a media URI by reading the DATA column of the first row.
     * The cursor is closed in finally, even when the lookup throws.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Above API level M the URI comes from FileUtils; older versions use a plain file URI.
     */
    private Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return FileUtils.getUriForFile(context, file);
        else
            return Uri.fromFile(file);
    }



    public void launchCamera(Activity activity) {
        // Reserves a new target file before launching, which replaces any earlier one.
        photoFile = createJpegFile();
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity,photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 10 is shared with the gallery launch.
        activity.startActivityForResult(intent, 10);
    }

    public void launchGalleryPicker(Activity activity) {
        photoFile = createJpegFile();
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The output extra and the read grant are set here as for the camera.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity,photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 10);
    }

    public File createJpegFile() {
        // A random UUID in the name keeps each reserved file distinct inside the download
        // directory.
        photoFile = new File(AppSettings.getInstance().getDownloadDirectory().getPath() + File.separator + "k_pic_" + UUID.randomUUID().toString() + ".jpg");
        return photoFile;
    }

    public File createGifFile() {
        photoFile = new File(AppSettings.getInstance().getDownloadDirectory().getPath() + File.separator + "k_pic_" + UUID.randomUUID().toString() + ".gif");
        return photoFile;
    }

    public File createNewGifFile() {
        return createGifFile();
    }


    /**
     * Both getters return the same field, which holds the latest file reserved by either create
     * method.
     */
    public File getLastFile() { return photoFile; }
    public File getCurrentFile() { return photoFile; }
}
