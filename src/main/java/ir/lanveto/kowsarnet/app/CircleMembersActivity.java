package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import app.api.KowsarnetServiceApi;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.content.PageLoader;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.ListResponse;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.PeopleItemView;
import ir.lanveto.kowsarnet.widget.ViewMaker;

/**
 * The people in one of the user's circles ("circle" extra, Group2 JSON) as a GenericListFragment of
 * person cards; a tap opens the profile, and a person's button edits the circles they are in. A
 * change of someone's circles reloads the list.
 */
public class CircleMembersActivity extends BaseDrawerActivity {

    private Group2 circle;
    private GenericListFragment<PeopleItemView, User> membersFragment;

    /**
     * The server gives the whole circle at once, so only the first page asks for it.
     */
    private static class CircleMembersLoader extends PageLoader<ListResponse<User>> {
        private final long circleId;

        CircleMembersLoader(Context context, long circleId) {
            super(context);
            this.circleId = circleId;
        }

        @Override
        protected ListResponse<User> fetchPage(int offset, int limit) {
            if (offset > 0)
                return null;
            try {
                return KowsarnetServiceApi.getInstance().getThreads(circleId);
            } catch (Exception e) {
                e.printStackTrace();
                return ListResponse.error(User.class, ErrorType.fromException(e).getMessage());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_members);

        circle = KowsarnetServiceApi.getGson().fromJson(getIntent().getStringExtra("circle"), Group2.class);
        setTitle(circle.getName());

        FragmentManager fm = getSupportFragmentManager();
        membersFragment = (GenericListFragment<PeopleItemView, User>) fm.findFragmentByTag("members");
        if (membersFragment == null) {
            membersFragment = new GenericListFragment<PeopleItemView, User>();
            fm.beginTransaction().replace(R.id.fragment_content, membersFragment, "members").commit();
        }
        membersFragment.setViewFactory(new ViewMaker<PeopleItemView, User>() {
                    @Override
                    public PeopleItemView makeView() {
                        return new PeopleItemView(CircleMembersActivity.this);
                    }
                })
                .setItemClickListener(NavigationUtils.userItemClickListener)
                .setUseCards(true)
                .setDataSource(new CircleMembersLoader(this, circle.getId()));

        EventBus.getDefault().register(eventListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(eventListener);
        super.onDestroy();
    }

    private Object eventListener = new Object() {
        /**
         * Someone was added to or removed from circles: the circle is read again.
         */
        @SuppressWarnings("unused")
        public void onEventMainThread(CircleEvent event) {
            membersFragment.refreshAdapter();
        }
    };
}
