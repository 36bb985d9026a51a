/*
 * Confirms deletion of a group category and, when it still holds posts, lets the user pick another
 * category to receive them. The five-argument constructor picks one of three setups from the post
 * count and the number of categories: a list of target choices with yes/no buttons, a single OK
 * button when no other category exists, or a plain yes/no for an empty category. Tapping a choice
 * updates selectedIndex, and the positive button runs either the empty-category delete task or the
 * update task that moves the posts. On success the result is broadcast on the EventBus as REMOVE
 * and EDIT events so other screens can refresh.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionTargetHolder;
import ir.lanveto.kowsarnet.content.DeleteEmptyCategoryTask;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.GroupUpdateTask;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupCategoryDialog extends ButtonAlertDialog {
    /**
     * Static, so the list given to the latest constructor call is shared by every instance.
     * populateChoices removes the deleted category from it, so selectedIndex refers only to the
     * remaining categories.
     */
    private static List<Group> categories = new ArrayList<Group>();
    private List<ChoiceView> choiceViews = new ArrayList<ChoiceView>();
    /**
     * Index into categories after the deleted one is removed. It starts at 0, so the first listed
     * category is the target unless the user taps another choice.
     */
    private int selectedIndex;
    private Context context;
    private Group category;
    /**
     * Set only when the category has no posts; it decides which task the positive button runs.
     */
    private boolean isEmpty;
    private LinearLayout typesLayout;
    private Group3 owner;
    private TextViewEx titleView;

    /**
     * Radio-style selection: the tag holds the choice's index, every choice is unchecked, and then
     * only the tapped one is checked.
     */
    private View.OnClickListener choiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof ChoiceView) {
                selectedIndex = (int) v.getTag();
                for (ChoiceView choiceView : choiceViews) {
                    choiceView.setChecked(false);
                }

                ((ChoiceView) v).setChecked(true);
            }
        }
    };

    private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Negative and neutral only close the dialog. Positive closes it first and then starts
            // the matching delete task.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    dialog.dismiss();
                    break;

                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    if (isEmpty) {
                        deleteEmptyCategory();
                    } else {
                        deleteCategory();
                    }
                    break;
            }
        }
    };

    /**
     * Only sets the content view. Context, category, owner and the buttons are set only by the
     * five-argument constructor, which the delete flow relies on.
     */
    public DeleteGroupCategoryDialog(Context context) {
        super(context);
        setContentView(R.layout.document_types);
    }

    private String getSelectedName() {
        return categories.get(selectedIndex).getTitle();
    }

    /**
     * Moves the posts by sending the owner id, the chosen target's title and the deleted
     * category's title to GroupUpdateTask. On a true result the target's post count grows by the
     * deleted category's count, e.g. 4 + 3 = 7. The deleted category is then announced as REMOVE
     * and the target as EDIT. An error, a null result or false does nothing.
     */
    private void deleteCategory() {
        GroupUpdateTask groupUpdateTask = new GroupUpdateTask(owner.getId(), getSelectedName(), category.getTitle());
        groupUpdateTask.runWithResourceAndCallback(context, R.string.delete_group_category_loading, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception e, Boolean aBoolean) {
                if (e != null || aBoolean == null || !aBoolean) {
                    return;
                }
                Group updatedGroup = categories.get(selectedIndex);
                updatedGroup.setPostCount(updatedGroup.getPostCount() + category.getPostCount());
                EventBus.getDefault().post(new ActionTargetHolder(category, EventType.REMOVE));
                EventBus.getDefault().post(new ActionTargetHolder(updatedGroup, EventType.EDIT));
            }
        });
    }

    /**
     * Used when the category has no posts, so no target is sent. Only a successful result posts
     * the REMOVE event.
     */
    private void deleteEmptyCategory() {
        DeleteEmptyCategoryTask deleteEmptyCategoryTask = new DeleteEmptyCategoryTask(owner.getId(), category.getTitle());
        deleteEmptyCategoryTask.runWithResourceAndCallback(context, R.string.delete_group_category_loading, new FutureCallback<Boolean>() {
            @Override
            public void onCompleted(Exception e, Boolean aBoolean) {
                if (e == null && aBoolean) {
                    EventBus.getDefault().post(new ActionTargetHolder(category, EventType.REMOVE));
                }
            }
        });
    }

    public DeleteGroupCategoryDialog(Context context, int theme, Group category, List<Group> categories, Group3 owner) {
        super(context, theme);
        setContentView(R.layout.delete_group_category_dialog);
        this.context = context;
        this.category = category;
        DeleteGroupCategoryDialog.categories = categories;
        this.owner = owner;

        typesLayout = (LinearLayout) findViewById(R.id.types_layout);
        titleView = (TextViewEx) findViewById(R.id.titleText);
        setTypeface2(AppUtils.getDefaultTypeface());

        // Three cases. With posts and at least one other category, the user chooses a target. With
        // posts but no other category, only an OK button and a message are shown and nothing can
        // be deleted. With no posts, the user confirms a plain delete.
        if (this.category.getPostCount() > 0) {
            // The size still counts the category being deleted. If the list contains it, more than
            // one entry means at least one target remains after populateChoices removes it.
            if (categories.size() > 1) {
                setButton(DialogInterface.BUTTON_POSITIVE,
                        context.getString(R.string.edit_group_delete_inter_cat_btn_yes),
                        dialogClickListener,
                        context.getResources().getColor(R.color.green_500));

                setButton(DialogInterface.BUTTON_NEGATIVE,
                        context.getString(R.string.edit_group_delete_inter_cat_btn_no),
                        dialogClickListener,
                        context.getResources().getColor(R.color.red_500));

                populateChoices();
            } else {
                setButton(DialogInterface.BUTTON_NEUTRAL,
                        context.getString(R.string.ok),
                        dialogClickListener,
                        context.getResources().getColor(R.color.alert_dialog_btn_color));

                titleView.setText(String.format(this.context.getResources().getString(R.string.delete_group_category_one_cat),
                        "«" + this.category.getTitle() + "»"));
            }
        } else {
            isEmpty = true;
            setButton(DialogInterface.BUTTON_POSITIVE,
                    context.getString(R.string.edit_group_delete_inter_cat_btn_yes1),
                    dialogClickListener,
                    context.getResources().getColor(R.color.green_500));

            setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getString(R.string.edit_group_delete_inter_cat_btn_no),
                    dialogClickListener,
                    context.getResources().getColor(R.color.red_500));

            showNoPostMessage();
        }
    }

    /**
     * Fills the message with the category title and its post count. It then removes the category
     * from the shared list and adds one ChoiceView per remaining category.
     */
    public void populateChoices() {
        titleView.setText(String.format(this.context.getResources().getString(R.string.delete_group_category_dialog_has_post_message),
                "«" + this.category.getTitle() + "»",
                "«" + category.getPostCount() + "»"));

        if (categories == null || categories.size() <= 0)
            return;

        categories.remove(category);

        for (int i = 0; i < categories.size(); i++) {
            ChoiceView choiceView = (ChoiceView) LayoutInflater.from(getContext())
                    .inflate(R.layout.single_choice_view, typesLayout, false);

            typesLayout.addView(choiceView);
            choiceView.setText(categories.get(i).getTitle());
            // The tag equals the loop index i, because choiceViews grows by one on each pass. It
            // therefore matches the category position that getSelectedName reads.
            choiceView.setTag(choiceViews.size());
            choiceView.setOnClickListener(choiceClickListener);
            choiceViews.add(choiceView);
        }
    }

    /**
     * Message for a category with no posts, naming only its title.
     */
    public void showNoPostMessage() {
        titleView.setText(String.format(this.context.getResources().getString(R.string.delete_group_category_dialog_no_post_message),
                "«" + category.getTitle() + "»"));
    }
}
