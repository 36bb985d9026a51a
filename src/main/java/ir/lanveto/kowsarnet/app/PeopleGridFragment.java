/*
 * Shows a person's profile fields as a grid, grouped under category header rows. loadPeople
 * flattens the profile's categories into one list of CategoryField items, with headers and fields
 * mixed. It binds that list to the grid in the inflated form layout through ItemArrayAdapter.
 * onCreateView reruns loadPeople when a person is already stored, so data given before the view
 * exists is shown once the view is created.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.CategoryField;
import ir.lanveto.kowsarnet.service.domain.FieldCategory;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.util.NumberCheck;
import ir.lanveto.kowsarnet.widget.WrappedContentGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import androidx.core.view.ViewCompat;

public class PeopleGridFragment extends ScrollableBaseFragment {
    private UserProfile2 person;
    private LinearLayout formLayout;
    private Context activityContext;
    /**
     * Flat row list shared with the adapter: header entries followed by their category's fields.
     */
    private List<CategoryField> people = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formLayout = (LinearLayout) inflater.inflate(R.layout.form_layout, container, false);
        activityContext = getActivity();

        if (person != null) {
            loadPeople(person);
        }

        return formLayout;
    }

    /**
     * Stores the person first and clears the list, so repeated calls do not duplicate rows and
     * onCreateView can reload the same person. Any exception, such as a missing layout or
     * activity, is printed and leaves the grid as it was.
     */
    public void loadPeople(UserProfile2 person){
        try {
            this.person = person;
            people.clear();
            List<FieldCategory> fieldCategories = person.getProfileCategories();
            getActivity().getResources().getDimensionPixelSize(R.dimen.item_padding_large);

            // Each category adds a header row when it has a name, then those fields whose first
            // value is a non-zero integer. A field with an empty or missing value array is skipped.
            for (int i = 0; i < fieldCategories.size(); i++) {
                if (fieldCategories.get(i) != null && fieldCategories.get(i).getName() != null) {
                    // A header row is a CategoryField flagged as a header that carries only the
                    // category name.
                    CategoryField fieldCategory = new CategoryField();
                    fieldCategory.setHeader(true);
                    fieldCategory.setHeaderName(fieldCategories.get(i).getName());
                    people.add(fieldCategory);
                }

                // A null category adds nothing, and a category with no fields adds at most its
                // header.
                if (fieldCategories.get(i) != null && fieldCategories.get(i).getFields() != null && fieldCategories.get(i).getFields().size() > 0) {
                    for (int j = 0; j < fieldCategories.get(i).getFields().size(); j++) {
                        if (fieldCategories.get(i).getFields().get(j).getValue() == null || fieldCategories.get(i).getFields().get(j).getValue().length == 0) {
                            continue;
                        }
                        // Only the first element of the value array is tested; later values play
                        // no part in whether the field is shown.
                        List<String> hashedValues = new ArrayList<>(Arrays.asList(fieldCategories.get(i).getFields().get(j).getValue()));
                        if (NumberCheck.isNonZeroInteger(hashedValues.get(0))) {
                            people.add(fieldCategories.get(i).getFields().get(j));
                        }
                    }
                }
            }

            WrappedContentGridView peopleGridView = (WrappedContentGridView) formLayout.findViewById(R.id.people_grid_view);
            // A new adapter is built on each load over the same people list.
            ArrayAdapter<CategoryField> dataAdapter = new ItemArrayAdapter(activityContext, 0, people);
            peopleGridView.setAdapter(dataAdapter);
            dataAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // check if the form layout can scroll in the given direction
        return formLayout != null && ViewCompat.canScrollVertically(formLayout, direction);
    }
}
