/*
 * A form for a document post: a type chosen from parallel id and title string arrays, a title, an
 * abstract, and file rows that are either local files or remote files known by id. The selected
 * type and its index live in static fields shared by all instances, so setDocumentType can update
 * the form from outside and the type dialog preselects the last index. setDocumentTypeForEdit
 * fills the form from an existing Document and validate checks it. getFiles and
 * getFilesForEditDontDelete split the rows into new local files and kept remote ids.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.DocumentTypesDialog2;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.Document;
import ir.lanveto.kowsarnet.service.domain.FileAttachment;
import ir.lanveto.kowsarnet.service.domain.Image;
import ir.lanveto.kowsarnet.service.domain.TitledItem;
import ir.lanveto.kowsarnet.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreatePostDocumentView extends LinearLayout {

    /**
     * These three are static, so all instances share one selected type, one index and the TextView
     * of the most recently constructed or attached view, which is cleared when that view detaches.
     */
    private static TitledItem documentType;
    private static TextView documentTypeView;
    private static int documentTypeIndex;

    private EditText titleEdit;
    private EditText abstractEdit;
    private LinearLayout filesLayout;

    /**
     * Clicks on the type row open the type dialog. Every other click, the add-file button
     * included, goes to the external listener when one is set and is dropped otherwise.
     */
    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.document_type_layout:
                    showDocumentTypeDialog();
                    break;
                default:
                    if (externalClickListener != null) {
                        externalClickListener.onClick(v);
                    }
                    break;
            }
        }
    };
    private OnClickListener externalClickListener;

    // State of the document being edited
    private Document.DocumentInfo editedDocument;
    private List<FileAttachment> attachedFiles = new ArrayList<FileAttachment>();
    private List<Image> remoteFiles = new ArrayList<Image>();
    private List<String> allFirstFileIds = new ArrayList<String>();

    public CreatePostDocumentView(Context context) {
        this(context, null);
    }

    /**
     * Callable without an instance, but throws if no view has been constructed yet or the last
     * one has detached, since documentTypeView would be null.
     */
    public static void setDocumentType(TitledItem documentType, int index) {
        CreatePostDocumentView.documentType = documentType;
        documentTypeView.setText(documentType.getTitle());
        CreatePostDocumentView.documentTypeIndex = index;
    }

    /**
     * Builds one TitledItem per id, pairing it with the title at the same index, so the title
     * array must be at least as long as the id array. The shared index is passed as the
     * preselected choice.
     */
    private void showDocumentTypeDialog() {
        String[] Arr_ID = KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_doc_type_id);
        List<String> lstDocTypeIds = new ArrayList<String>();
        Collections.addAll(lstDocTypeIds, Arr_ID);

        String[] Arr_Title = KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_doc_type_title);
        List<String> lstDocTypeTitles = new ArrayList<String>();
        Collections.addAll(lstDocTypeTitles, Arr_Title);

        List<TitledItem> lstDocTypes = new ArrayList<TitledItem>();
        TitledItem titledItem;
        for (int i = 0; i < lstDocTypeIds.size(); i++) {

            titledItem = new TitledItem();
            titledItem.setId(lstDocTypeIds.get(i));
            titledItem.setTitle(lstDocTypeTitles.get(i));
            lstDocTypes.add(titledItem);

        }

        DocumentTypesDialog2 documentTypesDialog = new DocumentTypesDialog2(getContext(), R.style.Theme_Kowsarnet_Dialog_Alert);
        documentTypesDialog.setChoices(lstDocTypes, documentTypeIndex);
        documentTypesDialog.show();
    }

    /**
     * Adds a row for a local file, which getFiles later reads back.
     */
    public void addFile(File file) {
        EditableFileAttachmentView fileView = new EditableFileAttachmentView(getContext());
        fileView.setFile(file);
        filesLayout.addView(fileView);
    }

    /**
     * Remote rows carry only a title and an id. getFilesForEditDontDelete reports them; getFiles
     * does not.
     */
    public void addRemoteFile(String fileTitle, String fileId) {
        EditableFileAttachmentView fileView = new EditableFileAttachmentView(getContext());
        fileView.setRemoteFile(fileTitle, fileId);
        filesLayout.addView(fileView);
    }

    /**
     * Clears the shared selected type along with the visible fields and rows. documentTypeIndex
     * and allFirstFileIds keep their values.
     */
    public void clearFields() {
        documentType = null;
        ((TextView) findViewById(R.id.document_type)).setText("");
        titleEdit.setText("");
        abstractEdit.setText("");
        filesLayout.removeAllViews();
    }

    public String getAbstract() {
        return abstractEdit.getText().toString();
    }

    /**
     * Returns the live list of ids loaded by setDocumentTypeForEdit, with file attachments before
     * images.
     */
    public List<String> getAllFirstFileIds() {
        return allFirstFileIds;
    }

    public TitledItem getDocumentType() {
        return documentType;
    }

    public List<File> getFiles() {
        // Every child of filesLayout is cast to EditableFileAttachmentView, so only such rows may
        // be added; remote rows are skipped.
        List<File> files = new ArrayList<File>(filesLayout.getChildCount());
        EditableFileAttachmentView attachmentView;
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            attachmentView = (EditableFileAttachmentView) filesLayout.getChildAt(i);
            if (!attachmentView.isRemote()) {
                files.add(attachmentView.getFile());
            }
        }
        return files;
    }

    public List<String> getFilesForEditDontDelete() {
        // Collects the ids of the remote rows still in the layout.
        List<String> fileIds = new ArrayList<String>(filesLayout.getChildCount());
        EditableFileAttachmentView attachmentView;
        for (int i = 0; i < filesLayout.getChildCount(); i++) {
            attachmentView = (EditableFileAttachmentView) filesLayout.getChildAt(i);
            if (attachmentView.isRemote()) {
                fileIds.add(attachmentView.getFileId());
            }
        }
        return fileIds;
    }

    public String getTitle() {
        return titleEdit.getText().toString();
    }

    /**
     * Checks the title, then the abstract, then the files. The first failure shows a short toast,
     * focuses that field and returns false. The abstract needs at least 20 characters, so 19
     * fails. Any row, local or remote, satisfies the file check.
     */
    public boolean validate() {
        if (getTitle().length() == 0) {
            AppUtils.showShortToastRes(this.getContext(), R.string.message_complete_document_title).show();
            titleEdit.requestFocus();
            return false;
        }
        if (getAbstract().length() < 20) {
            AppUtils.showShortToastRes(this.getContext(), R.string.message_complete_document_abstract).show();
            abstractEdit.requestFocus();
            return false;
        }
        if (filesLayout.getChildCount() == 0) {
            AppUtils.showShortToastRes(this.getContext(), R.string.message_attach_your_file).show();
            findViewById(R.id.add_new_document_file).requestFocus();
            return false;
        }
        return true;
    }

    public void setDocumentTypeForEdit(Document document) {

        // Stores the document's info and both attachment lists before the type is looked up by id.
        editedDocument = document.getInfo();
        attachedFiles = document.getFileAttachments();
        remoteFiles = document.getImageAttachments();

        String[] Arr_ID = KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_doc_type_id);
        List<String> lstDocTypeIds = new ArrayList<String>();
        Collections.addAll(lstDocTypeIds, Arr_ID);

        // The last id equal to the document's type id sets the index. With no match, the static
        // index keeps its earlier value, which is 0 if it was never set.
        for (int i = 0; i < lstDocTypeIds.size(); i++) {

            if (lstDocTypeIds.get(i).equals(editedDocument.getTypeDocumentationId()))
                documentTypeIndex = i;

        }

        String[] Arr_Title = KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_doc_type_title);
        List<String> lstDocTypeTitles = new ArrayList<String>();
        Collections.addAll(lstDocTypeTitles, Arr_Title);

        TitledItem titledItem;
        titledItem = new TitledItem();
        // Id and title are read at the same index, which must lie within both arrays.
        titledItem.setId(lstDocTypeIds.get(documentTypeIndex));
        titledItem.setTitle(lstDocTypeTitles.get(documentTypeIndex));

        documentType = titledItem;

        ((TextView) findViewById(R.id.document_type)).setText(documentType.getTitle());
        titleEdit.setText(editedDocument.getTitle());
        abstractEdit.setText(editedDocument.getAbstract());

        // Each loaded file and image attachment is recorded in allFirstFileIds and added as a
        // remote row. The list is appended to, not cleared, on each call.
        if (attachedFiles != null && attachedFiles.size() > 0) {
            for (int i = 0; i < attachedFiles.size(); i++) {
                allFirstFileIds.add(String.valueOf(attachedFiles.get(i).getId()));
                addRemoteFile(attachedFiles.get(i).getName(), String.valueOf(attachedFiles.get(i).getId()));
            }
        }

        if (remoteFiles != null && remoteFiles.size() > 0) {
            for (int i = 0; i < remoteFiles.size(); i++) {
                allFirstFileIds.add(String.valueOf(remoteFiles.get(i).getId()));
                addRemoteFile(remoteFiles.get(i).getName(), String.valueOf(remoteFiles.get(i).getId()));
            }
        }
    }

    public void setExternalListener(OnClickListener listener) {
        this.externalClickListener = listener;
    }

    /**
     * Points the shared TextView at this instance's, so setDocumentType updates the attached form.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        documentTypeView = (TextView) findViewById(R.id.document_type);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the shared reference only if it still belongs to this view, so detaching an older
        // form leaves a newer form's reference in place.
        if (documentTypeView == findViewById(R.id.document_type)) {
            documentTypeView = null;
        }
    }

    public CreatePostDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout.inflate(context, R.layout.create_post_document, this);
        documentTypeView = (TextView) findViewById(R.id.document_type);
        // Every new instance resets the shared selected type to null.
        documentType = null;
        titleEdit = (EditText) findViewById(R.id.document_title);
        abstractEdit = (EditText) findViewById(R.id.document_abstract);
        filesLayout = (LinearLayout) findViewById(R.id.files_layout);
        findViewById(R.id.document_type_layout).setOnClickListener(innerClickListener);
        findViewById(R.id.add_new_document_file).setOnClickListener(innerClickListener);
        ((TextView) findViewById(R.id.permitted_extention)).setText(getContext().getString(R.string.permitted_extension_label) + " " + getContext().getString(R.string.document_attach_file_type));
    }
}
