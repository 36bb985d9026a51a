/*
 * Shows one tag entry with its rendered label and document count, and opens the posts for that tag
 * when the row is tapped. setData stores the tag that the click handler reads, so it must be
 * called before a tap can work.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.service.domain.TagInfo;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class MostUsedTagView extends FrameLayout {
    private Context context;
    private TextViewEx keyView;
    private TextViewEx countView;
    private RelativeLayout rootLayout;
    private TagInfo tag;


    public  MostUsedTagView(Context context)
    {
        this(context,null);
    }
    public  MostUsedTagView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public  MostUsedTagView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        // Kept for the click handler, which uses this stored context rather than getContext().
        this.context=context;
        inflate(context, R.layout.most_used_tags_view, this);
        keyView= (TextViewEx) findViewById(R.id.txt_key);
        countView= (TextViewEx) findViewById(R.id.txt_count);
        rootLayout= (RelativeLayout) findViewById(R.id.rl_root);

        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation uses the tag's key, while the label shown comes from its URL field.
                NavigationUtils.showHashTagPosts(MostUsedTagView.this.context, tag.getKey());
            }
        });

    }

    public void setData(TagInfo tag) {
        this.tag=tag;
        // The URL field is passed through NavigationUtils.fromHtml with a null second argument
        // before display.
        keyView.setText(NavigationUtils.fromHtml(this.tag.getUrl(),null));
        countView.setText(tag.getDocCountLabel() );


    }

}
