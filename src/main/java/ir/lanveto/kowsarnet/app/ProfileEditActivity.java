/*
 * Loads the signed-in user's profile, builds one labelled input per editable field under a title
 * for each category, and saves all of them in one request. The load callback hands its work to the
 * UI thread with runOnUiThread before it touches views. bindProfile fills fieldInputs, which the
 * Done button's listener later reads in shown order to build the name-to-text map for
 * SaveProfileTask. The button stays disabled until a profile is bound. On success the task posts
 * an EDIT event and finishes the activity.
 */
package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.DialogTask;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemHolder;
import ir.lanveto.kowsarnet.service.domain.ApiResponse;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.CategoryField;
import ir.lanveto.kowsarnet.service.domain.FieldCategory;
import ir.lanveto.kowsarnet.service.domain.FieldType;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.widget.EditTextEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Edits the signed-in user's profile fields. The profile is read again from the server, each of
 * its field categories becomes a titled group of inputs, and Done saves every field by name
 * (user/saveProfile). After saving, an ItemHolder EDIT event makes the drawer header and an open
 * profile screen read the profile again.
 */
public class ProfileEditActivity extends BaseDrawerActivity {

    private LinearLayout fieldsLayout;
    private ProgressBar loadingBar;
    private View saveButton;
    /**
     * Kept from the last successful load, so the save event can carry it.
     */
    private UserProfile2 profile;
    /**
     * The inputs by field name, in the order they are shown.
     */
    private Map<String, EditText> fieldInputs = new LinkedHashMap<>();

    private FutureCallback<BaseResponse<UserProfile2>> profileCallback = new FutureCallback<BaseResponse<UserProfile2>>() {
        @Override
        public void onCompleted(final Exception e, final BaseResponse<UserProfile2> response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                    // An exception, a missing response, a failed response or a null result all
                    // count as failure; the fields stay empty and Done stays disabled.
                    if (e == null && response != null && response.isSuccess() && response.getResult() != null) {
                        bindProfile(response.getResult());
                    } else {
                        // The error text comes from the exception if there is one, else from the
                        // server's message; if neither gives any text, the generic connection
                        // failure string is shown.
                        String message = e != null ? ErrorType.fromException(e).getMessage()
                                : response != null ? response.getMessage() : null;
                        AppUtils.showLongToast(ProfileEditActivity.this,
                                StringUtils.isEmpty(message) ? getString(R.string.connection_fail) : message).show();
                    }
                }
            });
        }
    };

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Map<String, String> fields = new LinkedHashMap<>();
            for (Map.Entry<String, EditText> input : fieldInputs.entrySet()) {
                // Every input is sent, changed or not, with surrounding spaces trimmed; a field
                // shown as "a, b" goes back as that one string.
                fields.put(input.getKey(), input.getValue().getText().toString().trim());
            }
            new SaveProfileTask(fields).runWithResource(ProfileEditActivity.this, R.string.sending);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        setTitle(R.string.menu_edit_profile);

        fieldsLayout = (LinearLayout) findViewById(R.id.fields_layout);
        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);
        saveButton = findViewById(R.id.save_profile);
        saveButton.setOnClickListener(saveClickListener);
        // Disabled until bindProfile runs, so Done cannot send an empty field map while the
        // profile is loading or after it failed to load.
        saveButton.setEnabled(false);

        loadingBar.setVisibility(View.VISIBLE);
        // The own profile is asked by user name, as the drawer header does.
        KowsarnetServiceApi.getInstance().setItemFlag(AppSettings.getInstance().getPersonInfo(), true, profileCallback);
    }

    private void bindProfile(UserProfile2 profile) {
        this.profile = profile;
        // Clearing both the layout and the map keeps them in step, so binding again leaves no
        // stale inputs that would still be saved.
        fieldsLayout.removeAllViews();
        fieldInputs.clear();
        if (profile.getProfileCategories() != null) {
            for (FieldCategory category : profile.getProfileCategories()) {
                TextViewEx categoryTitle = new TextViewEx(this);
                categoryTitle.setText(category.getName());
                categoryTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                categoryTitle.setPadding(0, getResources().getDimensionPixelSize(R.dimen.item_padding_large), 0, 0);
                // The title is added even for a category with no fields, which then shows as a
                // heading alone.
                fieldsLayout.addView(categoryTitle);
                if (category.getFields() == null) {
                    continue;
                }
                for (CategoryField field : category.getFields()) {
                    if (field.isHeader()) {
                        // Header fields get no input, so they are not part of the saved map.
                        continue;
                    }
                    addFieldInput(field);
                }
            }
        }
        // Enabled even when the profile has no categories; Done then sends an empty map.
        saveButton.setEnabled(true);
    }

    /**
     * A label and an input holding the field's values, joined with commas.
     */
    private void addFieldInput(CategoryField field) {
        TextView label = new TextViewEx(this);
        label.setText(field.getLabel());
        label.setTextColor(getResources().getColor(R.color.secondary_text_color_light));
        fieldsLayout.addView(label);

        EditText input = new EditTextEx(this);
        input.setTypeface(AppUtils.getDefaultTypeface());
        input.setInputType(getInputType(field.getType()));
        if (field.getValue() != null) {
            // For example the values [a, b] show as "a, b"; a null value leaves the input empty.
            input.setText(TextUtils.join(", ", field.getValue()));
        }
        fieldsLayout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A later field with the same name replaces the earlier one here, so only the later
        // input's text is saved, although both are shown.
        fieldInputs.put(field.getName(), input);
    }

    private int getInputType(FieldType type) {
        // A missing type falls back to one-line plain text, as does any type not listed below.
        if (type == null) {
            return InputType.TYPE_CLASS_TEXT;
        }
        switch (type) {
            case LongText:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            case Email:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case URL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
            case MobileNumber:
            case PhoneNumber:
                // Both number types open the phone keypad.
                return InputType.TYPE_CLASS_PHONE;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    /**
     * Saves the fields and, on success, tells the other screens that the profile changed, then
     * closes this one. The server's message is shown either way.
     */
    private class SaveProfileTask extends DialogTask<Boolean> {
        private Map<String, String> fields;
        private String message;

        SaveProfileTask(Map<String, String> fields) {
            this.fields = fields;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any exception, including the one a null response would raise at isSuccess, becomes a
            // false result with ErrorType's message, so onPostExecute only reads result and
            // message.
            try {
                BaseResponse<ApiResponse> response = KowsarnetServiceApi.getInstance().updateSettings(fields);
                if (response.isSuccess()) {
                    // A success may still come without a result; message is then null and
                    // onPostExecute supplies the default text.
                    message = response.getResult() != null ? response.getResult().getMessage() : null;
                    return true;
                }
                message = response.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                message = ErrorType.fromException(e).getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // The saved-profile text replaces an empty server message only on success; a
                // failure with no message shows no toast.
                if (StringUtils.isEmpty(message)) {
                    message = getString(R.string.profile_saved);
                }
                // Carries the profile as it was loaded, not the typed values; the screens that
                // receive it read the profile again.
                EventBus.getDefault().post(new ItemHolder(profile, EventType.EDIT));
                finish();
            }
            if (!StringUtils.isEmpty(message)) {
                // The application context is used because this activity has already been finished
                // when the save succeeded.
                AppUtils.showLongToast(KowsarnetApplication.getAppContext(), message).show();
            }
        }
    }
}
