/*
 * Shows one attachment row with a file name and a remove button, backed either by a local File set
 * through setFile or by a remote name and id set through setRemoteFile, which also marks the row
 * remote. By default the remove button detaches the row from its parent; setOnRemoveClickListener
 * replaces that behaviour and tags the button with the current remote id.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;

import java.io.File;

public class EditableFileAttachmentView extends FrameLayout {
    private File file;
    private String fileId;
    private TextView nameView;
    private boolean remote;
    private ImageButton removeButton;

    public EditableFileAttachmentView(Context context) {
        this(context, null);
    }

    public EditableFileAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.editable_file_attachment_view, this);
        nameView = (TextView) findViewById(R.id.attachment_name);
        removeButton = (ImageButton) findViewById(R.id.remove_attachment);
        removeButton.setOnClickListener(removeClickListener);
    }

    public boolean isRemote() {
        return remote;
    }

    public EditableFileAttachmentView setFile(File file) {
        this.file = file;
        nameView.setText(file.getName());
        return this;
    }

    /**
     * Only this setter turns remote on, and nothing turns it off, so a row once made remote stays
     * remote.
     */
    public EditableFileAttachmentView setRemoteFile(String name, String id) {
        remote = true;
        fileId = id;
        nameView.setText(name);
        return this;
    }

    public File getFile() {
        return file;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * This replaces the built-in detach listener, so the caller must remove the row itself. The
     * tag is read at call time, so setRemoteFile must come first for the tag to hold the id.
     */
    public void setOnRemoveClickListener(OnClickListener listener) {
        removeButton.setOnClickListener(listener);
        removeButton.setTag(fileId);
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ((ViewGroup) getParent()).removeView(EditableFileAttachmentView.this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

}
