/*
 * Builds a profile edit form at run time from a FormConfig, adding a label, an input and a divider
 * for each field to one LinearLayout. Text fields become EditTexts, the fields named
 * province_title and city_title become linked spinners, and other dropdowns become generic
 * spinners whose picks are tracked in parallel lists. Choosing a province fetches that province's
 * cities with SearchTask and refills the city spinner. OK runs validateInputs, which toasts each
 * problem; if there are none, submitForm sends all values with UpdateProfileTask and dismisses on
 * a true result, and any dismissal turns AppSettings' initialize flag back on.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.koushikdutta.async.future.FutureCallback;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.SearchTask;
import ir.lanveto.kowsarnet.content.UpdateProfileTask;
import ir.lanveto.kowsarnet.service.domain.FormConfig;
import ir.lanveto.kowsarnet.service.domain.FormField2;
import ir.lanveto.kowsarnet.service.domain.IdTitleItem;
import ir.lanveto.kowsarnet.service.domain.InputType;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.DividerView;
import ir.lanveto.kowsarnet.widget.EditTextEx;
import ir.lanveto.kowsarnet.widget.SpinnerArrayAdapter;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UpdateProfileDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener {

    private Context context;
    private FormConfig profileForm;
    private LinearLayout rootLayout;
    private LinearLayout.LayoutParams rowLayoutParams;

    /**
     * The six text-field lists are parallel: position n in each refers to the same EditText, its
     * form-field index, required flag, label, regex and data type.
     */
    private List<EditText> textInputs = new ArrayList<>();
    private List<Integer> textInputIndexes = new ArrayList<>();
    private List<Boolean> requiredTextInputs = new ArrayList<>();
    private List<String> textInputLabels = new ArrayList<>();
    private List<String> textValidationPatterns = new ArrayList<>();
    private List<String> textFieldKeys = new ArrayList<>();

    /**
     * Province titles and ids come from the province field's options; position i in both lists
     * matches position i in the province spinner.
     */
    private List<String> provinceNames = new ArrayList<>();
    private List<String> provinceValues = new ArrayList<>();
    /**
     * cityNames and cityValues hold cities fetched by loadCities and start empty; cityTitles and
     * cityCodes hold the options that came with the form and feed the city spinner until a fetch
     * replaces its adapter.
     */
    private List<String> cityNames = new ArrayList<>();
    private List<String> cityValues = new ArrayList<>();
    private List<String> cityTitles = new ArrayList<>();
    private List<String> cityCodes = new ArrayList<>();
    /**
     * Province and city are handled apart from the generic dropdowns. They are sent under
     * provinceKey and cityKey, which are set from the spinner listeners; cityKey is also set
     * when the form is built.
     */
    private String cityTitle;
    private String provinceTitle;
    private String provinceKey;
    private String cityKey;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    /**
     * Codes sent for province and city; validateInputs rejects either one when it is null or
     * empty.
     */
    private String selectedProvinceCode;
    private String selectedCityCode;
    /**
     * City code matched from the form's initial value, kept so that the city spinner can reselect
     * it after loadCities refills it.
     */
    private String pendingCityCode;
    /**
     * Generic dropdown spinners; the same position in the next four lists holds each spinner's
     * form index, initial value (matched against option titles), field name and label.
     */
    private List<Spinner> dropdowns = new ArrayList<>();
    private List<Integer> dropdownIndexes = new ArrayList<>();
    private List<String> dropdownValues = new ArrayList<>();
    private List<String> dropdownKeys = new ArrayList<>();
    private List<String> dropdownTitles = new ArrayList<>();
    /**
     * Current pick for each generic dropdown. Each selection removes the entry with the same key
     * and appends a new one, so the order follows the latest change, not the form order.
     */
    private List<String> selectedDropdownValues = new ArrayList<>();
    private List<String> selectedDropdownKeys = new ArrayList<>();
    private List<String> selectedDropdownTitles = new ArrayList<>();

    public UpdateProfileDialog(Context context, FormConfig profileForm) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        this.context = context;
        this.profileForm = profileForm;
        setupForm();
    }

    /**
     * Checks every rule and shows a toast for each failure instead of stopping at the first one,
     * then submits only if all checks passed.
     */
    private void validateInputs() {
        boolean validationPassed = true;
        for (int i = 0; i < textInputs.size(); i++) {
            if (requiredTextInputs.get(i)) {


                // The message names the field label, and also includes the hint when the EditText
                // has a non-empty one.
                String errorMessage = textInputs.get(i).getHint() == null || textInputs.get(i).getHint().equals("") ?
                        String.format(context.getResources().getString(R.string.message_enter_valid_filed), textInputLabels.get(i))
                        : String.format(context.getResources().getString(R.string.message_enter_valid_with_hint_filed), textInputLabels.get(i), textInputs.get(i).getHint());
                // Without a regex, a required text field needs at least one character: "^.{1,}"
                // accepts "a" and rejects "". The pattern is compiled again on each check.
                if (!NavigationUtils.validatePattern(context, errorMessage,
                        textInputs.get(i).getText().toString(), textValidationPatterns.get(i) == null || textValidationPatterns.get(i).equals("") ? Pattern.compile("^.{1,}") : Pattern.compile(textValidationPatterns.get(i)))) {
                    validationPassed = false;
                }
            }
        }
        // Province and city are always checked, whether or not the form marks them as required.
        if (selectedProvinceCode == null || selectedProvinceCode.equals("")) {
            AppUtils.showLongToast(context, String.format(context.getResources().getString(R.string.message_select_valid_filed), provinceTitle)).show();
            validationPassed = false;
        }
        if (selectedCityCode == null || selectedCityCode.equals("")) {
            AppUtils.showLongToast(context, String.format(context.getResources().getString(R.string.message_select_valid_filed), cityTitle)).show();
            validationPassed = false;
        }
        // Only dropdowns that have an entry in selectedDropdownValues are checked; an entry with a
        // null or empty id gets a toast naming its label.
        if (selectedDropdownValues.size() > 0) {
            for (int i = 0; i < selectedDropdownValues.size(); i++) {
                if (selectedDropdownValues.get(i) == null || selectedDropdownValues.get(i).equals("")) {
                    AppUtils.showLongToast(context, String.format(context.getResources().getString(R.string.message_select_valid_filed), selectedDropdownTitles.get(i))).show();
                    validationPassed = false;
                }
            }
        }
        if (validationPassed) {
            submitForm();
        }
    }

    private void setupForm() {
        setContentView(R.layout.update_profile_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        // Whether OK, Cancel or a successful submit closes the dialog, this listener sets
        // AppSettings' initialize flag back to true.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppSettings.getInstance().setCanHandleInitialize(true);
            }
        });
        setButton(Dialog.BUTTON_POSITIVE, getContext().getString(R.string.ok), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        setButton(Dialog.BUTTON_NEGATIVE, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        this.rootLayout = findViewById(R.id.lnRoot);
        // One shared params object (full width, wrapped height) is used for every label and text
        // input.
        this.rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // A null or empty form leaves only the buttons. Otherwise fields are handled in form
        // order, so labels and inputs appear in that order.
        if (profileForm != null && profileForm.getFormFields() != null
                && profileForm.getFormFields().size() > 0) {
            for (int i = 0; i < profileForm.getFormFields().size(); i++) {
                // The type is compared as a string with the InputType enum names; a field of any
                // other type adds nothing to the layout.
                if (profileForm.getFormFields().get(i).getType().equals(InputType.Text.toString())) {
                    final EditText input = new EditTextEx(getContext());
                    input.setLayoutParams(rowLayoutParams);
                    input.setTextColor(getContext().getResources().getColor(R.color.primary_text_color_light));
                    input.setTypeface(AppUtils.getDefaultTypeface());
                    // The view id is the field's form index, so the ids run 0, 1, 2 and so on.
                    input.setId(i);
                    // The field is prefilled only when the form has a non-empty value; the
                    // placeholder becomes the hint, which validateInputs also uses in its error
                    // text.
                    if (profileForm.getFormFields().get(i).getValue() != null && !profileForm.getFormFields().get(i).getValue().equals(""))
                        input.setText(profileForm.getFormFields().get(i).getValue());
                    input.setHint(profileForm.getFormFields().get(i).getPlaceholder());
                    input.clearFocus();
                    // The postal code, mobile and phone data types get a numeric keyboard;
                    // getDataType must not be null here.
                    if (profileForm.getFormFields().get(i).getDataType().equals("postal_code") || profileForm.getFormFields().get(i).getDataType().equals("mobile")
                            || profileForm.getFormFields().get(i).getDataType().equals("phone")
                    ) {
                        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                    }
                    textInputs.add(input);
                    // The form index is kept so that submitForm can look up the field's name for
                    // its value.
                    textInputIndexes.add(i);
                    textValidationPatterns.add(profileForm.getFormFields().get(i).getRegex());
                    textFieldKeys.add(profileForm.getFormFields().get(i).getDataType());
                    textInputLabels.add(profileForm.getFormFields().get(i).getLabel());
                    requiredTextInputs.add(profileForm.getFormFields().get(i).isRequired());
                    addLabel(profileForm.getFormFields().get(i).getLabel(), profileForm.getFormFields().get(i).isRequired());
                    rootLayout.addView(input);
                    addDivider();
                } else if (profileForm.getFormFields().get(i).getType().equals(InputType.Dropdown.toString())) {
                    // Province and city are recognised by field name, not by type.
                    if (profileForm.getFormFields().get(i).getName().equals("province_title")) {
                        // The form index is copied to a final local so the selection listener can
                        // read this field later.
                        final int lastIndex = i;
                        provinceTitle = profileForm.getFormFields().get(i).getLabel();
                        List<FormField2.FieldOption> dropdownOptions = profileForm.getFormFields().get(i).getFieldValues();
                        if (dropdownOptions.size() > 0) {
                            for (int j = 0; j < dropdownOptions.size(); j++) {
                                provinceNames.add(dropdownOptions.get(j).getTitle());
                                provinceValues.add(dropdownOptions.get(j).getId());
                            }
                        }
                        provinceSpinner = new Spinner(context);
                        SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(getContext(), R.layout.sppiner_item, provinceNames);
                        provinceSpinner.setAdapter(spinnerArrayAdapter);
                        // Each selection stores the province id, sets provinceKey to this field's
                        // name, starts a city fetch for that province and moves focus to this
                        // spinner.
                        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                selectedProvinceCode = provinceValues.get(i);
                                provinceKey = profileForm.getFormFields().get(lastIndex).getName();
                                loadCities(provinceNames.get(i), i);
                                focusSpinner(provinceSpinner);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        // The form's value is a province title. The matching title's id becomes
                        // the selected code, and the spinner moves to that id's position. For
                        // example, value "B" with titles [A, B] selects the id at 1 and position 1
                        // when the ids are unique.
                        if (provinceNames.size() > 0) {
                            for (int j = 0; j < provinceNames.size(); j++) {
                                if (provinceNames.get(j).equals(profileForm.getFormFields().get(i).getValue())) {
                                    selectedProvinceCode = provinceValues.get(j);
                                    for (int k = 0; k < provinceValues.size(); k++) {
                                        if (provinceValues.get(k).equals(selectedProvinceCode)) {
                                            provinceSpinner.setSelection(k);
                                        }
                                    }
                                }
                            }
                        }
                        addLabel(profileForm.getFormFields().get(i).getLabel(),
                                profileForm.getFormFields().get(i).isRequired());
                        rootLayout.addView(provinceSpinner);
                        addDivider();
                    } else if (profileForm.getFormFields().get(i).getName().equals("city_title")) {
                        final int lastIndex = i;
                        cityTitle = profileForm.getFormFields().get(i).getLabel();
                        cityKey = profileForm.getFormFields().get(i).getName();
                        List<FormField2.FieldOption> cityOptions = profileForm.getFormFields().get(i).getFieldValues();
                        if (cityOptions.size() > 0) {
                            for (int j = 0; j < cityOptions.size(); j++) {
                                cityTitles.add(cityOptions.get(j).getTitle());
                                cityCodes.add(cityOptions.get(j).getId());
                            }
                        }
                        citySpinner = new Spinner(context);
                        SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(getContext(), R.layout.sppiner_item, cityTitles);
                        citySpinner.setAdapter(spinnerArrayAdapter);
                        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Until loadCities has filled cityValues, picks in this spinner
                                // leave the code unchanged, and the initial code comes from the
                                // form's own options.
                                if (cityValues.size() > 0) {
                                    selectedCityCode = cityValues.get(i);
                                    cityKey = profileForm.getFormFields().get(lastIndex).getName();
                                }
                                focusSpinner(citySpinner);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        // As with the province, the initial value is matched against titles; the
                        // code is also saved in pendingCityCode so it can be reselected after a
                        // fetch.
                        if (cityTitles.size() > 0) {
                            for (int j = 0; j < cityTitles.size(); j++) {
                                if (cityTitles.get(j).equals(profileForm.getFormFields().get(i).getValue())) {
                                    selectedCityCode = cityCodes.get(j);
                                    pendingCityCode = selectedCityCode;
                                    for (int k = 0; k < cityCodes.size(); k++) {
                                        if (cityCodes.get(k).equals(selectedCityCode)) {
                                            citySpinner.setSelection(k);
                                        }
                                    }
                                }
                            }
                        }
                        addLabel(profileForm.getFormFields().get(i).getLabel(),
                                profileForm.getFormFields().get(i).isRequired());
                        rootLayout.addView(citySpinner);
                        addDivider();
                    } else {
                        // For a generic dropdown, its options and settings are stored now; its
                        // listener and initial pick are set in the second pass after all fields
                        // are built.
                        List<FormField2.FieldOption> fieldOptions = profileForm.getFormFields().get(i).getFieldValues();
                        List<String> fieldNames = new ArrayList<>();
                        List<String> fieldValues = new ArrayList<>();
                        if (fieldOptions.size() > 0) {
                            for (int j = 0; j < fieldOptions.size(); j++) {
                                fieldNames.add(fieldOptions.get(j).getTitle());
                                fieldValues.add(fieldOptions.get(j).getId());
                            }
                        }
                        Spinner fieldSpinner = new Spinner(context);
                        // The tag holds the form field's name.
                        fieldSpinner.setTag(profileForm.getFormFields().get(i).getName());
                        dropdowns.add(fieldSpinner);
                        dropdownIndexes.add(i);
                        dropdownValues.add(profileForm.getFormFields().get(i).getValue());
                        dropdownKeys.add(profileForm.getFormFields().get(i).getName());
                        dropdownTitles.add(profileForm.getFormFields().get(i).getLabel());
                        SpinnerArrayAdapter spinnerArrayAdapter1 = new SpinnerArrayAdapter(getContext(), R.layout.sppiner_item, fieldNames);
                        fieldSpinner.setAdapter(spinnerArrayAdapter1);
                        addLabel(profileForm.getFormFields().get(i).getLabel(),
                                profileForm.getFormFields().get(i).isRequired());
                        rootLayout.addView(fieldSpinner);
                        addDivider();
                    }
                }
            }
            // Second pass over the generic dropdowns, rebuilding each one's option ids from its
            // form field before attaching its listener.
            if (dropdowns.size() > 0) {
                for (int i = 0; i < dropdowns.size(); i++) {
                    List<FormField2.FieldOption> fieldOptions = profileForm.getFormFields().get(dropdownIndexes.get(i)).getFieldValues();
                    List<String> fieldNames = new ArrayList<>();
                    List<String> fieldValues = new ArrayList<>();
                    List<String> fieldKeys = new ArrayList<>();
                    List<String> fieldTitles = new ArrayList<>();
                    if (fieldOptions.size() > 0) {
                        for (int j = 0; j < fieldOptions.size(); j++) {
                            fieldNames.add(fieldOptions.get(j).getTitle());
                            fieldValues.add(fieldOptions.get(j).getId());
                            // fieldKeys and fieldTitles repeat this field's name and label once
                            // per option, so index j in any of these lists lines up with option j.
                            fieldKeys.add(profileForm.getFormFields().get(dropdownIndexes.get(i)).getName());
                            fieldTitles.add(profileForm.getFormFields().get(dropdownIndexes.get(i)).getLabel());
                        }
                    }
                    // This captures the dropdown's position in dropdowns, not its form index; the
                    // listener reaches the form field through dropdownIndexes.
                    final int lastIndex = i;
                    dropdowns.get(i).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            focusSpinner(dropdowns.get(lastIndex));
                            String fieldValue = fieldValues.get(i);
                            String fieldKey = profileForm.getFormFields().get(dropdownIndexes.get(lastIndex)).getName();
                            String fieldTitle = profileForm.getFormFields().get(dropdownIndexes.get(lastIndex)).getLabel();
                            // Any earlier entry for this field name is dropped and the new pick is
                            // appended, so the lists keep at most one pick per name.
                            if (selectedDropdownKeys.size() > 0) {
                                for (int k = 0; k < selectedDropdownKeys.size(); k++) {
                                    if (selectedDropdownKeys.get(k).equals(fieldKey)) {
                                        selectedDropdownValues.remove(k);
                                        selectedDropdownKeys.remove(k);
                                        selectedDropdownTitles.remove(k);
                                    }
                                }
                            }
                            selectedDropdownValues.add(fieldValue);
                            selectedDropdownKeys.add(fieldKey);
                            selectedDropdownTitles.add(fieldTitle);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                    // The initial value is matched against option titles. A matching id is added
                    // to the picks unless that id is already among them, and the spinner moves to
                    // its position.
                    if (fieldNames.size() > 0) {
                        for (int j = 0; j < fieldNames.size(); j++) {
                            if (fieldNames.get(j).equals(dropdownValues.get(i))) {
                                String selectedValue = fieldValues.get(j);
                                if (!selectedDropdownValues.contains(selectedValue)) {
                                    selectedDropdownValues.add(selectedValue);
                                    selectedDropdownKeys.add(fieldKeys.get(j));
                                    selectedDropdownTitles.add(fieldTitles.get(j));
                                }
                                for (int k = 0; k < fieldValues.size(); k++) {
                                    if (fieldValues.get(k).equals(selectedValue)) {
                                        dropdowns.get(i).setSelection(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds two maps with the same keys, plain strings in formData and one-element lists in
     * parameters, and passes both to UpdateProfileTask.
     */
    private void submitForm() {
        Map<String, String> formData = new HashMap<>();
        Map<String, List<String>> parameters = new HashMap<>();
        for (int i = 0; i < textInputs.size(); i++) {
            // Text values are stored under the form field's name, not its data type.
            formData.put(profileForm.getFormFields().get(textInputIndexes.get(i)).getName(), textInputs.get(i).getText().toString());
            parameters.put(profileForm.getFormFields().get(textInputIndexes.get(i)).getName(), Collections.singletonList(textInputs.get(i).getText().toString()));
        }
        // City and province go under cityKey and provinceKey. Generic picks are added afterwards,
        // so a pick with the same key would overwrite them.
        formData.put(cityKey, selectedCityCode);
        parameters.put(cityKey, Collections.singletonList(selectedCityCode));
        formData.put(provinceKey, selectedProvinceCode);
        parameters.put(provinceKey, Collections.singletonList(selectedProvinceCode));
        if (selectedDropdownValues.size() > 0) {
            for (int i = 0; i < selectedDropdownValues.size(); i++) {
                formData.put(selectedDropdownKeys.get(i), selectedDropdownValues.get(i));
                parameters.put(selectedDropdownKeys.get(i), Collections.singletonList(selectedDropdownValues.get(i)));
            }
        }
        new UpdateProfileTask(formData, parameters)
                .runWithResourceAndCallback(getContext(), R.string.sending, new FutureCallback<Boolean>() {
                    @Override
                    public void onCompleted(Exception e, Boolean result) {
                        // The dialog closes only on a true result; an error, null or false leaves
                        // it open so the user can try again.
                        if (result != null && result)
                            dismiss();
                    }
                });

    }

    /**
     * Focus is cleared from every text input first so that the spinner can take it.
     */
    private void focusSpinner(Spinner spinner) {
        for (int i = 0; i < textInputs.size(); i++) {
            textInputs.get(i).clearFocus();
        }
        spinner.setFocusable(true);
        spinner.requestFocus();
    }

    /**
     * Looks up the province id at pos and skips the fetch when that id is null or empty.
     */
    private void loadCities(String provinceTitle, int pos) {
        final String provinceCode = provinceValues.get(pos);
        if (provinceCode == null || provinceCode.equals("")) return;
        SearchTask searchTask = new SearchTask(provinceCode);
        searchTask.runWithResourceAndCallback(context, R.string.get_user_city_loading, new FutureCallback<ListResponse<IdTitleItem>>() {
            @Override
            public void onCompleted(Exception e, ListResponse<IdTitleItem> result) {
                // An exception, a failed response or an empty list leaves the current city lists
                // and adapter as they were.
                if (e != null || result == null || !result.isSuccess() ||
                        result.getResult() == null || result.getResult().size() <= 0) return;
                // On success both city lists are replaced by the fetched cities, and the city
                // spinner gets a fresh adapter over them.
                cityNames.clear();
                cityValues.clear();
                for (int i = 0; i < result.getResult().size(); i++) {
                    cityNames.add(result.getResult().get(i).getTitle());
                    cityValues.add(result.getResult().get(i).getId());
                    SpinnerArrayAdapter spinnerArrayAdapter = new SpinnerArrayAdapter(getContext(), R.layout.sppiner_item, cityNames);
                    citySpinner.setAdapter(spinnerArrayAdapter);
                }
                // The form's initial city is reselected if its code is in the new list; otherwise
                // no selection is made here.
                for (int i = 0; i < cityValues.size(); i++) {
                    if (cityValues.get(i).equals(pendingCityCode))
                        citySpinner.setSelection(i);
                }
            }
        });

    }

    private void addDivider() {
        DividerView divider = new DividerView(context);
        rootLayout.addView(divider);
    }

    /**
     * Adds a label row with the title right-aligned and colored like the inputs, placed above the
     * input that follows it.
     */
    private void addLabel(String title, boolean isRequired) {
        TextViewEx label = new TextViewEx(context);
        label.setTypeface(AppUtils.getDefaultTypeface());
        // Required fields get a red asterisk after the title
        if (isRequired)
            label.setText(Html.fromHtml(title + "<font color= #ff0000>*</font>"));
        else label.setText(title);
        label.setLayoutParams(rowLayoutParams);
        label.setTextColor(context.getResources().getColor(R.color.primary_text_color_light));
        label.setGravity(Gravity.CENTER | Gravity.RIGHT);
        rootLayout.addView(label);
    }

    /**
     * OK does not close the dialog by itself: validateInputs decides, and a submit dismisses it
     * only after UpdateProfileTask reports true.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case Dialog.BUTTON_NEGATIVE:
                dismiss();
                break;
            case Dialog.BUTTON_POSITIVE:
                validateInputs();
                break;
        }
    }
}
