/*
 * Builds attachment views for posts and messages. Each factory method creates a new view of a
 * fixed type, binds the given values into it and returns it to the caller, which adds it to its
 * own layout. One shared instance is created eagerly and reached through getInstance. Nothing is
 * cached between calls, so each call yields a distinct view.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.view.View;
import android.webkit.MimeTypeMap;

import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.Post;

public class ItemViewFactory {
    /**
     * Created during class initialisation, so the constructor's call to
     * KowsarnetApplication.getAppContext() runs on first use of this class and needs the
     * application context to be available by then.
     */
    private static final ItemViewFactory instance = new ItemViewFactory();

    public ItemViewFactory() {
        MimeTypeMap.getSingleton();
        KowsarnetApplication.getAppContext().getContentResolver();
    }

    public static ItemViewFactory getInstance() {
        return instance;
    }

    /**
     * Returns a FileAttachmentView; the bind call takes srcUri before itemId, the reverse of this
     * method's parameter order.
     */
    public View createTextPostView(Context context, String title, int itemId, String srcUri,
                                   String iconUri, int position, String fileLengthTitle,
                                   String mediaType, String creatorGender, String mimeType,
                                   long fileLength, Post relatedPost, String wreName) {

        FileAttachmentView fileAttachmentView = new FileAttachmentView(context);
        fileAttachmentView.bind(title, srcUri, itemId, iconUri, position, fileLengthTitle,
                mediaType, creatorGender, mimeType, fileLength, relatedPost, wreName);

        return fileAttachmentView;
    }

    /**
     * Returns an ImageAttachmentView bound with the given size and icon; no position or related
     * post is passed.
     */
    public View createLinkView(Context context, String title, int itemId, String srcUri,
                               int width, int height, String iconUri,
                               String mediaType, String creatorGender, long fileLength) {

        ImageAttachmentView fileAttachmentView = new ImageAttachmentView(context);
        fileAttachmentView.bind(title, srcUri, itemId, width, height, iconUri, mediaType,
                creatorGender, fileLength);
        return fileAttachmentView;
    }

    /**
     * Returns a MediaAttachmentView; the context goes both to its constructor and to bind, along
     * with the imageWidth flag.
     */
    public View createAttachmentView(Context context, int itemId, String title, String iconUri,
                                     String srcUri, String fileLengthTitle, int position,
                                     String mediaType, int width, int height, long fileLength,
                                     Post relatedPost, String wreName, boolean imageWidth) {
        MediaAttachmentView fileAttachmentView = new MediaAttachmentView(context);
        fileAttachmentView.bind(context, title, itemId, iconUri, srcUri, fileLengthTitle,
                position, mediaType, width, height, fileLength, relatedPost, wreName,
                imageWidth);

        return fileAttachmentView;
    }

}
