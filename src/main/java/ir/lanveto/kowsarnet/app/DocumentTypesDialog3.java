/*
 * Shows the document categories as single-choice rows and, on the positive button, sends the
 * chosen title to the server through UpdatePostCategoryTask. Use the two-argument constructor,
 * which adds both buttons and looks up typesLayout, then call bindDocumentTypes before showing the
 * dialog. The row click listener and the button listener share selectedType and choiceViews. The
 * post's group is changed locally only after the server call reports success.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.UpdatePostCategoryTask;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import com.koushikdutta.async.future.FutureCallback;

/**
 *
 * Dialog to select category of document
 */
public class DocumentTypesDialog3 extends ButtonAlertDialog {

    private Post document;
    /**
     * Rows in the order they were added, so index i matches documentTypes index i; rows are added
     * here and never removed.
     */
    private List<ChoiceView> choiceViews = new ArrayList<>();
    private List<Group> documentTypes = new ArrayList<>();
    /**
     * Holds the title text of the last clicked row, not an index. It stays null until a row is
     * clicked or bindDocumentTypes prechecks one.
     */
    private String selectedType;



    //for document_type
    private LinearLayout typesLayout;

    /**
     * Unchecking every row and then checking the clicked one keeps at most one row checked by user
     * clicks.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            if (v instanceof ChoiceView) {


                selectedType = ((ChoiceView) v).getText();

                for (ChoiceView choiceView : choiceViews) {
                    choiceView.setChecked(false);
                }
                ((ChoiceView) v).setChecked(true);
            }
        }
    };

    /**
     * The positive button sends whatever selectedType holds at that moment, which is null if no
     * row was clicked or prechecked. The negative button just closes the dialog.
     */
    private DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, int which) {

            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                   //Yes button clicked


                    new UpdatePostCategoryTask(document, selectedType).runWithResourceAndCallback(getContext(), R.string.sending, new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception ex, Boolean newData) {

                            // If the call fails or returns anything but TRUE, the dialog stays
                            // open and the post is unchanged, so the user can retry.
                            if (Boolean.TRUE.equals(newData) && ex == null) {
                                dialog.dismiss();
                                document.updateGroup(selectedType); //update category name

                            }
                        }
                    });


                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Only sets the layout: it adds no buttons and leaves typesLayout unset, and bindDocumentTypes
     * inflates rows into typesLayout.
     */
    public DocumentTypesDialog3(Context context) {
        super(context);
        setContentView(R.layout.document_types);
    }

    public DocumentTypesDialog3 bindDocumentTypes(Post document, List<Group> documentTypes) {


        this.document = document;
        this.documentTypes = documentTypes;

        // With a null or empty list no rows are built, but document and documentTypes are still
        // stored.
        if (documentTypes != null && documentTypes.size() > 0) {
            for (int i = 0; i < this.documentTypes.size(); i++) {
                // The row is inflated without attaching (false) so that it takes typesLayout's
                // layout params, and addView attaches it on the next line.
                ChoiceView choiceView = (ChoiceView) LayoutInflater.from(getContext()).inflate(R.layout.single_choice_view, typesLayout, false);
                typesLayout.addView(choiceView);
                choiceView.setText(this.documentTypes.get(i).getTitle());
                // The tag is the row's index because choiceViews.size() is read before the add;
                // for example, the third row gets tag 2.
                choiceView.setTag(choiceViews.size());


                choiceView.setOnClickListener(choiceClickListener);

                // Prechecks every type whose title equals the id of the document's current group;
                // this also sets selectedType to that title.
                if (this.documentTypes.get(i).getTitle().equals(document.getGroup().getId())) {
                    choiceView.setChecked(true);
                    selectedType = this.documentTypes.get(i).getTitle();
                }

                choiceViews.add(choiceView);
            }

        }
        return this;
    }

    public DocumentTypesDialog3(Context context,
                               int theme) {
        super(context, theme);

        setContentView(R.layout.document_types);
        setTypeface2(AppUtils.getDefaultTypeface());

        setButton(-1, context.getString(R.string.select), buttonListener,
                getContext().getResources().getColor(R.color.alert_dialog_btn_color)); //BUTTON_POSITIVE == -1

        setButton(-2, context.getString(R.string.cancel), buttonListener,
                getContext().getResources().getColor(R.color.alert_dialog_btn_color)); //BUTTON_NEGATIVE == -2


        // Needed by bindDocumentTypes, so this constructor must run first.
        typesLayout = findViewById(R.id.types_layout);

    }
}
