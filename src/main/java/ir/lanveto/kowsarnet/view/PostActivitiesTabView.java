/*
 * A tab header for post reactions that shows a count text and, except for the All filter, a
 * reaction icon taken from the SearchQuery given to setData. Each tab listens on the default
 * EventBus for EditRequest events. In EDIT mode the request's customer value is passed to
 * setUnder, so the tab whose reaction matches shows its underline frame and every other registered
 * tab hides it. Registration happens at construction and on attach, and is dropped on detach.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.EditRequest;
import ir.lanveto.kowsarnet.service.domain.Reaction;
import ir.lanveto.kowsarnet.service.domain.SearchQuery;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import de.greenrobot.event.EventBus;

public class PostActivitiesTabView extends FrameLayout {
    private ImageView iconView;
    private TextViewEx countView;
    private LinearLayout rootView;
    private SearchQuery tabData;
    private Reaction tabType;
    private FrameLayout underFrame;

    public PostActivitiesTabView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.post_activities_tab_view, this, true);
        iconView = (ImageView) findViewById(R.id.post_activities_tab_icon);
        countView = (TextViewEx) findViewById(R.id.post_activities_tab_count);
        rootView = (LinearLayout) findViewById(R.id.post_activities_tab_root);
        underFrame = (FrameLayout) findViewById(R.id.frm_under);

        // Registering here as well as on attach lets the tab receive events before it is on
        // screen. The isRegistered check keeps a repeated registration from throwing.
        try {
            if (!EventBus.getDefault().isRegistered(busListener))
                EventBus.getDefault().register(busListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnTabClickListener(OnClickListener listener) {
        rootView.setOnClickListener(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(busListener))
            EventBus.getDefault().register(busListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(busListener))
            EventBus.getDefault().unregister(busListener);
        super.onDetachedFromWindow();
    }

    public void setData(SearchQuery data) {
        this.tabData = data;
        this.tabType = this.tabData.getFilter();
        countView.setText(tabData.getText());
        if (tabType != Reaction.All) {
            iconView.setBackgroundResource(Reaction.getIcon(tabType));
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * tabType is null until setData runs, so a tab without data never matches. INVISIBLE rather
     * than GONE keeps the frame's space reserved, so the layout does not shift as the selection
     * moves.
     */
    public void setUnder(Reaction tabID) {
        if (tabType == tabID) {
            underFrame.setVisibility(VISIBLE);
        } else
            underFrame.setVisibility(View.INVISIBLE);
    }

    /**
     * A plain object subscriber: EventBus finds the public onEvent method by its name and
     * parameter type, and request modes other than EDIT are ignored.
     */
    private Object busListener = new Object() {
        public void onEvent(EditRequest req) {
            switch (req.getMode()) {
                case EDIT:
                    setUnder(req.getCustomer());
                    break;
            }
        }
    };
}
