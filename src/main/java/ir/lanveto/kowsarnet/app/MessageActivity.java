package ir.lanveto.kowsarnet.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etsy.android.grid.StaggeredGridView;
import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;

import app.api.KowsarnetServiceApi;
import app.loading.LoadStatePresenter;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionTask;
import ir.lanveto.kowsarnet.content.ItemRequest;
import ir.lanveto.kowsarnet.content.PagedFeedLoader;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.EntityRef;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.MessageItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.SwipeRefreshLayoutEx;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * One conversation: the "message" extra is the conversation's row from the message box and
 * "message_type" its folder (a FeedType value). Its messages load page by page; a tap opens or
 * closes a message, and an opened message is marked read by MessageItemView. An unread
 * conversation is marked read as a whole when the screen opens. The options menu acts on the whole
 * conversation; each message has its own menu.
 */
public class MessageActivity extends BaseDrawerActivity {

    private Message message;
    private String messageType;
    private boolean firstMessageOpened;

    private DynamicListAdapter<Integer, Message> adapter = new DynamicListAdapter<Integer, Message>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx cardView;
            if (convertView != null) {
                cardView = (CardViewEx) convertView;
            } else {
                cardView = CardViewEx.create(MessageActivity.this, parent, new MessageItemView(MessageActivity.this));
            }
            ((MessageItemView) cardView.getContentView()).bind(getItem(position), messageType);
            return cardView;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Skip header views
            position -= parent instanceof ListView
                    ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0;
            try {
                Message m = (Message) parent.getItemAtPosition(position);
                m.setSelected(!m.isSelected());
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        message = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("message"), Message.class);
        messageType = getIntent().getStringExtra("message_type");
        if (messageType == null)
            messageType = FeedType.Private.toString();
        if (message == null) {
            finish();
            return;
        }
        setTitle(message.getTitle() != null ? message.getTitle() : "");

        DynamicStaggeredGridViewFooterLogo listView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        listView.setDynamicListAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        adapter.addLoadStateListener(new LoadStatePresenter(adapter, (TextView) findViewById(R.id.screen_hint),
                (ProgressBar) findViewById(R.id.pbLoading)));
        adapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFinished() {
                openFirstMessage();
            }

            @Override
            public void onLoadFailed(Object code, String errorMessage) {
            }
        });

        final SwipeRefreshLayoutEx swipeRefresh = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
                swipeRefresh.setRefreshing(false);
            }
        });

        reload();
        markConversationRead();

        EventBus.getDefault().register(eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        super.onDestroy();
    }

    /**
     * The loader pages by the id of the last message it gave, so a reload needs a new loader.
     */
    private void reload() {
        firstMessageOpened = false;
        adapter.setLoader(new PagedFeedLoader(this, message));
    }

    /**
     * After the first page, the message the conversation was opened with (or else the first one)
     * is shown opened.
     */
    private void openFirstMessage() {
        if (firstMessageOpened || adapter.getCount() == 0)
            return;
        firstMessageOpened = true;
        List<Message> items = adapter.getItems();
        int index = items.indexOf(message);
        items.get(index >= 0 ? index : 0).setSelected(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * An unread conversation is marked read on the server by its hash; the message box rows follow
     * through the ItemRequest that the action posts.
     */
    private void markConversationRead() {
        if (message.getUnreadCount() <= 0)
            return;
        MessageAction.MarkRead.doActionAsync(message, true, new FutureCallback<BaseResponse<EntityRef>>() {
            @Override
            public void onCompleted(Exception e, BaseResponse<EntityRef> response) {
                if (response != null && response.isSuccess() && response.getResult() != null) {
                    MessageAction.MarkRead.onActionDoneSuccessfully(message, response, true);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_actions, menu);
        // The conversation offers the actions of a message box row; a reply is written from a
        // message's own menu.
        List<MessageAction> actions = message.getActions(true);
        for (int i = menu.size() - 1; i >= 0; i--) {
            MenuItem item = menu.getItem(i);
            MessageAction action = MessageAction.fromId(item.getItemId());
            if (action != null && actions.contains(action)) {
                item.setTitle(action.getDisplayName(message));
            } else {
                menu.removeItem(item.getItemId());
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MessageAction action = MessageAction.fromId(item.getItemId());
        if (action != null) {
            if (action == MessageAction.Delete)
                NavigationUtils.deleteMessage(this, message, true);
            else
                new ActionTask(message, action, true).runWithMessage(this, action.getProgressMessage());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private Object eventListener = new Object() {
        /**
         * A deleted conversation closes the screen and a deleted message leaves the list. A
         * read-state change of the conversation rebuilds the menu. A sent reply reloads the
         * conversation.
         */
        @SuppressWarnings("unused")
        public void onEventMainThread(ItemRequest request) {
            if (request.getMode() == null) return;
            switch (request.getMode()) {
                case ADD:
                    reload();
                    break;
                case REMOVE:
                    if (request.getItem() == null) break;
                    if (request.isNotify()) {
                        if (StringUtils.equals(request.getItem().getMessageHash(), message.getMessageHash()))
                            finish();
                    } else {
                        adapter.getItems().remove(request.getItem());
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0)
                            finish();
                    }
                    break;
                case EDIT:
                    if (request.getItem() == null) break;
                    if (StringUtils.equals(request.getItem().getMessageHash(), message.getMessageHash())) {
                        message.setUnreadCount(request.getItem().getUnreadCount());
                        supportInvalidateOptionsMenu();
                    }
                    // An opened message marks itself read each time it is drawn and that posts a
                    // forced EDIT, so only a message's own menu action redraws the list; a message
                    // marked unread is closed, or drawing it would mark it read again.
                    if (!request.isNotify() && !request.isForce()) {
                        if (!request.getItem().isRead())
                            request.getItem().setSelected(false);
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
}
