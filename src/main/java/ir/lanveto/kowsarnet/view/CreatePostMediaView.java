/*
 * Holds a single media attachment for a post, either a local file from setFile or a server file
 * from setRemoteFile, shown as one EditableFileAttachmentView2 row. While something is attached,
 * the add button and the allowed-extension label are hidden. The row's remove control calls
 * clearMedia, which empties the layout and shows them again. The add button only forwards clicks
 * to the listener given to setExternalListener. validateMedia checks that something is attached
 * and that its row has a name.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;

import java.io.File;

public class CreatePostMediaView extends LinearLayout {

    private View addButton;
    private LinearLayout filesLayout;
    private TextView permittedExtensionLabel;
    private File file;
    private String mediaFileId;
    private EditableFileAttachmentView2 attachmentView;
    private boolean hasRemoteFile;
    /**
     * Does nothing when no external listener has been set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            if (externalListener != null) {
                externalListener.onClick(button);
            }
        }
    };
    private View.OnClickListener externalListener;
    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            clearMedia();
        }
    };

    /* Constructor methods. */
    public CreatePostMediaView(Context context) {
        this(context, null);
    }

    public CreatePostMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.create_post_media, this);

        filesLayout = (LinearLayout) findViewById(R.id.files_layout);

        addButton = findViewById(R.id.add_new_media_file);
        addButton.setOnClickListener(itemClickListener);

        permittedExtensionLabel = (TextView) findViewById(R.id.permitted_extention);
        permittedExtensionLabel.setText(getContext().getString(R.string.permitted_extension_label) + " " + getContext().getString(R.string.media_attach_file_type));
    }

    /**
     * Neither setter clears filesLayout first, so calling one twice leaves two rows, with
     * attachmentView pointing at the newer one.
     */
    public void setFile(File file, String fileId) {
        this.file = file;
        this.mediaFileId = fileId;
        attachmentView = new EditableFileAttachmentView2(getContext());
        attachmentView.setFile(this.file);
        attachmentView.setOnRemoveClickListener(removeClickListener);

        filesLayout.addView(attachmentView);
        addButton.setVisibility(View.GONE);
        permittedExtensionLabel.setVisibility(View.GONE);
    }

    public void setRemoteFile(String fileId, String fileName) {
        hasRemoteFile = true;
        mediaFileId = fileId;
        attachmentView = new EditableFileAttachmentView2(getContext());
        // hasRemoteFile was just set, so this always passes true.
        attachmentView.setIsVisibleRemoveAttach(hasRemoteFile);
        attachmentView.setFileInfo(fileName, fileId);
        attachmentView.setOnRemoveClickListener(removeClickListener);

        filesLayout.addView(attachmentView);
        addButton.setVisibility(View.GONE);
        permittedExtensionLabel.setVisibility(View.GONE);
    }

    /**
     * attachmentView is left as it is.
     */
    public void clearMedia() {
        filesLayout.removeAllViews();

        file = null;
        mediaFileId = null;
        hasRemoteFile = false;

        addButton.setVisibility(View.VISIBLE);
        permittedExtensionLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The first check returns while nothing is attached, so attachmentView is already set when the
     * title is read; a null title means the row has no name yet.
     */
    public boolean validateMedia() {
        if (!hasRemoteFile && file == null) {

            AppUtils.showShortToastRes(getContext(), R.string.message_attach_your_file).show();
            addButton.requestFocus();
            return false;
        }

        if (getMediaFileTitle() == null) {

            AppUtils.showShortToastRes(getContext(), R.string.message_rename_your_file).show();
            attachmentView.requestFocus();
            return false;
        }

        return true;
    }

    /* Accessor methods. */
    public File getFile() {
        return file;
    }

    public String getMediaFileId() {
        return mediaFileId;
    }

    /**
     * Throws NullPointerException if called before setFile or setRemoteFile; after clearMedia it
     * reads the detached row.
     */
    public String getMediaFileTitle() {
        return attachmentView.getFileName();
    }

    public void setExternalListener(View.OnClickListener externalListener) {
        this.externalListener = externalListener;
    }
}
