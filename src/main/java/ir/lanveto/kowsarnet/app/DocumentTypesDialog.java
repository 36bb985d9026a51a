/*
 * Shows a checkable list of document types and, on confirm, posts the whole list back on EventBus.
 * setDocumentTypes inflates one ChoiceViewGroupCat row per StatusItem into typesLayout and tags
 * each row with its index. Tapping a row toggles it and writes the checked state into the matching
 * StatusItem. The positive button posts that same list in a UserListHolder with EventType.EDIT and
 * dismisses. The negative button only dismisses, but flags already toggled stay changed in the
 * list.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.UserListHolder;
import ir.lanveto.kowsarnet.service.domain.StatusItem;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.ChoiceViewGroupCat;

import java.util.ArrayList;
import java.util.List;

public class DocumentTypesDialog extends ButtonAlertDialog {
    private Context context;
    private LinearLayout typesLayout;
    /**
     * Index of the row tapped most recently, read from that row's tag.
     */
    private int selectedIndex;

    private List<ChoiceViewGroupCat> categoryViews = new ArrayList<>();
    /**
     * Holds the caller's own list once setDocumentTypes runs, so toggles change the caller's
     * StatusItem objects directly.
     */
    private List<StatusItem> documentTypes = new ArrayList<>();

    public DocumentTypesDialog(Context context) {
        super(context);
        setContentView(R.layout.document_types);

    }

    /**
     * Sets up what setDocumentTypes needs later: context for the fallback status colour and
     * typesLayout as the parent of the rows.
     */
    public DocumentTypesDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.document_types);
        this.context = context;

        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(BUTTON_POSITIVE, context.getString(R.string.select),
                onButtonClick, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel),
                onButtonClick, getContext().getResources().getColor(R.color.alert_dialog_btn_color));

        typesLayout = (LinearLayout) findViewById(R.id.types_layout);

    }

    /**
     * The row's tag is its position in documentTypes, so the toggled checked state is copied to
     * the matching item.
     */
    private View.OnClickListener onCategoryClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (v instanceof ChoiceViewGroupCat) {
                selectedIndex = (int) v.getTag();
                ChoiceViewGroupCat item = (ChoiceViewGroupCat) v;
                item.toggle();
                documentTypes.get(selectedIndex).setSelected(item.isChecked());
            }
        }
    };

    public DocumentTypesDialog setDocumentTypes(List<StatusItem> types) {
        this.documentTypes = types;
        if (types != null && types.size() > 0) {
            for (int i = 0; i < this.documentTypes.size(); i++) {
                ChoiceViewGroupCat cat = (ChoiceViewGroupCat) LayoutInflater.from(getContext())
                        .inflate(R.layout.multi_choice_view_group_cat, typesLayout, false);
                typesLayout.addView(cat);
                cat.setText(this.documentTypes.get(i).getTitle());
                // A non-empty colour string is parsed by Color.parseColor, for example "#FF0000".
                // A null or empty string falls back to R.color.none_color.
                cat.setStatus(this.documentTypes.get(i).getStatusText(),
                        this.documentTypes.get(i).getStatusColor() != null && !this.documentTypes.get(i).getStatusColor().equals("") ?
                                Color.parseColor(this.documentTypes.get(i).getStatusColor()) : context.getResources().getColor(R.color.none_color));
                // The tag is the list size before the add, so the first row gets 0, the second 1,
                // and so on.
                cat.setTag(categoryViews.size());
                cat.setChecked(this.documentTypes.get(i).isSelected());
                cat.setOnClickListener(onCategoryClick);
                categoryViews.add(cat);
            }
        }

        return this;
    }

    private DialogInterface.OnClickListener onButtonClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Posts the same list, whose selected flags were set by onCategoryClick as
                    // rows were toggled.
                    EventBus.getDefault().post(new UserListHolder(documentTypes, EventType.EDIT));
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };
}
