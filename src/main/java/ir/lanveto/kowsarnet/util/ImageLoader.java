/*
 * Loads an image into an ImageView with Glide, from a remote URL or a drawable resource. The two
 * URL methods take -1 as the placeholder value that means none, and differ in their disk cache
 * policy.
 */
package ir.lanveto.kowsarnet.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {


    /**
     * @param placeHolder = -1 = don't place place holder
     */
    public static void loadImage(Context context, final ImageView iv, String remoteUrl, int placeHolder) {
        // A placeholder also turns on full disk caching, while the -1 branch leaves Glide's
        // default cache policy.
        if (placeHolder != -1)
            Glide.with(context).load(remoteUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeHolder).into(iv);
        else
            Glide.with(context).load(remoteUrl).into(iv);
    }

    public static void loadResourceImage(Context context, final ImageView iv, int resImage) {

            // Resource images are cached on disk like remote ones.
            Glide.with(context).load(resImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
    }

    public static void loadImageAlt(Context context, final ImageView iv, String remoteUrl, int placeHolder) {
        // Same placeholder rule as loadImage, but nothing is ever cached on disk, so each call
        // fetches the URL again.
        if (placeHolder != -1)
            Glide.with(context).load(remoteUrl).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(placeHolder).into(iv);
        else
            Glide.with(context).load(remoteUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv);
    }
}
