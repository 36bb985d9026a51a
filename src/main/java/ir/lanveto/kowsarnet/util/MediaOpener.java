package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a downloaded file in an app that views its type. Throws ActivityNotFoundException when
 * no installed app does.
 */
public class MediaOpener {

    public static void open(Context context, Uri uri) {
        String mimeType = FileUtils.getMimeType(context, uri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
