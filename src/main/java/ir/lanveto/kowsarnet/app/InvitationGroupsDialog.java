/*
 * Shows a dialog with one GroupInvitationView row per group, each bound to that group and to the
 * same user, inside the types_layout container. populateGroups fills the rows and returns the
 * dialog so calls can be chained. It never clears the layout, so calling it twice appends a second
 * set of rows. Only the constructor that takes a theme sets the typeface and adds a close button.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.GroupInvitationView;

import java.util.ArrayList;
import java.util.List;

public class InvitationGroupsDialog extends ButtonAlertDialog {
    private LinearLayout typesLayout;
    private List<Group3> groups = new ArrayList<Group3>();
    private User item;

    /**
     * This constructor adds no button and sets no typeface.
     */
    public InvitationGroupsDialog(Context context) {
        super(context);
        setContentView(R.layout.groups_for_invititions);
        typesLayout = (LinearLayout) findViewById(R.id.types_layout);

    }

    public InvitationGroupsDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.groups_for_invititions);
        setTypeface2(AppUtils.getDefaultTypeface());
        setButton(BUTTON_NEUTRAL, context.getString(R.string.close), closeListener, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        typesLayout = (LinearLayout) findViewById(R.id.types_layout);
    }

    /**
     * A null or empty list adds no rows. The field keeps the list reference passed in.
     */
    public InvitationGroupsDialog populateGroups(List<Group3> pGroups, User pUser){
        groups = pGroups;
        item = pUser;
        if(groups != null && groups.size()>0){
            for(int i =0; i<groups.size(); i++){
                GroupInvitationView view = new GroupInvitationView(getContext());
                view.bind(groups.get(i), item);
                typesLayout.addView(view);
            }
        }
        return this;
    }

    /**
     * Every handled button dismisses the dialog. This class attaches the listener only to
     * BUTTON_NEUTRAL.
     */
    private DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case BUTTON_NEGATIVE:
                    dialogInterface.dismiss();
                    break;
                case BUTTON_POSITIVE:
                    dialogInterface.dismiss();
                    break;
                case BUTTON_NEUTRAL:
                    dialogInterface.dismiss();
                    break;
            }
        }
    };

}
