package ir.lanveto.kowsarnet.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers between files, content Uris and MIME types.
 */
public class FileUtils {

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * The authority of the app's file provider (GenericFileProvider) as the manifest declares it.
     */
    private static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".provider";
    }

    /**
     * A content Uri for the file, served by the app's file provider, so other apps can read it.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
    }

    /**
     * Judged by the file name's extension; an unknown one gives application/octet-stream.
     */
    public static String getMimeType(File file) {
        return getMimeTypeFromName(file.getName());
    }

    /**
     * A content Uri is asked from its provider, any other Uri is judged by its extension.
     */
    public static String getMimeType(Context context, Uri uri) {
        String mimeType = null;
        if ("content".equalsIgnoreCase(uri.getScheme()))
            mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null)
            mimeType = getMimeTypeFromName(uri.getLastPathSegment());
        return mimeType;
    }

    private static String getMimeTypeFromName(String name) {
        String mimeType = null;
        if (name != null && name.lastIndexOf('.') >= 0) {
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return mimeType != null ? mimeType : DEFAULT_MIME_TYPE;
    }

    /**
     * The file system path of what the Uri points at: a file Uri's own path, the path a media or
     * documents provider reports, or, when no provider tells a path, a copy made by
     * getFileFromUri. Null when even the copy fails.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            String[] split = documentId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
                    path = Environment.getExternalStorageDirectory() + File.separator + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                if (documentId.startsWith("raw:")) {
                    path = documentId.substring(4);
                } else {
                    try {
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(documentId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri = null;
                if ("image".equals(split[0]))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0]))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else if ("audio".equals(split[0]))
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                if (contentUri != null)
                    path = getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = getDataColumn(context, uri, null, null);
        }

        if (path == null || !new File(path).canRead()) {
            try {
                path = getFileFromUri(context, uri).getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0)
                    return cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Copies what the Uri points at into the app's cache directory, under the name its provider
     * reports, and returns the copy.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        String name = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME) >= 0)
                    name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (name == null)
            name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "file";
        // Only the last part of the name is kept, so the copy stays inside the cache directory.
        File file = new File(context.getCacheDir(), new File(name).getName());

        InputStream input = context.getContentResolver().openInputStream(uri);
        if (input == null)
            throw new IOException("Cannot open " + uri);
        OutputStream output;
        try {
            output = new FileOutputStream(file);
        } catch (IOException e) {
            input.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1)
                output.write(buffer, 0, read);
        } finally {
            input.close();
            output.close();
        }
        return file;
    }
}
