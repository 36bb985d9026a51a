/*
 * Holds a vertical list of attachment rows, each an EditableFileAttachmentView2 placed in
 * files_layout, and hands their files, names and ids back in row order. The add button does not
 * pick files itself: it forwards to the listener given to setExternalListener, and only once every
 * existing row has a name. A row added by id has its remove control hidden and hides the add
 * button, and nothing here shows it again; it also lets validateFiles accept an empty list. Every
 * getter casts each child, so only the add methods here should put views into filesLayout.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreatePostFileView extends LinearLayout {

    private ButtonEx addNewFileButton;
    private LinearLayout filesLayout;
    private boolean hasFixedFile;
    /**
     * Forwards a click only when an external listener is set and validateFileNames passes, so no
     * new file can be added while any row is still unnamed.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            if (externalListener != null) {
                if (!validateFileNames())
                    return;

                externalListener.onClick(button);
            }
        }
    };
    private View.OnClickListener externalListener;

    public CreatePostFileView(Context context) {
        this(context, null);
    }

    public CreatePostFileView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        inflate(context, R.layout.create_post_file, this);

        filesLayout = (LinearLayout) findViewById(R.id.files_layout);

        addNewFileButton = (ButtonEx) findViewById(R.id.add_new_file);
        addNewFileButton.setOnClickListener(addClickListener);
    }

    public void addFile(File file) {
        EditableFileAttachmentView2 attachmentView = new EditableFileAttachmentView2(getContext());
        attachmentView.setFile(file);

        filesLayout.addView(attachmentView);
    }


    /**
     * Marks a server-side file: its row cannot be removed and the add button is hidden; clearFiles
     * neither resets hasFixedFile nor shows the button again.
     */
    public void addFileWithId(int id, String name) {
        hasFixedFile = true;
        EditableFileAttachmentView2 attachmentView = new EditableFileAttachmentView2(getContext());
        attachmentView.setFileInfo(name, String.valueOf(id));
        attachmentView.setIsVisibleRemoveAttach(false);
        if (hasFixedFile)
            addNewFileButton.setVisibility(View.GONE);

        filesLayout.addView(attachmentView);
    }

    public void addFileWithName(File file) {
        EditableFileAttachmentView2 attachmentView = new EditableFileAttachmentView2(getContext());
        attachmentView.setFile(file);
        attachmentView.setFileName(file.getName());

        filesLayout.addView(attachmentView);
    }

    public void clearFiles() {
        filesLayout.removeAllViews();
    }

    /**
     * Scans the names from getFileNames, which is rebuilt on each check, and stops at the first
     * null; for example, names [a, null, c] toast, focus row 1 and return false.
     */
    public boolean validateFileNames() {
        for (int i = 0; i < getFileNames().size(); i++) {
            if (getFileNames().get(i) == null) {
                AppUtils.showShortToastRes(getContext(), R.string.message_rename_your_file_before_new_add).show();
                filesLayout.getChildAt(i).requestFocus();
                return false;
            }
        }
        return true;
    }


    /**
     * Runs the same scan as validateFileNames with a different message, after first requiring at
     * least one row unless a fixed file was added.
     */
    public boolean validateFiles() {
        if (!hasFixedFile && filesLayout.getChildCount() == 0) {
            AppUtils.showShortToastRes(getContext(), R.string.message_attach_your_file).show();
            findViewById(R.id.add_new_file).requestFocus();
            return false;
        }
        for (int i = 0; i < getFileNames().size(); i++) {
            if (getFileNames().get(i) == null) {
                AppUtils.showShortToastRes(getContext(), R.string.message_rename_your_file).show();
                filesLayout.getChildAt(i).requestFocus();
                return false;
            }
        }
        return true;
    }

    public List<String> getFileNames() {
        List<String> fileNames = new ArrayList<String>(filesLayout.getChildCount());
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            EditableFileAttachmentView2 attachmentView = (EditableFileAttachmentView2) filesLayout.getChildAt(i);
            fileNames.add(attachmentView.getFileName());
        }

        return fileNames;
    }

    public List<File> getFiles() {
        List<File> files = new ArrayList<File>(filesLayout.getChildCount());
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            EditableFileAttachmentView2 attachmentView = (EditableFileAttachmentView2) filesLayout.getChildAt(i);
            files.add(attachmentView.getFile());
        }

        return files;
    }

    public List<String> getFilesIds() {
        List<String> filesIds = new ArrayList<String>(filesLayout.getChildCount());
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            EditableFileAttachmentView2 attachmentView = (EditableFileAttachmentView2) filesLayout.getChildAt(i);
            filesIds.add(attachmentView.getFileId());
        }

        return filesIds;
    }

    /**
     * Builds the same list as getFilesIds: the id of every row currently in filesLayout, in order.
     */
    public List<String> getNotDeletedFilesIds() {
        List<String> notDeleted = new ArrayList<String>(filesLayout.getChildCount());
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            EditableFileAttachmentView2 deletedFile = (EditableFileAttachmentView2) filesLayout.getChildAt(i);
            notDeleted.add(deletedFile.getFileId());
        }
        return notDeleted;
    }

    public void setExternalListener(View.OnClickListener externalListener) {
        this.externalListener = externalListener;
    }
}
