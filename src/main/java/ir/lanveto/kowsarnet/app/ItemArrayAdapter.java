/*
 * Turns a list of CategoryField objects into ItemView rows, creating an ItemView only when no
 * recycled view is passed in.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ir.lanveto.kowsarnet.service.domain.CategoryField;
import ir.lanveto.kowsarnet.widget.ItemView;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<CategoryField> {

    public ItemArrayAdapter(Context context, int resource, List<CategoryField> objects) {

        super(context, resource, objects);

    }


    /**
     * A recycled view is cast to ItemView because this adapter creates only ItemViews, so the
     * resource id given to the constructor is not used here. The item is stored as the tag so
     * listeners can read it from the row; a null item leaves the view unchanged.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = new ItemView(getContext());
        }

        CategoryField item = getItem(position);

        if (item != null) {
            ((ItemView) convertView).setData(item);
            convertView.setTag(item);
        }

        return convertView;
    }

}
