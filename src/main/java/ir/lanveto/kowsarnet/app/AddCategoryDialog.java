/*
 * Shows a dialog that collects a category name and, when its positive button is pressed, sends an
 * add request for the group given to setGroup. If that request succeeds, it posts an ADD event on
 * the default EventBus carrying a new Group titled with the entered name. setGroup must be called
 * before the positive button is pressed, because submitCategory reads group.getId(). The dialog
 * dismisses itself right after starting the request, so the callback reads the name from the field
 * of a dismissed dialog.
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

public class AddCategoryDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener {
    private EditText nameEdit;
    private Group3 group;
    private Context context;

    public AddCategoryDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.context = context;
        initViews();
    }

    public AddCategoryDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors run this, and both buttons route back to this object's onClick.
     */
    private void initViews() {
        setContentView(R.layout.rename_group_internal_category_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.add_group_category_positive_btn), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        nameEdit = (EditText) findViewById(R.id.edt_name);
        nameEdit.setHint(R.string.add_group_category_hint);

    }

    /**
     * The request carries the group id, the entered text, null and EditType.Add. The loading text
     * is shown through the context stored at construction.
     */
    private void submitCategory() {
        new UpdateTask(group.getId(), nameEdit.getText().toString(), null, EditType.Add).runWithResourceAndCallback(context, R.string.add_group_category_loading, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception ex, Boolean result) {
                // The request counts as successful only when it raised no exception and reported
                // true.
                if (ex == null && result){
                    // The posted Group has only its title set. No id or other field comes from the
                    // server response.
                    Group newGroup = new Group();
                    newGroup.setTitle(nameEdit.getText().toString());
                    EventBus.getDefault().post(new ActionTargetHolder(newGroup, EventType.ADD));
                }
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                this.dismiss();
                break;
            // submitCategory only starts the request, so the dialog closes at once and the
            // callback runs later.
            case BUTTON_POSITIVE:
                submitCategory();
                this.dismiss();
                break;
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AddCategoryDialog setGroup(Group3 group) {
        this.group = group;
        return this;
    }
}
