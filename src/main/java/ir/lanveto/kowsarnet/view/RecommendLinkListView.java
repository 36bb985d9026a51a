/*
 * Builds a titled list of recommended links from one MenuSection. The constructor inflates the
 * layout, sets the section title and creates one RecommendLinkView per item, adding each to the
 * container in item order. All content is fixed at construction, and nothing here rebinds the view
 * to another section.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.MenuSection;
import ir.lanveto.kowsarnet.service.domain.MenuSection.MenuItem2;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;

public class RecommendLinkListView extends FrameLayout {

    private Context context;
    private LinearLayout listLayout;
    private TextViewEx titleText;
    private MenuSection linkList;
    private ArrayList<RecommendLinkView> linkViews = new ArrayList<RecommendLinkView>();

    public RecommendLinkListView(Context context, MenuSection data) {
        this(context, data, null);
    }

    public RecommendLinkListView(Context context, MenuSection data, AttributeSet attrs) {
        this(context, data, attrs, 0);
    }

    public RecommendLinkListView(Context context, MenuSection data, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(context, R.layout.recommend_link_list, this);

        this.context = context;

        this.linkList = data;

        listLayout = (LinearLayout) findViewById(R.id.list);
        titleText = (TextViewEx) findViewById(R.id.text);

        // data must be non-null, since its title and items are read straight away.
        titleText.setText(linkList.getTitle());
        for (MenuItem2 item : linkList.getItems()) {
            RecommendLinkView view = new RecommendLinkView(this.context);
            view.setData(item);
            listLayout.addView(view);
            // linkViews keeps each child in the same order it was added to the layout.
            linkViews.add(view);
        }
    }
}
