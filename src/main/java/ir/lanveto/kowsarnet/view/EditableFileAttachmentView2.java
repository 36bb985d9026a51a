/*
 * Shows one attachment row with an editable name field and a remove button. setFile stores a local
 * file and shows a default name as a hint only, while setFileInfo stores a name and id and puts
 * the name into the field. getFileName reads the field, not the stored name. By default the remove
 * button detaches this row from its parent; setOnRemoveClickListener replaces that handler and
 * tags the button with the current file id.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.widget.EditTextEx;

import java.io.File;

/**
 * An editable row for a file attachment with a removable entry.
 */
public class EditableFileAttachmentView2 extends FrameLayout {

    private EditTextEx nameEdit;
    private ImageButton removeButton;
    private File file;
    private String fileName;
    private String fileId;
    /**
     * Set only after the default remove handler has detached the row.
     */
    private boolean removed;

    public EditableFileAttachmentView2(Context context) {
        this(context, null);
    }

    public EditableFileAttachmentView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout.inflate(context, R.layout.editable_file_attachment_view_edt, this);

        nameEdit = (EditTextEx) findViewById(R.id.attachment_name);
        removeButton = (ImageButton) findViewById(R.id.remove_attachment);
        removeButton.setOnClickListener(removeListener);
    }

    public EditableFileAttachmentView2 setFile(File file) {
        this.file = file;
        fileName = getContext().getResources().getString(R.string.default_file_name);
        nameEdit.setHint(fileName);
        return this;
    }

    public void setFileInfo(String name, String id) {
        fileName = name;
        fileId = id;
        nameEdit.setText(fileName);
    }


    public File getFile() {
        return file;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Returns what is typed in the field, so a row showing just the hint yields null rather than
     * the default name.
     */
    public String getFileName() {
        if (nameEdit.getText().length() < 1)
            return null;

        return nameEdit.getText().toString();
    }

    public void setFileName(String s) {
        fileName = s;
        nameEdit.setText(s);
    }

    /**
     * true hides the remove button and false shows it.
     */
    public void setIsVisibleRemoveAttach(boolean isVisibleRemoveAttach){
        if(isVisibleRemoveAttach){
            removeButton.setVisibility(GONE);
        }else {
            removeButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The tag takes the file id at call time, so this must follow setFileInfo for the tag to carry
     * the id.
     */
    public void setOnRemoveClickListener(View.OnClickListener l) {
        removeButton.setOnClickListener(l);
        removeButton.setTag(fileId);
    }

    /**
     * If the row has no parent or its parent is not a ViewGroup, the exception is caught and
     * printed and removed stays false.
     */
    private View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ((ViewGroup) getParent()).removeView(EditableFileAttachmentView2.this);
                removed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
