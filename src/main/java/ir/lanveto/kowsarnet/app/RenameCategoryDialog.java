/*
 * Renames one category of a group. bindCategory supplies the group and category and pre-fills the
 * name field. OK sends an UpdateTask with the group id, the new name and the old title. Only when
 * that task finishes without an exception and with a true result is the local category renamed, an
 * EDIT ActionTargetHolder posted on the EventBus, and the dialog dismissed. Cancel just dismisses.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionTargetHolder;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.UpdateTask;
import ir.lanveto.kowsarnet.service.domain.EditType;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.util.AppUtils;

import com.koushikdutta.async.future.FutureCallback;

import java.util.List;

public class RenameCategoryDialog extends ButtonAlertDialog  implements DialogInterface.OnClickListener
{
    private EditText nameEdit;
    private Context context;
    private Group3 group;
    private Group category;

    public RenameCategoryDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.context = context;
        initViews();
    }

    public RenameCategoryDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Both dialog buttons use this class as their listener and share one colour.
        setContentView(R.layout.rename_group_internal_category_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.ok), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        nameEdit = (EditText) findViewById(R.id.edt_name);
    }

    /**
     * Reads group and category, so bindCategory must run before OK is pressed.
     */
    private void saveCategory() {
        // The UpdateTask arguments are the group id, the edited name, the category's current title
        // and EditType.Edit.
        new UpdateTask(group.getId(), nameEdit.getText().toString(), category.getTitle(), EditType.Edit)
                .runWithResourceAndCallback(context, R.string.edit_group_category_loading, new FutureCallback<Boolean>() {
                    @Override
                    public void onCompleted(Exception exception, Boolean result) {
                        // The local title change, the event and the dismiss all wait for a success
                        // result. Otherwise the callback does nothing.
                        if (exception==null && result)
                        {
                            category.setTitle(nameEdit.getText().toString());
                            // Posts the renamed category itself, tagged EDIT, for other
                            // subscribers to react to.
                            EventBus.getDefault().post((new ActionTargetHolder(category, EventType.EDIT)));
                            dismiss();
                        }
                    }
                });

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                saveCategory();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dismiss();
                break;
        }
    }

    public RenameCategoryDialog bindCategory(Group category, List<Group> categories, Group3 group) {
        this.group=group;
        this.category = category;
        // Pre-fills the field with the current title so the user edits it rather than retyping it.
        nameEdit.setText(category.getTitle());
        return this;
    }
}
