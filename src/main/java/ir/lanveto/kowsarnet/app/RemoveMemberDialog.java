/*
 * Confirms removing one user from a group. The message names both, and the action button's
 * background and enabled state follow an agree choice that the user toggles. A single click
 * listener dispatches on view id. The action dismisses the dialog, then starts a
 * GroupMemberRemoveTask with the dialog's context and a progress string, and cancel only
 * dismisses.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.GroupMemberRemoveTask;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class RemoveMemberDialog extends ButtonAlertDialog {
    private TextViewEx messageText;
    private ChoiceView agreeCheckBox;
    private ButtonEx actionButton, cancelButton;
    private Context appContext;
    private Group3 group;
    private User member;

    public RemoveMemberDialog(Context context, Group3 group, User member) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.group = group;
        this.member = member;
        // group and member are assigned before initViews because it reads both to build the
        // message.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.remove_member_from_group_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        // Keeps the dialog's context, which the remove task uses after the dialog is dismissed.
        appContext = this.getContext();

        actionButton = (ButtonEx) findViewById(R.id.btnAction);
        cancelButton = (ButtonEx) findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);

        messageText = (TextViewEx) findViewById(R.id.txtMessage);
        agreeCheckBox = (ChoiceView) findViewById(R.id.chkAgree);
        agreeCheckBox.setOnClickListener(clickListener);

        agreeCheckBox.setText(getContext().getString(R.string.remove_member_from_group_dialog_chk));
        // The message format gets two arguments, the member's name and the group name, each
        // wrapped in guillemets with spaces, such as " «name» ".
        messageText.setText(String.format(appContext.getResources().getString(R.string.remove_member_from_group_dialog_msg), " «" + member.getName2() + "» ", " «" + group.getName() + "» "));
    }


    /**
     * One listener serves the agree choice, the action button and the cancel button, and branches
     * on the clicked view's id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.chkAgree:
                    toggleAgreement();
                    break;
                case R.id.btnAction:

                    // OK
                    dismiss();
                    // Remove
                    new GroupMemberRemoveTask(group, member).runWithResource(appContext, R.string.removing_group_member);
                    break;
                case R.id.btnCancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Flips the choice, then sets the action button's colour and enabled state from the new
     * checked state. Checked gives the ok2 colour and enabled, unchecked gives ok1 and disabled.
     */
    private void toggleAgreement() {
        agreeCheckBox.toggle();

        if (agreeCheckBox.isChecked()) {
            actionButton.setBackgroundResource(R.color.dialog_with_cancel_checkbox_btn_ok2);
            actionButton.setEnabled(true);
        } else {
            actionButton.setBackgroundResource(R.color.dialog_with_cancel_checkbox_btn_ok1);
            actionButton.setEnabled(false);
        }
    }
}
