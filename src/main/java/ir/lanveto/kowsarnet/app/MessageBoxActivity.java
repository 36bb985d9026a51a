package ir.lanveto.kowsarnet.app;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.etsy.android.grid.StaggeredGridView;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FeedLoader;
import ir.lanveto.kowsarnet.content.ItemRequest;
import ir.lanveto.kowsarnet.content.PageLoader;
import ir.lanveto.kowsarnet.content.SentMessagesLoader;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.MessageBoxItemView;
import ir.lanveto.kowsarnet.widget.PagerSlidingTabStrip;
import ir.lanveto.kowsarnet.widget.ViewMaker;

import org.apache.commons.lang3.StringUtils;

import java.util.Iterator;

/**
 * The message box: notifications (page 0), sent messages (page 1) and received private messages
 * (page 2), each a GenericListFragment of conversation rows. The "INITIAL_ACTIVE_PAGE" extra picks
 * the page shown first. A tap opens the conversation in MessageActivity; ItemRequest events from
 * the message actions and from sending keep the rows up to date.
 */
public class MessageBoxActivity extends BaseDrawerActivity {

    private static final int PAGE_NOTIFICATIONS = 0;
    private static final int PAGE_SENT = 1;
    private static final int PAGE_RECEIVED = 2;

    /**
     * The folder of each page, in page order; MessageActivity gets it as "message_type".
     */
    private static final FeedType[] PAGE_TYPES = {FeedType.Notification, FeedType.Send, FeedType.Private};

    private ViewPager pager;
    /**
     * The fragment shown on each page, set up once with its loader when the pager first hands it
     * out (also after the activity is recreated, when the fragment manager gives back the old one).
     */
    @SuppressWarnings("unchecked")
    private GenericListFragment<MessageBoxItemView, Message>[] pages = new GenericListFragment[PAGE_TYPES.length];

    private TabPagerAdapter pagerAdapter;

    private PageLoader<ListResponse<Message>> createLoader(int page) {
        switch (page) {
            case PAGE_SENT:
                return new SentMessagesLoader(this);
            default:
                return new FeedLoader(this, PAGE_TYPES[page]);
        }
    }

    private AdapterView.OnItemClickListener createClickListener(final int page) {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skip header views
                position -= parent instanceof ListView
                        ? ((ListView) parent).getHeaderViewsCount()
                        : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0;
                try {
                    Message message = (Message) parent.getItemAtPosition(position);
                    NavigationUtils.showMessage(MessageBoxActivity.this, message, PAGE_TYPES[page]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        setTitle(R.string.drawer_messages);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(this, pager) {
            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, int position) {
                GenericListFragment<MessageBoxItemView, Message> fragment =
                        (GenericListFragment<MessageBoxItemView, Message>) super.instantiateItem(container, position);
                if (pages[position] != fragment) {
                    pages[position] = fragment;
                    fragment.setViewFactory(new ViewMaker.MessageBoxItemViewMaker(MessageBoxActivity.this))
                            .setItemClickListener(createClickListener(position))
                            .setUseCards(true)
                            .setDataSource(createLoader(position));
                }
                return fragment;
            }
        };
        pagerAdapter.addTab(GenericListFragment.class, R.string.menu_notifications, null);
        pagerAdapter.addTab(GenericListFragment.class, R.string.message_box_sent, null);
        pagerAdapter.addTab(GenericListFragment.class, R.string.message_box_received, null);
        // All three lists stay loaded, so events can update them while another page is shown.
        pager.setOffscreenPageLimit(PAGE_TYPES.length - 1);
        pager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setTypeface(AppUtils.getFont(AppUtils.FontType.TAB), Typeface.NORMAL);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_normal));
        tabStrip.setViewPager(pager);

        // The drawer entry gives no page and opens the private messages.
        int page = getIntent().getIntExtra("INITIAL_ACTIVE_PAGE", PAGE_RECEIVED);
        if (page >= 0 && page < PAGE_TYPES.length) {
            pager.setCurrentItem(page);
        }

        EventBus.getDefault().register(eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        super.onDestroy();
    }

    private Object eventListener = new Object() {
        /**
         * A sent message reloads the sent page. A deleted conversation (notify set: the action was
         * on the whole conversation) leaves every page; a single message deleted inside a
         * conversation leaves the conversation's row. A read-state change gives every row of the
         * conversation the new unread count.
         */
        @SuppressWarnings("unused")
        public void onEventMainThread(ItemRequest request) {
            if (request.getMode() == null) return;
            switch (request.getMode()) {
                case ADD:
                    if (pages[PAGE_SENT] != null)
                        pages[PAGE_SENT].refreshAdapter();
                    break;
                case REMOVE:
                    for (GenericListFragment<MessageBoxItemView, Message> fragment : pages) {
                        if (fragment == null || request.getItem() == null || !request.isNotify()) continue;
                        Iterator<Message> it = fragment.getAdapter().getItems().iterator();
                        while (it.hasNext()) {
                            Message m = it.next();
                            if (m.equals(request.getItem())
                                    || StringUtils.equals(m.getMessageHash(), request.getItem().getMessageHash()))
                                it.remove();
                        }
                        fragment.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case EDIT:
                    for (GenericListFragment<MessageBoxItemView, Message> fragment : pages) {
                        if (fragment == null || request.getItem() == null) continue;
                        for (Message m : fragment.getAdapter().getItems()) {
                            if (StringUtils.equals(m.getMessageHash(), request.getItem().getMessageHash())) {
                                m.setUnreadCount(request.getItem().getUnreadCount());
                                if (m.equals(request.getItem()))
                                    m.setRead(request.getItem().isRead());
                            }
                        }
                        fragment.getAdapter().notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
