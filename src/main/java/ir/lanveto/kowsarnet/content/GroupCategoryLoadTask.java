/*
 * Builds the group category list from two string-array resources, pairing each id with the title
 * at the same index. It stores the list in CacheManager under the key "GroupCategories" and
 * reports whether that worked.
 */
package ir.lanveto.kowsarnet.content;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.CacheManager;

public class GroupCategoryLoadTask extends DialogTask<Boolean> {
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            List<String> ids = new ArrayList<>();
            Collections.addAll(ids, KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_group_type_id));

            List<String> titles = new ArrayList<>();
            Collections.addAll(titles, KowsarnetApplication.currentActivity.getResources().getStringArray(R.array.array_group_type_title));
            List<Group> labels = new ArrayList<>();

            // The loop runs over ids. If titles is shorter it throws, the catch returns FALSE and
            // nothing is cached; extra titles are ignored.
            for (int i = 0; i < ids.size(); i++) {
                labels.add(new Group(ids.get(i), titles.get(i)));
            }
            CacheManager.getInstance().put("GroupCategories", labels);
            return Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
}
