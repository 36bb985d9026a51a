/*
 * Shows a summary header above search results: bind fills a message with the result count and
 * search time, and adds a group line only when a group is given. Both texts come from format
 * string resources, and the group, message and label fields keep the last values bound.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class HeaderSearchListView extends FrameLayout {

    private Group3 group;
    private String          message;
    private String          groupLabel;

    private TextViewEx messageView;
    private TextViewEx groupView;

    public HeaderSearchListView(Context context) {
        this(context, null);
    }

    public HeaderSearchListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderSearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.header_search_list_view, this);
        this.messageView = (TextViewEx) findViewById(R.id.txt_message);
        this.groupView = (TextViewEx) findViewById(R.id.txt_group);
    }

    public void bind(Group3 group, long searchCount, float searchTime) {
        this.group = group;
        // Both numbers are turned into strings first, so the resource format receives two string
        // arguments; for example 12 results found in 0.35 seconds arrive as "12" and "0.35".
        this.message = String.format(getContext().getResources().getString(R.string.header_search_list_view_txt_msg), String.valueOf(searchCount), String.valueOf(searchTime));
        this.messageView.setText(this.message);
        if (this.group != null) {
            this.groupLabel = String.format(getContext().getResources().getString(R.string.header_search_list_view_txt_group), this.group.getName());
            this.groupView.setText(this.groupLabel);
            this.groupView.setVisibility(VISIBLE);
        } else {
            // With no group the line is hidden, but groupLabel keeps the text from any earlier
            // bind.
            this.groupView.setVisibility(GONE);
        }
    }

}
