package ir.lanveto.kowsarnet.app;

import android.content.Context;

import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Post;

import java.util.List;

/**
 * Moves a group post to another of the group's internal categories (the post menu's "change
 * category"). DocumentTypesDialog3 holds the whole dialog: one choice per category, and Select
 * sends the choice through UpdatePostCategoryTask.
 */
public class PostCategoryDialog extends DocumentTypesDialog3 {

    public PostCategoryDialog(Context context, int theme) {
        super(context, theme);
    }

    public PostCategoryDialog bind(Post post, List<Group> categories) {
        bindDocumentTypes(post, categories);
        return this;
    }
}
