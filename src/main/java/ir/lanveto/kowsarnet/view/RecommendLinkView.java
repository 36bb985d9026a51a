/*
 * Shows one recommended link as an icon and a colored title. setData fills both from a MenuItem2.
 * Tapping the row turns the item's URL into an in-app Intent through NavigationUtils and starts it
 * when one is found.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.MenuSection.MenuItem2;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class RecommendLinkView extends FrameLayout implements DataView<MenuItem2> {

    private Context context;
    private LinearLayout linkLayout;
    private CircleImageView icon;
    private TextViewEx linkText;
    private MenuItem2 link;

    public RecommendLinkView(Context context) {
        this(context, null);
    }

    public RecommendLinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        inflate(context, R.layout.recommend_link_item, this);

        this.context = context;

        linkLayout = (LinearLayout) findViewById(R.id.link_layout);
        icon = (CircleImageView) findViewById(R.id.icon);
        linkText = (TextViewEx) findViewById(R.id.link);
        linkLayout.setOnClickListener(linkClickListener);
    }

    @Override
    public void setData(MenuItem2 data) {
        // All binding steps share one try block, so a failure skips the rest: if the color string
        // cannot be parsed, Color.parseColor throws IllegalArgumentException, and the title stays
        // set but the icon is never loaded. Errors are logged only in debug mode and are otherwise
        // dropped.
        try {
            this.link = data;
            linkText.setText(link.getTitle());
            linkText.setTextColor(Color.parseColor(this.link.getColor()));

            ImageLoader.loadImageAlt(context, this.icon, this.link.getIcon(), -1);

        } catch (Exception e) {
			if (app.api.ApiUrls.debugMode){
            	Log.e("LOG", "mRecommendLink error:" + e.getMessage());
			}
        }
    }

    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.link_layout) {
                // Uses the item from the latest setData; a null Intent means the URL did not
                // resolve to a screen, and the tap is ignored.
                Intent intent = NavigationUtils.getIntentFromRouteLink(context, link.getUrl());
                if (intent != null)
                    context.startActivity(intent);
            }
        }
    };
}
