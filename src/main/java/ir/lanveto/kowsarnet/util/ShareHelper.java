package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Post;

/**
 * Shares with other apps through the system chooser. A null chooser title shows the app's
 * default share title.
 */
public class ShareHelper {

    /**
     * Shares an image file given as a content Uri; the receiving app is allowed to read it.
     */
    public static void shareImage(Context context, Uri imageUri, CharSequence chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(context, intent, chooserTitle);
    }

    /**
     * Shares the post's link as text.
     */
    public static void sharePost(Context context, Post post, CharSequence chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, post.getUrl());
        startChooser(context, intent, chooserTitle);
    }

    private static void startChooser(Context context, Intent intent, CharSequence chooserTitle) {
        Intent chooser = Intent.createChooser(intent,
                chooserTitle != null ? chooserTitle : context.getString(R.string.share_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
