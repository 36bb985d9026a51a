/*
 * Supplies user suggestions for an auto-complete field by searching the server as the user types.
 * The Filter runs the search and hands the user list to publishResults, which swaps it into items
 * and notifies the view. getCount, getItem and the row views read from items rather than from the
 * ArrayAdapter's own storage. Each row shows the user's name and a small avatar whose placeholder
 * and border colour depend on gender and friend status. setContextId sets the id passed with every
 * search.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.ImageLoader;

import app.api.KowsarnetServiceApi;

import java.util.Collections;
import java.util.List;

public class UserSuggestionAdapter extends ArrayAdapter<User> {
    /**
     * Null until the first filtering result arrives; getCount treats null as empty.
     */
    List<User> items;
    /**
     * Sent with every search; it stays 0 until setContextId is called.
     */
    long contextId;
    Filter suggestionFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((User) resultValue).getName2();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // The empty default is kept when the constraint is empty, when the response is
            // unsuccessful, or when the call throws.
            filterResults.values = Collections.emptyList();
            filterResults.count = 0;
            if (constraint != null && constraint.length() != 0) {
                String filter = constraint.toString().toLowerCase();
                try {
                    // A blocking network call made with the lower-cased text. Filter runs
                    // performFiltering on a worker thread, so the call does not block the UI.
                    ListResponse<User> response = KowsarnetServiceApi.getInstance().searchUsers(filter, 30, contextId);
                    if (response.isSuccess()) {
                        List<User> list = response.getItems2();
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                } catch (Exception e) {
                    // ignore
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. With no results the view is told the data is invalid instead
            // of changed.
            items = (List<User>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };

    public UserSuggestionAdapter(Context context) {
        super(context, R.layout.spinner_simple_dropdown_item);
    }

    @Override
    public User getItem(int position) {
        return items.get(position);
    }

    public void setContextId(long contextId) {
        this.contextId = contextId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Reuses the ItemViewHolder stored as a recycled row's tag. A new row and holder are inflated
     * only when no view is given, and both paths rebind the current user.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.spinner_mention_dropdown_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(convertView);
            holder.bindItem(getItem(position));
            convertView.setTag(holder);
        } else {
            ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
            holder.bindItem(getItem(position));
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return suggestionFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Collapsed and dropdown rows share the same layout and binding.
        return getDropDownView(position, convertView, parent);
    }

    private class ItemViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;

        public ItemViewHolder(View rootView) {
            avatarView = (CircleImageView) rootView.findViewById(R.id.avatar);
            nameView = (TextView) rootView.findViewById(R.id.user_name);
        }

        public void bindItem(User user) {
            nameView.setText(user.getName2());

            // gender value 1 gets the male avatar placeholder
            if (user.getGender() !=null && user.getGender().getId() == 1){
                ImageLoader.loadImage(getContext(), avatarView, user.getAvatarUrl(ImageSize.Tiny), R.drawable.ic_men_avatar);
            }
            else {
                ImageLoader.loadImage(getContext(), avatarView, user.getAvatarUrl(ImageSize.Tiny), R.drawable.ic_people_avatar);
            }

            // Friends get a different border colour from other users.
            avatarView.setBorderColor(
                    getContext().getResources().getColor(
                            user.isFriend() ? R.color.avatar_friend_border_color_light : R.color.avatar_border_color_light));
        }
    }
}
