/*
 * Lets a user edit an existing group, loaded by the id passed in the intent: its name,
 * descriptions, avatar, tags, malek and nazer users, categories, internal categories and several
 * settings, and it can also delete the group. onCreate reads the id, wires the views, starts the
 * async load and registers an EventBus subscriber; the load callback fills the form through
 * bindGroupData and the refresh methods. Chips for tags, malek, nazer and categories live in flow
 * layouts, and at submit time those layouts are the source of truth: getTagNames, getMalekIds,
 * getNazerIds and getCategoryTags read the children's tags. Pickers and dialogs opened from here
 * report back through events handled on the main thread. Gallery results come back through
 * onActivityResult into handlePhotoResult, which stages a possibly compressed file in imageFiles
 * for the upload.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.GroupRequest;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.ActionResponse;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.PhotoPicker;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.ChoiceView;
import ir.lanveto.kowsarnet.widget.EditTextEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;
import ir.lanveto.kowsarnet.view.RecipientView;
import ir.lanveto.kowsarnet.view.InternalCategoryView;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.StatusItem;
import ir.lanveto.kowsarnet.service.domain.GroupSetting2;
import ir.lanveto.kowsarnet.service.domain.OwnershipType;
import ir.lanveto.kowsarnet.service.domain.Visibility;
import ir.lanveto.kowsarnet.service.domain.PostingRestriction;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.content.EditGroupTask;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.DeleteGroupRequest;
import ir.lanveto.kowsarnet.content.ActionOptionsHolder;
import ir.lanveto.kowsarnet.content.ActionTargetHolder;
import ir.lanveto.kowsarnet.content.UserListHolder;
import ir.lanveto.kowsarnet.content.ItemTextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import org.apmem.tools.layouts.FlowLayout;
import de.greenrobot.event.EventBus;
import com.koushikdutta.async.future.FutureCallback;
import app.api.ApiUrls;
import app.api.KowsarnetServiceApi;

public class EditGroupActivity extends BaseActivity {

    /**
     * Static, so every instance of this activity shares it. A tap on the picture or the avatar
     * sets it, and handlePhotoResult and compressImage later read it, because both need the same
     * picker's current file.
     */
    private static PhotoPicker photoFile;

    /**
     * Static list of category chips. addCategoryView appends to it, and refreshCategories clears
     * it together with the layout.
     */
    static List<RecipientView> categoryViews = new ArrayList<>();
    /**
     * Category choices, static and shared by every instance. loadGroup and setCategories replace
     * the whole list, and only items whose isSelected is true become chips.
     */
    private static List<StatusItem> categories = new ArrayList<>();
    /**
     * Internal categories of the loaded group. loadGroup replaces the list, and the ADD, REMOVE
     * and EDIT events change it in place; every InternalCategoryView is also bound to this same
     * list.
     */
    private static List<Group> internalCategories = new ArrayList<>();

    private ViewGroup nazerLayout;
    private ViewGroup categoryLayout;
    private EditTextEx tagEdit;
    private EditTextEx nameEdit;
    private EditTextEx descriptionEdit;
    private EditTextEx briefDescriptionEdit;
    private ImageView picImage;
    private ImageView avatarImage;
    private ImageView cancelImage;
    private ImageView addGroupImage;
    private ImageView addTagImage;
    private TextViewEx specTitle;
    private TextViewEx addCategoryText;
    private TextViewEx addInternalCategoryText;
    private TextViewEx addNazerText;
    private TextViewEx addMalekText;
    /**
     * Null until loadGroup succeeds; onGroupEdited replaces it with the group fetched again after
     * saving.
     */
    private Group3 group;
    private ChoiceView openRadio;
    private ChoiceView closeRadio;
    private ChoiceView membersOnlyRadio;
    private ChoiceView unrestrictedRadio;
    private ChoiceView thewireCheck;
    private ChoiceView commentCheck;
    private ChoiceView commentMembershipCheck;
    private ChoiceView agreeDeleteCheck;
    /**
     * Keeps its default 0 when the intent has no group_id extra.
     */
    private long groupId;
    private ButtonEx deleteButton;
    /**
     * 2 for public and 0 for private. Only setMembership sets it, and submitGroup sends it as is.
     */
    private int membershipType;
    /**
     * Null until setContentAccess runs, either from a radio click or from bindGroupData when the
     * group has a content access setting.
     */
    private PostingRestriction contentAccess;
    /**
     * Mirrors of the three checkboxes. The click handler's toggles and the setters used while
     * binding both keep them in step with the boxes.
     */
    private boolean thewireEnabled;
    private boolean commentEnabled;
    private boolean commentMembershipEnabled;
    private LinearLayout privateLayout;
    private LinearLayout publicLayout;
    private LinearLayout specLayout;
    private LinearLayout internalCategoryLayout;
    private Context context;
    private ViewGroup tagLayout;
    private ViewGroup malekLayout;

    /**
     * At most one chip per layout is selected at a time. The chip listeners below use these fields
     * to turn a second tap on the same chip into its removal.
     */
    private View selectedTagView = null;
    private View selectedMalekView = null;
    private View selectedNazerView = null;
    private View selectedCategoryView = null;

    /**
     * Lists of the chips that were created. The submitted values come from the layouts' children,
     * not from these lists.
     */
    private List<RecipientView> tagViews = new ArrayList<>();
    private List<RecipientView> malekViews = new ArrayList<>();
    private List<RecipientView> nazerViews = new ArrayList<>();
    /**
     * Holds each successful pick from handlePhotoResult, in order; nothing removes entries while
     * the screen is open.
     */
    private List<File> imageFiles = new ArrayList<>();
    /**
     * Users behind the nazer chips. refreshNazers redraws the layout from this list, and
     * updateNazer builds the next version in tempNazerUsers before committing it.
     */
    private List<User> nazerUsers = new ArrayList<>();
    /**
     * Scratch copy used by updateNazer, so a rejected pick leaves nazerUsers unchanged.
     */
    private List<User> tempNazerUsers = new ArrayList<>();

    /**
     * Limits: at most one malek chip before the replace dialog appears, and at most five nazer
     * users after an addition.
     */
    private int maxMalekCount = 1;
    private int maxNazerCount = 5;

    /**
     * One listener handles every button, radio and checkbox click by view id. Cases that share an
     * action (the two private buttons, the two public buttons, the picture and the avatar) fall
     * through to the same code.
     */
    public View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The add icon and the keyboard action both go through addTag, which ignores an
                // empty field.
                case R.id.imgAddTags:
                    addTag();
                    break;
                case R.id.imgCancelAddGroup:
                    // Cancel discards nothing explicitly: it opens the group's posts and finishes.
                    closeAndOpenGroup();
                    break;
                case R.id.rbOpen:
                    // The radios and the four panel buttons all end in setMembership, which keeps
                    // the radios and the panel colors consistent.
                    setMembership(Visibility.Public);
                    break;
                case R.id.rbClose:
                    setMembership(Visibility.Private);
                    break;
                case R.id.rbMembersOnly:
                    setContentAccess(PostingRestriction.MembersOnly);
                    break;
                case R.id.rbUnrestricted:
                    setContentAccess(PostingRestriction.Unrestricted);
                    break;
                case R.id.chkThewireEnable:
                    // The check views are not toggled automatically here. The listener toggles
                    // each one and then copies its new state into the matching field that
                    // submitGroup sends.
                    thewireCheck.toggle();
                    thewireEnabled = thewireCheck.isChecked();
                    break;
                case R.id.chkCommentEnable:
                    commentCheck.toggle();
                    commentEnabled = commentCheck.isChecked();
                    break;
                case R.id.chkCommentMembershipEnable:
                    commentMembershipCheck.toggle();
                    commentMembershipEnabled = commentMembershipCheck.isChecked();
                    break;
                case R.id.imgAddGroup:
                    // Text still typed in the tag field becomes a chip first. addTagView does its
                    // work at once when already on the UI thread, so the tag check in
                    // validateInput counts the new chip.
                    addTag();
                    validateAndSubmit();
                    break;
                case R.id.btn_private:
                case R.id.btn_private1:
                    setMembership(Visibility.Private);
                    break;
                case R.id.btn_public:
                case R.id.btn_public1:
                    setMembership(Visibility.Public);
                    break;
                case R.id.imgPic:
                case R.id.avatarGroup:
                    // The cast works because onCreate sets context to this activity. The returned
                    // picker is kept so the result handler can find its file.
                    photoFile = PhotoPicker.startGallery((Activity) context);
                    break;
                case R.id.btnDeletGroup:
                    // The delete button acts only when the agree box is checked; otherwise
                    // confirmDeleteGroup ignores the click.
                    confirmDeleteGroup(agreeDeleteCheck.isChecked());
                    break;
                case R.id.chkAgreeDeletGroup:
                    // Besides toggling the box, this recolors the delete button to show whether a
                    // tap will do anything: red_500 when agreed, red_200 otherwise.
                    agreeDeleteCheck.toggle();
                    if (agreeDeleteCheck.isChecked())
                        deleteButton.setBackgroundResource(R.color.red_500);
                    else
                        deleteButton.setBackgroundResource(R.color.red_200);
                    break;
                case R.id.txtAddCategory: {
                    DocumentTypesDialog documentTypeDilaog = new DocumentTypesDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
                    // The dialog receives the shared categories list itself. A UserListHolder EDIT
                    // event, handled below, replaces the list and redraws the chips.
                    documentTypeDilaog.setDocumentTypes(categories);
                    documentTypeDilaog.show();
                    break;
                }
                case R.id.txtAddInternalCategory: {
                    AddCategoryDialog addCategoryDialog = new AddCategoryDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
                    // The dialog works on the loaded group. An ActionTargetHolder event, handled
                    // below, updates the internal category list.
                    addCategoryDialog.setGroup(group);
                    addCategoryDialog.show();
                    break;
                }
                case R.id.txtAddMalek:
                    // With maxMalekCount at 1, an empty malek layout opens the member picker
                    // directly. Once a chip exists, the user must first confirm replacing it.
                    if (malekLayout.getChildCount() < maxMalekCount)
                        NavigationUtils.showGroupMembersForEdit(context, group, true, OwnershipType.Malek);
                    else
                        confirmReplaceMalek();
                    break;
                case R.id.txtAddNazer:
                    // There is no count check here; updateNazer applies the maxNazerCount limit
                    // when the picked user comes back.
                    NavigationUtils.showGroupMembersForEdit(context, group, true, OwnershipType.Nazer);
                    break;
            }
        }
    };

    /**
     * Tag chips use a two-tap scheme. A tap on the layout background clears the selection, a first
     * tap on a chip selects it, and a second tap on the same chip removes it.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This listener is also set on the flow layout itself, so the layout's own id means
            // the tap hit no chip.
            if (v.getId() == R.id.flow_layout_tag) {
                if (selectedTagView != null) {
                    ((Checkable) selectedTagView).setChecked(false);
                    selectedTagView = null;
                }
            } else if (v == selectedTagView) {
                // Only the view is removed. getTagNames reads the layout's children, so the tag is
                // no longer submitted.
                tagLayout.removeView(v);
                selectedTagView = null;
            } else {
                // Only one chip stays checked: the previous selection is unchecked before the new
                // one is checked.
                if (selectedTagView != null) {
                    ((Checkable) selectedTagView).setChecked(false);
                }
                selectedTagView = v;
                ((Checkable) selectedTagView).setChecked(true);
            }

        }
    };
    /**
     * Same two-tap scheme as the tags. Removing the view is enough, because getMalekIds reads the
     * layout's children.
     */
    private View.OnClickListener malekClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.flow_layout_malek) {
                if (selectedMalekView != null) {
                    ((Checkable) selectedMalekView).setChecked(false);
                    selectedMalekView = null;
                }
            } else if (v == selectedMalekView) {
                malekLayout.removeView(v);
                selectedMalekView = null;
            } else {
                if (selectedMalekView != null) {
                    ((Checkable) selectedMalekView).setChecked(false);
                }
                selectedMalekView = v;
                ((Checkable) selectedMalekView).setChecked(true);
            }

        }
    };
    /**
     * Same two-tap scheme, but removing a chip must also drop the user from nazerUsers, since
     * refreshNazers and updateNazer both work from that list.
     */
    private View.OnClickListener nazerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.flow_layout_nazer) {
                if (selectedNazerView != null) {
                    ((Checkable) selectedNazerView).setChecked(false);
                    selectedNazerView = null;
                }
            } else if (v == selectedNazerView) {
                int childCount = nazerUsers.size();
                boolean bool = false;
                for (int i = 0; i < childCount; i++) {
                    // The !bool test comes first, so after one removal the shortened list is never
                    // indexed again. Only the first match is removed. Ids are compared as strings
                    // because the chip tag holds whatever id object addNazerView stored.
                    if (!bool && String.valueOf(nazerUsers.get(i).getId()).equals(String.valueOf(v.getTag()))) {
                        nazerUsers.remove(i);
                        bool = true;
                    }
                }
                // The chip is removed after the list update, so the list and getNazerIds both
                // agree that the user is gone.
                nazerLayout.removeView(v);
                selectedNazerView = null;
            } else {
                if (selectedNazerView != null) {
                    ((Checkable) selectedNazerView).setChecked(false);
                }
                selectedNazerView = v;
                ((Checkable) selectedNazerView).setChecked(true);
            }

        }
    };
    /**
     * Same two-tap scheme for category chips, whose tag is the category title.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.flow_layout_category) {
                if (selectedCategoryView != null) {
                    ((Checkable) selectedCategoryView).setChecked(false);
                    selectedCategoryView = null;
                }
            } else if (v == selectedCategoryView) {
                for (int i = 0; i < categories.size(); i++) {
                    // Removing a chip also clears the selected flag on every item with the same
                    // title, so a later refreshCategories does not draw it again.
                    if (categories.get(i).getTitle().equals(v.getTag()))
                        categories.get(i).setSelected(false);
                }
                categoryLayout.removeView(v);
                selectedCategoryView = null;
            } else {
                if (selectedCategoryView != null) {
                    ((Checkable) selectedCategoryView).setChecked(false);
                }
                selectedCategoryView = v;
                ((Checkable) selectedCategoryView).setChecked(true);
            }

        }
    };

    /**
     * Rules checked by validateInput before submitting: at least one tag, and at least 20
     * characters in each description.
     */
    private int minTagCount = 1;
    private int minDescriptionLength = 20;
    private int minBriefDescriptionLength = 20;

    /**
     * Event subscriber kept as a separate object, registered in onCreate and unregistered in
     * onDestroy. Under the EventBus naming convention, each onEventMainThread method runs on the
     * main thread for events of its parameter type, so these handlers may touch views.
     */
    private Object eventSubscriber = new Object() {
        public void onEventMainThread(ActionTargetHolder actionTargetHolder) {
            switch (actionTargetHolder.getAction()) {
                // An added internal category is appended to the list and gets one new view, so the
                // existing views are not rebuilt; remove and edit rebuild the whole layout.
                case ADD:
                    internalCategories.add(actionTargetHolder.getTarget());
                    addInternalCategoryView(actionTargetHolder.getTarget());
                    break;
                case REMOVE:
                    removeInternalCategory(actionTargetHolder.getTarget());
                    break;
                case EDIT:
                    updateInternalCategory(actionTargetHolder.getTarget());
                    break;
                default:
                    break;
            }
        }

        // Only EDIT is acted on: the list the event carries replaces the categories, and the chips
        // are redrawn. Other actions are ignored.
        public void onEventMainThread(UserListHolder userListHolder) {
            switch (userListHolder.getAction()) {
                case EDIT:
                    setCategories(userListHolder.getUsers());
                    break;
                default:
                    break;
            }
        }

        public void onEventMainThread(ItemTextHolder itemTextHolder) {
            switch (itemTextHolder.getMode()) {
                case EDIT:
                    // The event text tells which role the chosen user was picked for, compared
                    // against the enum names. A malek pick adds a chip with no count check,
                    // because confirmReplaceMalek has already cleared the layout when it was full.
                    if (itemTextHolder.getText().equals(OwnershipType.Malek.toString())) {
                        editMalek(itemTextHolder.getItem());
                    }
                    if (itemTextHolder.getText().equals(OwnershipType.Nazer.toString())) {

                        // The first malek cannot also be a nazer. Example: a malek chip tagged 42
                        // and a picked user with id 42 give equal strings, so the dialog shows.
                        // With no malek chip, any user goes on to updateNazer.
                        if (getMalekIds().isEmpty() || !getMalekIds().get(0).equals(String.valueOf(itemTextHolder.getItem().getId())))
                            updateNazer(itemTextHolder.getItem());
                        else
                            showCannotSupervisorDialog();
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Adds one malek chip. The view reaches the layout through post, so it appears only after the
     * queued runnable runs.
     */
    private void editMalek(User user) {
        addMalekView(user, R.color.edit_group_item_back_color);
    }

    /**
     * Checks a picked nazer against the current list without changing that list: a copy drops any
     * user with the same id, then the pick is appended. Example with maxNazerCount 5: four users
     * plus a new one make five and are committed. Five plus a new one make six, and the too-many
     * dialog shows. Picking one of five gives five again, but bool is set, so the duplicate dialog
     * shows and nazerUsers stays as it was.
     */
    private void updateNazer(User user) {
        boolean bool = false;
        tempNazerUsers.clear();
        tempNazerUsers.addAll(nazerUsers);
        int childCount = tempNazerUsers.size();

        for (int i = 0; i < childCount; i++) {
            // Same first-match removal as in the chip listener; !bool stops the loop from reading
            // past the end of the shortened copy.
            if (!bool && String.valueOf(tempNazerUsers.get(i).getId()).equals(String.valueOf(user.getId()))) {
                tempNazerUsers.remove(i);
                bool = true;
            }
        }
        // Appending keeps the earlier supervisors first and the new pick last, which becomes the
        // chip order after refreshNazers.
        tempNazerUsers.add(user);

        if (tempNazerUsers.size() <= maxNazerCount) {
            if (bool)
                showRepetitiousSupervisorDialog(user.getName2());

            else {
                nazerUsers.clear();
                nazerUsers.addAll(tempNazerUsers);
                // The layout is rebuilt from nazerUsers, so the chips always match the committed
                // list.
                refreshNazers();
            }
        } else
            showTooManySupervisorsDialog();

    }

    /**
     * Keeps the field and the checkbox in step while binding, without the toggle that clicks use.
     */
    private void setThewireEnabled(boolean enabled) {
        thewireEnabled = enabled;
        if (enabled) {
            thewireCheck.setChecked(true);
        } else {
            thewireCheck.setChecked(false);
        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so several toasts can show
     * together; the result is true only when all checks pass. Example: one tag, a 25-character
     * description and a 10-character brief description give only the brief description toast, and
     * false.
     */
    private boolean validateInput() {
        boolean result = true;

        // Counts chips, not typed text; imgAddGroup turns pending text into a chip before this
        // runs.
        if (getTagNames().size() < minTagCount) {
            AppUtils.showLongToast(context,
                            context.getResources().getString(R.string.add_group_tag_error_message))
                    .show();
            result = false;
        }

        if (descriptionEdit.getText().toString().length() < minDescriptionLength) {
            // The message is a format string filled with the field's label and the minimum length.
            AppUtils.showLongToast(
                            context,
                            String.format(context.getResources().getString(R.string.add_group_description_error_message), context.getResources().getString(R.string.add_group_text2), String.valueOf(minDescriptionLength)))
                    .show();
            result = false;
        }
        if (briefDescriptionEdit.getText().toString().length() < minBriefDescriptionLength) {
            AppUtils.showLongToast(
                            context,
                            String.format(
                                    context.getResources().getString(R.string.add_group_brief_description_error_message), context.getResources().getString(R.string.add_group_text3),
                                    String.valueOf(minBriefDescriptionLength)))
                    .show();
            result = false;
        }
        return result;
    }

    /**
     * The group id comes only from the extra named group_id.
     */
    private void readGroupIdFromIntent() {
        if (getIntent().hasExtra("group_id")) {
            groupId = getIntent().getLongExtra("group_id", 0);
        }
    }

    /**
     * Rebuilds every internal category view from the shared list; each view is also given the list
     * and the group.
     */
    private void refreshInternalCategories() {
        internalCategoryLayout.removeAllViews();

        for (int i = 0; i < internalCategories.size(); i++) {
            InternalCategoryView internalCategoryView = new InternalCategoryView(context);
            internalCategoryView.bind(internalCategories.get(i), internalCategories, group);
            internalCategoryLayout.addView(internalCategoryView);
        }
    }

    /**
     * Finds every view and attaches the listeners. It must run after context is set, since several
     * listeners use it, and before loadGroup, whose callback writes into these views.
     */
    private void initViews() {
        publicLayout = (LinearLayout) findViewById(R.id.lnPublic);
        privateLayout = (LinearLayout) findViewById(R.id.lnPrivate);
        specLayout = (LinearLayout) findViewById(R.id.lnSpec);
        internalCategoryLayout = (LinearLayout) findViewById(R.id.lnAddInternalCategory);

        // The four membership buttons only need the shared listener, so local variables are
        // enough.
        Button prvBtn = (ButtonEx) findViewById(R.id.btn_private);
        Button prv1Btn = (ButtonEx) findViewById(R.id.btn_private1);
        Button pubBtn = (ButtonEx) findViewById(R.id.btn_public);
        Button pub1Btn = (ButtonEx) findViewById(R.id.btn_public1);
        tagLayout = (ViewGroup) findViewById(R.id.flow_layout_tag);
        malekLayout = (ViewGroup) findViewById(R.id.flow_layout_malek);
        nazerLayout = (ViewGroup) findViewById(R.id.flow_layout_nazer);
        categoryLayout = (ViewGroup) findViewById(R.id.flow_layout_category);
        picImage = (ImageView) findViewById(R.id.imgPic);
        avatarImage = (ImageView) findViewById(R.id.avatarGroup);
        cancelImage = (ImageView) findViewById(R.id.imgCancelAddGroup);
        addGroupImage = (ImageView) findViewById(R.id.imgAddGroup);
        addTagImage = (ImageView) findViewById(R.id.imgAddTags);
        addCategoryText = (TextViewEx) findViewById(R.id.txtAddCategory);
        addInternalCategoryText = (TextViewEx) findViewById(R.id.txtAddInternalCategory);
        addNazerText = (TextViewEx) findViewById(R.id.txtAddNazer);
        addMalekText = (TextViewEx) findViewById(R.id.txtAddMalek);
        TextViewEx titleIcon = (TextViewEx) findViewById(R.id.txtTitleIcon);
        specTitle = (TextViewEx) findViewById(R.id.txt_title_spec);
        tagEdit = (EditTextEx) findViewById(R.id.edt_tag);
        nameEdit = (EditTextEx) findViewById(R.id.edt_name_group);
        descriptionEdit = (EditTextEx) findViewById(R.id.edt_description_group);
        briefDescriptionEdit = (EditTextEx) findViewById(R.id.edt_brief_description_group);

        picImage.setOnClickListener(actionClickListener);
        avatarImage.setOnClickListener(actionClickListener);
        pubBtn.setOnClickListener(actionClickListener);
        pub1Btn.setOnClickListener(actionClickListener);
        prvBtn.setOnClickListener(actionClickListener);
        prv1Btn.setOnClickListener(actionClickListener);
        addGroupImage.setOnClickListener(actionClickListener);
        cancelImage.setOnClickListener(actionClickListener);
        addCategoryText.setOnClickListener(actionClickListener);
        addInternalCategoryText.setOnClickListener(actionClickListener);
        addMalekText.setOnClickListener(actionClickListener);
        addNazerText.setOnClickListener(actionClickListener);
        addTagImage.setOnClickListener(actionClickListener);

        // Listeners on the flow layouts themselves catch taps outside any chip; such a tap clears
        // the current selection in that layout.
        tagLayout.setOnClickListener(tagClickListener);
        malekLayout.setOnClickListener(malekClickListener);
        nazerLayout.setOnClickListener(nazerClickListener);
        categoryLayout.setOnClickListener(categoryClickListener);


        tagEdit = (EditTextEx) findViewById(R.id.edt_tag);
        tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Editor action id 6 from the keyboard adds the typed tag. Returning false leaves
                // the event unconsumed, so the keyboard's default handling still runs.
                if (actionId == 6) {
                    addTag();
                }
                return false;
            }
        });


        tagEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The add-tag icon switches between two drawables depending on whether the field
                // holds any text.
                if (s != null && s.length() > 0) {
                    addTagImage.setBackgroundResource(R.drawable.ic_action_check_2);
                } else {
                    addTagImage.setBackgroundResource(R.drawable.ic_action_check_1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        openRadio = (ChoiceView) findViewById(R.id.rbOpen);
        openRadio.setOnClickListener(actionClickListener);
        // These labels come from the application context's resources rather than the activity's.
        openRadio.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_membership_open));
        closeRadio = (ChoiceView) findViewById(R.id.rbClose);
        closeRadio.setOnClickListener(actionClickListener);
        closeRadio.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_membership_close));

        membersOnlyRadio = (ChoiceView) findViewById(R.id.rbMembersOnly);
        membersOnlyRadio.setOnClickListener(actionClickListener);
        membersOnlyRadio.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_show_post_members_only));
        unrestrictedRadio = (ChoiceView) findViewById(R.id.rbUnrestricted);
        unrestrictedRadio.setOnClickListener(actionClickListener);
        unrestrictedRadio.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_show_post_unrestricted));

        thewireCheck = (ChoiceView) findViewById(R.id.chkThewireEnable);
        thewireCheck.setOnClickListener(actionClickListener);
        thewireCheck.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_wire_enable_title));

        commentCheck = (ChoiceView) findViewById(R.id.chkCommentEnable);
        commentCheck.setOnClickListener(actionClickListener);
        commentCheck.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_comment_enable_title));

        commentMembershipCheck = (ChoiceView) findViewById(R.id.chkCommentMembershipEnable);
        commentMembershipCheck.setOnClickListener(actionClickListener);
        commentMembershipCheck.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_comment_membership_enable_title));

        deleteButton = (ButtonEx) findViewById(R.id.btnDeletGroup);
        deleteButton.setOnClickListener(actionClickListener);
        agreeDeleteCheck = (ChoiceView) findViewById(R.id.chkAgreeDeletGroup);
        agreeDeleteCheck.setOnClickListener(actionClickListener);
        agreeDeleteCheck.setText(KowsarnetApplication.getAppContext().getString(R.string.add_group_title_delete_agree));

    }

    /**
     * Fetches the group by groupId and shows a progress message. Only a non-null group with no
     * exception fills the screen; otherwise the form stays empty and group stays null.
     */
    private void loadGroup() {
        new GroupRequest(groupId).runWithResourceAndCallback(this, R.string.receiving,
                new FutureCallback<Group3>() {

                    @Override
                    public void onCompleted(Exception exception,
                                  Group3 group) {
                        if (group != null && exception == null) {
                            EditGroupActivity.this.group = group;
                            if (ApiUrls.debugMode)
                                Log.e("LOG", "loadGroup !!!!!!!!!!!:" + KowsarnetServiceApi.getGson().toJson(EditGroupActivity.this.group));
                            // Order matters: bindGroupData needs the new group, and the two
                            // refresh calls need the lists taken from it on the next lines.
                            bindGroupData();
                            // Replaces the shared static lists with the group's own category
                            // lists; both areas are then redrawn from them.
                            categories = EditGroupActivity.this.group.getGroupsCategory().getGroupCategories();
                            internalCategories = EditGroupActivity.this.group.getInternalCategories().getItems();
                            refreshInternalCategories();
                            refreshCategories();
                        }
                    }
                });
    }

    /**
     * Copies the loaded group into the form. Tags, the owner and the supervisors become chips, and
     * each known setting key drives one setter. Example: a Membership value of "0" selects private
     * (membershipType 0), and any other value selects public (2). A toggle counts as on only for
     * the exact text "yes".
     */
    private void bindGroupData() {
        nameEdit.setText(group.getName());
        descriptionEdit.setText(group.getDescription());
        briefDescriptionEdit.setText(group.getBriefDescription());

        ImageLoader.loadImage(context, avatarImage, group.getGroupAvatarUrl(ImageSize.Large), R.drawable.ic_group_avatar);

        // Each interest becomes one tag chip with the shared edit background.
        if (group.getInterests() != null && group.getInterests().size() > 0) {
            for (int i = 0; i < group.getInterests().size(); i++)
                addTagView(group.getInterests().get(i), R.color.edit_group_item_back_color);
        }
        if (group.getGroupsOwners() != null) {
            // A non-null owners object yields exactly one malek chip, built from the user that
            // getIcon returns.
            addMalekView(group.getGroupsOwners().getGroupOwnersFields().getIcon(), R.color.edit_group_item_back_color);
        }
        // The condition also assigns nazerUsers from the supervisor list, so later edits in
        // updateNazer and in the chip listener start from the loaded supervisors.
        if (group.getGroupSupervisor().getGroupSupervisorsFields().getSupervisor() != null && (nazerUsers = group.getGroupSupervisor().getGroupSupervisorsFields().getSupervisor()).size() > 0) {
            for (int i = 0; i < nazerUsers.size(); i++)
                addNazerView(nazerUsers.get(i), R.color.edit_group_item_back_color);
        }
        // Each setting entry is compared with every key, so the order of the list does not matter.
        // If the same key appears twice, the later value wins.
        if (group.getGroupSetting() != null && group.getGroupSetting().getGroupSettingFields() != null && group.getGroupSetting().getGroupSettingFields().size() > 0) {
            for (int j = 0; j < group.getGroupSetting().getGroupSettingFields().size(); j++) {
                if (group.getGroupSetting().getGroupSettingFields().get(j).getKey().equals(GroupSetting2.Membership.toString())) {
                    if (group.getGroupSetting().getGroupSettingFields().get(j).getValue().equals("0")) {
                        setMembership(Visibility.Private);
                    } else {
                        setMembership(Visibility.Public);
                    }
                }
                if (group.getGroupSetting().getGroupSettingFields().get(j).getKey().equals(GroupSetting2.ContentAccessMode.toString())) {
                    // Content access is compared with the enum's string form; any other value,
                    // including unknown ones, selects Unrestricted.
                    if (group.getGroupSetting().getGroupSettingFields().get(j).getValue().equals(PostingRestriction.MembersOnly.toString())) {
                        setContentAccess(PostingRestriction.MembersOnly);
                    } else {
                        setContentAccess(PostingRestriction.Unrestricted);
                    }
                }
                if (group.getGroupSetting().getGroupSettingFields().get(j).getKey().equals(GroupSetting2.ThewireEnable.toString())) {
                    if (group.getGroupSetting().getGroupSettingFields().get(j).getValue().equals("yes")) {
                        setThewireEnabled(true);
                    } else {
                        setThewireEnabled(false);
                    }
                }
                if (group.getGroupSetting().getGroupSettingFields().get(j).getKey().equals(GroupSetting2.CommentEnable.toString())) {
                    if (group.getGroupSetting().getGroupSettingFields().get(j).getValue().equals("yes")) {
                        setCommentEnabled(true);
                    } else {
                        setCommentEnabled(false);
                    }
                }
                if (group.getGroupSetting().getGroupSettingFields().get(j).getKey().equals(GroupSetting2.CommentMembershipEnable.toString())) {
                    if (group.getGroupSetting().getGroupSettingFields().get(j).getValue().equals("yes")) {
                        setCommentMembershipEnabled(true);
                    } else {
                        setCommentMembershipEnabled(false);
                    }
                }
            }
        } else {
            // With no settings at all, the whole lnRul section is hidden, and the setting fields
            // keep their initial values.
            findViewById(R.id.lnRul).setVisibility(View.GONE);
        }
    }

    /**
     * The three information dialogs share one pattern: a close button whose neutral click only
     * dismisses the dialog.
     */
    private void showCannotSupervisorDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogs.showCloseDialog(context, context.getResources().getString(R.string.edit_group_owner_cant_supervisor_message), listener);
    }

    /**
     * Confirming clears every malek chip before the picker opens, so the returned user becomes the
     * only malek. Cancelling leaves the chips as they were.
     */
    private void confirmReplaceMalek() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    malekLayout.removeAllViews();
                    dialog.dismiss();
                    NavigationUtils.showGroupMembersForEdit(context, group, true, OwnershipType.Malek);
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogs.showDeleteDialog(context, context.getResources().getString(R.string.edit_group_dell_owner_hint) + "\n" + context.getResources().getString(R.string.edit_group_delete_owner_alert_message), listener);
    }

    private void showTooManySupervisorsDialog() {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                }
            }
        };
        AlertDialogs.showCloseDialog(context, context.getResources().getString(R.string.edit_group_dell_supervisor_hint), listener);
    }

    private void showRepetitiousSupervisorDialog(String username) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    dialog.dismiss();
                }
            }
        };
        // The user's name is wrapped in guillemets, with a space on each side, before it goes into
        // the message.
        AlertDialogs.showCloseDialog(context, String.format(context.getResources().getString(R.string.edit_group_repetitious_supervisor_message), " «" + username + "» "),
                listener);
    }

    /**
     * Adds a view for one new internal category without rebuilding the others. The view is bound
     * to the shared list and to the loaded group as well as to the new entry.
     */
    private void addInternalCategoryView(Group group) {
        InternalCategoryView internalCategoryView = new InternalCategoryView(context);
        internalCategoryView.bind(group, internalCategories, this.group);
        internalCategoryLayout.addView(internalCategoryView);
    }

    /**
     * Empty text is ignored. Otherwise the text becomes a chip, the field is cleared and its hint
     * is restored. Duplicate tags are not filtered, so the same text can appear twice.
     */
    private void addTag() {
        if (tagEdit.getText().toString().length() > 0) {
            addTagView(tagEdit.getText().toString(), R.color.edit_group_item_back_color);
            tagEdit.setText("");
            tagEdit.setHint(context.getResources().getString(R.string.add_group_text4));
        }

    }

    /**
     * Category chips take a color value, not a resource id, so setBackgroundColor is used here.
     * refreshCategories passes either the parsed status color or a resolved resource color. White
     * text is used whenever a status color is set.
     */
    private void addCategoryView(final StatusItem category, int backColor) {
        final RecipientView category_view = new RecipientView(context);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(4, 4, 4, 4);
        category_view.setLayoutParams(params);
        category_view.setBackgroundColor(backColor);
        category_view.setOnClickListener(categoryClickListener);
        category_view.setText(category.getTitle());
        // The title doubles as the tag: getCategoryTags submits it, and the chip listener matches
        // against it.
        category_view.setTag(category.getTitle());

        if (category.getStatusColor() != null && !category.getStatusColor().equals(""))
            category_view.setTextColor(context.getResources().getColor(R.color.white));
        else
            category_view.setTextColor(context.getResources().getColor(R.color.primary_text_color_light));

        categoryViews.add(category_view);

        // Added through post, so the chip appears once the queued runnable runs rather than during
        // this call.
        categoryLayout.post(new Runnable() {
            @Override
            public void run() {
                categoryLayout.addView(category_view);
            }
        });
    }

    /**
     * Malek chips carry the user's id as their tag; getMalekIds turns it into a string, both for
     * submission and for the nazer check.
     */
    private void addMalekView(User user, int backColor) {
        final RecipientView user_view = new RecipientView(context);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(4, 4, 4, 4);
        user_view.setLayoutParams(params);
        user_view.setBackgroundResource(backColor);
        user_view.setOnClickListener(malekClickListener);
        user_view.setText(user.getName2());
        user_view.setTag(user.getId());

        malekViews.add(user_view);

        malekLayout.post(new Runnable() {
            @Override
            public void run() {
                malekLayout.addView(user_view);
            }
        });

    }

    /**
     * Nazer chips are built like malek chips; refreshNazers calls this once for each committed
     * user.
     */
    private void addNazerView(User user, int backColor) {
        final RecipientView nazer_view = new RecipientView(context);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        params.setMargins(4, 4, 4, 4);
        nazer_view.setLayoutParams(params);
        nazer_view.setBackgroundResource(backColor);
        nazer_view.setOnClickListener(nazerClickListener);
        nazer_view.setText(user.getName2());
        nazer_view.setTag(user.getId());

        nazerViews.add(nazer_view);

        nazerLayout.post(new Runnable() {
            @Override
            public void run() {
                nazerLayout.addView(nazer_view);
            }
        });

    }

    /**
     * Builds the chip inside runOnUiThread, so a call from the main thread adds it at once, while
     * a call from another thread queues it.
     */
    private void addTagView(final String tag, final int backColor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecipientView tag_view = new RecipientView(context);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                params.setMargins(4, 4, 4, 4);
                tag_view.setLayoutParams(params);
                tag_view.setBackgroundResource(backColor);
                tag_view.setOnClickListener(tagClickListener);
                tag_view.setText(tag);
                // The tag text is stored as a String tag, which is what getTagNames keeps.
                tag_view.setTag(tag);

                tagViews.add(tag_view);

                tagLayout.addView(tag_view);
            }
        });
    }

    /**
     * Deletes only when a group has loaded. On a successful response with a result, it posts a
     * REMOVE event on the default bus and closes the screen. Any other outcome leaves the screen
     * open with no message.
     */
    private void deleteGroup() {
        if (group == null)
            return;
        // The request carries both the id and the whole group.
        DeleteGroupRequest request = new DeleteGroupRequest(group.getId(), group);
        request.runWithResourceAndCallback(context, R.string.delete_group_loading,
                new FutureCallback<BaseResponse<ActionResponse>>() {

                    @Override
                    public void onCompleted(Exception exception, BaseResponse<ActionResponse> baseResponse) {
                        // Needs a non-null, successful response that has a result; the exception
                        // argument itself is not checked.
                        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getResult() != null) {
                            try {
                                // Posting and finishing share one try, so a failure while posting
                                // is printed, and the finish after the block still closes the
                                // screen.
                                EventBus.getDefault().post(new ActionOptionsHolder(group, EventType.REMOVE, true));
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            EditGroupActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Collects all form state and sends it. Malek, nazer, tag and category values are read from
     * the chip layouts at this moment.
     */
    private void submitGroup() {

        // Only the latest picked file is uploaded. Later picks are appended after earlier ones.
        File avatar = null;
        // Example: after two picks, imageFiles holds two files and index 1 is sent. With no pick,
        // the avatar argument is null.
        if (imageFiles.size() > 0)
            avatar = imageFiles.get(imageFiles.size() - 1);

        // Settings go in exactly as the fields hold them, so membershipType is 0 or 2, and
        // contentAccess is still null if nothing ever set it.
        EditGroupTask task = new EditGroupTask(group.getId(), avatar, nameEdit.getText().toString(), descriptionEdit.getText().toString(),
                briefDescriptionEdit.getText().toString(), getTagNames(), membershipType, contentAccess, thewireEnabled, commentEnabled, commentMembershipEnabled, getMalekIds(), getNazerIds(),
                getCategoryTags());

        task.runWithResourceAndCallback(context, R.string.sending,
                new FutureCallback<BaseResponse<GroupCreateResponse>>() {

                    @Override
                    public void onCompleted(Exception exception,
                                  BaseResponse<GroupCreateResponse> response) {
                        // An exception or a null response ends silently. A response that failed,
                        // or that succeeded without a result, shows the server's message.
                        if (exception == null && response != null) {
                            if (response.isSuccess() && response.getResult() != null) {
                                onGroupEdited(response);
                            } else {
                                AppUtils.showLongToast(context, response.getMessage()).show();
                            }
                        }
                    }
                });

    }

    /**
     * Used by cancel, by back and after a successful edit: it opens the group's posts and closes
     * this screen.
     */
    private void closeAndOpenGroup() {
        NavigationUtils.showGroupPostsForGroup(context, group);
        finish();
    }

    /**
     * Returns the titles of the category chips in layout order; children without a String tag are
     * skipped.
     */
    private List<String> getCategoryTags() {
        int childCount = categoryLayout.getChildCount();
        List<String> tagNames = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View v = categoryLayout.getChildAt(i);
            if (v.getTag() instanceof String) {
                tagNames.add((String) v.getTag());
            }
        }
        return tagNames;
    }

    /**
     * Files of 500 KB or less are returned unchanged. Larger ones are decoded with EXIF rotation,
     * re-encoded at quality 40 and written to filesPath under the picker's current file name. The
     * size is whole kilobytes by integer division, so 512,000 bytes gives 500 and the file is
     * kept, while 1,048,576 bytes gives 1024 and is compressed. PNG stays PNG, and Android's PNG
     * encoder ignores the quality value; every other type becomes JPEG.
     */
    private File compressImage(File imageFile, String type) {
        long size = imageFile.length() / 1024;
        if (size > 500) {
            Bitmap bitmap = readRotatedBitmap(imageFile.getPath());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                if (type.equals("image/png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 40, baos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //write the bytes in file
            File f = new File(KowsarnetApplication.filesPath + photoFile.getCurrentFile().getName());
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // When the stream cannot be opened, writing and closing are skipped, but the file
            // object is still returned.
            if (fo != null) {

                try {
                    fo.write(baos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The decoded bitmap is recycled once its bytes are in the stream, which frees its
            // pixel memory.
            bitmap.recycle();
            return f;
        }
        return imageFile;
    }

    /**
     * One id per malek chip, as strings. The nazer handler reads element 0 only when this list is
     * not empty.
     */
    private List<String> getMalekIds() {
        // String.valueOf turns each id tag into text, so equal ids compare as equal strings
        // whatever their numeric type.
        int childCount = malekLayout.getChildCount();
        List<String> fn = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            fn.add(String.valueOf(malekLayout.getChildAt(i).getTag()));
        }
        return fn;
    }

    /**
     * Same as getMalekIds, for the nazer chips in layout order. submitGroup sends this list, not
     * nazerUsers.
     */
    private List<String> getNazerIds() {
        int childCount = nazerLayout.getChildCount();
        List<String> fn = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            fn.add(String.valueOf(nazerLayout.getChildAt(i).getTag()));
        }
        return fn;
    }

    /**
     * Tag chips in layout order. Only String tags count, so a child with any other tag type is
     * ignored.
     */
    private List<String> getTagNames() {
        int childCount = tagLayout.getChildCount();
        List<String> tagNames = new ArrayList<>();

        for (int i = 0; i < childCount; i++) {
            View v = tagLayout.getChildAt(i);
            if (v.getTag() instanceof String) {
                tagNames.add((String) v.getTag());
            }
        }
        return tagNames;
    }

    /**
     * Sets membershipType and both radios at once, then recolors the three panels through post, so
     * the changes run on the views' message queue. Public paints the public panel, the title and
     * the spec panel blue_500 and turns the private panel gray; private does the mirror image with
     * red_500.
     */
    private void setMembership(Visibility visibility) {

        if (visibility.equals(Visibility.Public)) {
            membershipType = 2;
            closeRadio.setChecked(false);
            openRadio.setChecked(true);
            publicLayout.post(new Runnable() {

                @Override
                public void run() {
                    publicLayout.setBackgroundResource(R.color.blue_500);
                    specTitle.setBackgroundResource(R.color.blue_500);
                }
            });
            privateLayout.post(new Runnable() {

                @Override
                public void run() {
                    privateLayout.setBackgroundResource(R.color.gray_500);
                }
            });
            specLayout.post(new Runnable() {

                @Override
                public void run() {
                    specLayout.setBackgroundResource(R.color.blue_500);

                }
            });

        } else {
            membershipType = 0;
            closeRadio.setChecked(true);
            openRadio.setChecked(false);
            privateLayout.post(new Runnable() {

                @Override
                public void run() {
                    privateLayout.setBackgroundResource(R.color.red_500);
                    specTitle.setBackgroundResource(R.color.red_500);

                }
            });
            publicLayout.post(new Runnable() {

                @Override
                public void run() {
                    publicLayout.setBackgroundResource(R.color.gray_500);
                }
            });
            specLayout.post(new Runnable() {

                @Override
                public void run() {
                    specLayout.setBackgroundResource(R.color.red_500);

                }
            });
        }
    }

    /**
     * Same pattern as setThewireEnabled, for the comment checkbox.
     */
    private void setCommentEnabled(boolean enabled) {
        commentEnabled = enabled;

        if (enabled) {
            commentCheck.setChecked(true);
        } else {
            commentCheck.setChecked(false);
        }
    }

    private void setCommentMembershipEnabled(boolean enabled) {
        commentMembershipEnabled = enabled;

        if (enabled) {
            commentMembershipCheck.setChecked(true);
        } else {
            commentMembershipCheck.setChecked(false);
        }
    }

    /**
     * Does nothing unless the agree box was checked. The confirm dialog's positive button starts
     * deleteGroup, and its negative button just closes the dialog.
     */
    private void confirmDeleteGroup(boolean agree) {
        if (agree) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        dialog.dismiss();
                        deleteGroup();
                    } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialogs.showConfirmDialog(context, getResources().getString(R.string.delete_group_dialog_message), listener);
        }
    }

    /**
     * Removes by equals and rebuilds the views; a group that is not in the list only triggers the
     * rebuild.
     */
    private void removeInternalCategory(Group group) {
        if (internalCategories.contains(group))
            internalCategories.remove(group);
        refreshInternalCategories();
    }

    /**
     * Checks the name first: an empty name shows a dialog and skips every other check. A name of
     * only spaces is not empty and passes. The common message is always appended but is shown only
     * in that dialog. Only when a name is present does validateInput run, and only a true result
     * submits.
     */
    private void validateAndSubmit() {
        boolean flag = false;
        String messages = "";
        if (nameEdit.getText().toString().equals("")) {
            flag = true;
            messages = messages + context.getResources().getString(R.string.add_group_null_name);
        }
        messages = messages + context.getResources().getString(R.string.add_group_null_message);

        if (flag) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        dialog.dismiss();
                    }
                }
            };
            AlertDialogs.showCloseDialog(context, messages, listener);
        } else if (validateInput()) {
            submitGroup();
        }
    }

    /**
     * Fetches the edited group again by its guid. On success it raises the EDIT event, then the
     * group is passed to the isFavorite call, and the posts list opens. If the fetch fails, it navigates
     * using the edit response instead and finishes.
     */
    private void onGroupEdited(final BaseResponse<GroupCreateResponse> response) {
        // Shows the edit result's message before the fetch starts.
        AppUtils.showLongToast(context, response.getResult().getMessage()).show();

        // The fetch uses the group guid from the edit response, not groupId.
        new GroupRequest(response.getResult().getGroupGuid()).runWithResourceAndCallback(context,
                R.string.get_group_after_edit, new FutureCallback<Group3>() {

                    @Override
                    public void onCompleted(Exception exception, Group3 group) {
                        if (exception == null && group != null) {
                            EditGroupActivity.this.group = group;
                            EventBus.getDefault().post(new ActionOptionsHolder(EditGroupActivity.this.group, EventType.EDIT));
                            KowsarnetServiceApi.getInstance().isFavorite(EditGroupActivity.this.group);
                            closeAndOpenGroup();
                        } else {
                            NavigationUtils.showEditedGroup(context, (GroupCreateResponse) response.getResult());
                            EditGroupActivity.this.finish();
                        }
                    }
                });
    }

    /**
     * Entries are matched by title, so only an entry whose title already equals the event group's
     * title is updated. Its post count is copied, and the views are rebuilt.
     */
    private void updateInternalCategory(Group group) {
        for (int i = 0; i < internalCategories.size(); i++) {
            if (internalCategories.get(i).getTitle().equals(group.getTitle())) {
                internalCategories.get(i).setTitle(group.getTitle());
                internalCategories.get(i).setPostCount(group.getPostCount());
            }
        }
        refreshInternalCategories();
    }

    /**
     * Redraws the category chips from the shared list, keeping only selected items. Example: a
     * selected item with status color "#FF0000" gets that parsed color and white text; one with an
     * empty or null color gets edit_group_item_back_color and the primary text color.
     */
    private void refreshCategories() {
        categoryViews.clear();
        categoryLayout.removeAllViews();
        for (int j = 0; j < categories.size(); j++) {
            if (categories.get(j).isSelected()) {
                addCategoryView(categories.get(j), categories.get(j).getStatusColor() != null && !categories
                        .get(j).getStatusColor().equals("") ? Color.parseColor(categories.get(j)
                        .getStatusColor()) : context.getResources().getColor(
                        R.color.edit_group_item_back_color));
            }
        }
    }

    /**
     * Stores the value that submitGroup sends and keeps exactly one of the two radios checked.
     */
    private void setContentAccess(PostingRestriction postingRestriction) {
        contentAccess = postingRestriction;

        if (postingRestriction.equals(PostingRestriction.Unrestricted)) {
            unrestrictedRadio.setChecked(true);
            membersOnlyRadio.setChecked(false);
        } else {
            membersOnlyRadio.setChecked(true);
            unrestrictedRadio.setChecked(false);
        }
    }

    /**
     * Clears and rebuilds the nazer chips from nazerUsers. Because addNazerView adds through post,
     * the layout holds the new chips only after the queued runnables run.
     */
    private void refreshNazers() {
        nazerViews.clear();
        nazerLayout.removeAllViews();
        for (int j = 0; j < nazerUsers.size(); j++) {
            addNazerView(nazerUsers.get(j), R.color.edit_group_item_back_color);
        }
    }

    /**
     * Turns a finished gallery pick into an upload file. With RESULT_OK, the source is the
     * picker's own file when data is null, or otherwise the path resolved from the returned URI. A
     * file outside a folder named app_name_en, or without the k_pic_ prefix, is first copied into
     * the picker's file. Image types are then compressed, added to imageFiles and previewed, and
     * the method returns true. Cancel deletes the picker's file. Non-image picks, other result
     * codes and any exception return false.
     */
    public boolean handlePhotoResult(int resultCode, Intent data) {
        try {
            // photoFile is null until a picture tap starts the gallery; without it the method
            // returns false.
            if (photoFile != null) {
                File file = photoFile.getCurrentFile();
                if (resultCode == Activity.RESULT_OK) {
                    File imageFile = null;
                    if (data == null)
                        imageFile = file;
                    else
                        imageFile = new File(FileUtils.getPath(context, data.getData()));

                    // The parent folder name and the file name decide whether the file is already
                    // one the app stores, in which case the copy is skipped.
                    String name = imageFile.getParentFile().getName();
                    String img_name = imageFile.getName();
                    Uri uri;
                    if (data == null)
                        uri = Uri.fromFile(file);
                    else
                        uri = data.getData();
                    // The MIME type is looked up from the URI and lowercased, so the prefix check
                    // below matches "image" whatever its case.
                    String contentType = FileUtils.getMimeType(KowsarnetApplication.getAppContext(), uri).toLowerCase();

                    // images not stored by the app are copied into the picker's file first
                    if (!name.equals(getResources().getString(R.string.app_name_en)) || !img_name.startsWith("k_pic_")) {
                        // When the copy fails, the original file is kept. An IOException thrown
                        // while closing reaches the outer catch, and the method returns false.
                        if (copyFile(imageFile, photoFile.getCurrentFile()))
                            imageFile = photoFile.getCurrentFile();
                    }

                    if (contentType.startsWith("image")) {
                        try {
                            // An OutOfMemoryError during decoding or encoding stops the pick with
                            // a toast that has 2048 formatted into its message. Any other
                            // exception keeps the uncompressed file.
                            imageFile = compressImage(imageFile, contentType);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            String err = String.format(
                                    context.getResources().getString(
                                            R.string.invalid_image_size_kb), String.valueOf(2048));
                            AppUtils.showLongToast(context, err).show();
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Added only after compression, so a pick stopped by OutOfMemoryError
                        // never reaches the list.
                        imageFiles.add(imageFile);
                        // The preview loads from the picked URI, not from the file that may have
                        // been compressed.
                        ImageLoader.loadImage(context, avatarImage, uri.toString(), -1);
                        return true;
                    }

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Decodes the image at full size, reads the EXIF orientation and returns a copy rotated by 90,
     * 180 or 270 degrees to match it. The first decode only fills options with the image bounds,
     * and those bounds set the width and height taken from the decoded bitmap.
     */
    public Bitmap readRotatedBitmap(String src) {

        //==read bounds to get resolution=================================
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        //==read archive=================================================
        Bitmap temp = BitmapFactory.decodeFile(src, new BitmapFactory.Options());
        //==read exif=====================================================
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(src);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the ExifInterface constructor fails, exif stays null, which is handled the same as a
        // missing orientation tag: orientation stays 1 and the angle 0.
        String exif_orientation_str = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = 1;
        if (exif_orientation_str != null) {
            // Integer.parseInt throws on a non-numeric tag value. The exception passes through
            // compressImage to handlePhotoResult's general catch, which keeps the uncompressed
            // file.
            orientation = Integer.parseInt(exif_orientation_str);
        }
        //==set rotate depending on exif==================================
        int angle = 0;
        // Only the three rotation values map to an angle; mirrored and other orientations fall
        // back to 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }
        //==rotate bitmap==================================================
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, (float) temp.getWidth(), (float) temp.getHeight());
        //m input bitmap, 0, 0 start, options.outWidth,options.outHeight- size
        return Bitmap.createBitmap(
                temp,
                0,
                0,
                options.outWidth,
                options.outHeight,
                matrix,
                true
        );
    }

    /**
     * Called by the UserListHolder EDIT event: replaces the shared list and redraws the chips.
     */
    public void setCategories(List<StatusItem> statusItems) {
        categories = statusItems;
        refreshCategories();
    }

    /**
     * Copies inFile's bytes into outFile through file channels, creating outFile if needed. It
     * returns false when opening or transferring throws, and true otherwise. An empty source has
     * size 0, transfers nothing and still returns true. Failures in createNewFile or close are
     * thrown to the caller rather than turned into false.
     */
    public boolean copyFile(File inFile, File outFile) throws IOException {
        if (!outFile.exists())
            outFile.createNewFile();
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            long fileSize = inChannel.size();
            // transferFrom is asked for the whole source size, written from position 0 of the
            // output.
            outChannel.transferFrom(inChannel, 0, fileSize);
        } catch (Exception ignored) {
            return false;
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 goes to handlePhotoResult, and its boolean result is not used here.
        // Every result still reaches the superclass.
        if (requestCode == 10) {
            try {
                this.handlePhotoResult(resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back opens the group's posts before the default back handling runs; by then
        // closeAndOpenGroup has already called finish.
        closeAndOpenGroup();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context must be set before initViews and loadGroup, whose listeners and callbacks read
        // it. The subscriber is registered only after the views exist.
        context = this;
        readGroupIdFromIntent();
        initViews();
        loadGroup();

        EventBus.getDefault().register(eventSubscriber);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate, so events stop reaching this instance's views
        // once it is destroyed.
        EventBus.getDefault().unregister(eventSubscriber);

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The analytics session start and stop are tied to onStart and onStop.
        Countly.sharedInstance().onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();

        super.onStop();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_group;
    }

}
