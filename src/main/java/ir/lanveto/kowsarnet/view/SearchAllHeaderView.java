/*
 * Builds the preview header of a combined search: setData hides the group and people sections,
 * empties the old lists and starts a UserLookupTask for the keyword, and its callback binds up to
 * two groups and three people from the SearchCounts result into fixed cards. A spinner shows while
 * the request runs, and "more" links appear when a section's total count passes the preview limit.
 * While attached, two EventBus listeners keep it current: one swaps an edited user into the people
 * list and rebinds it, the other shows or hides the posts section. Card clicks map by view id to
 * list indexes and open the matching group, profile or post.
 */
package ir.lanveto.kowsarnet.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.ActionHolder2;
import ir.lanveto.kowsarnet.content.ActionMarker;
import ir.lanveto.kowsarnet.content.CircleEvent;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.UserLookupTask;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.SearchCounts;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;
import java.util.List;

public class SearchAllHeaderView extends FrameLayout {
    private LinearLayout moreGroupsLayout;
    private LinearLayout morePeopleLayout;

    private PeopleItemSearchView personView1;
    private PeopleItemSearchView personView2;
    private PeopleItemSearchView personView3;

    private PostSimpleView postView1;
    private PostSimpleView postView2;
    private PostSimpleView postView3;

    private ProgressBar progressBar;
    private SearchCounts                   searchResult;

    private LinearLayout                   groupsLayout;
    private LinearLayout                   peopleLayout;
    private LinearLayout                   postsLayout;

    private CardViewEx groupCard1;
    private CardViewEx groupCard2;
    private CardViewEx personCard1;
    private CardViewEx personCard2;
    private CardViewEx personCard3;

    private TextViewEx               moreGroupsText;
    private TextViewEx               morePersonsText;

    /**
     * The lists are replaced by the lists returned from the result in bindResult, and are emptied
     * at the start of each new search.
     */
    private List<User>  persons = new ArrayList<>();
    private List<Group3> groups  = new ArrayList<>();
    private List<Post>                     posts   = new ArrayList<Post>();
    /**
     * Counts above this value show the matching "more" link; it does not limit how many cards are
     * filled.
     */
    private int previewLimit = 2;

    /**
     * lastKeyword is the keyword of the newest search and is compared in the request callback to
     * drop late responses.
     */
    private String                         lastKeyword;
    private String                         searchText;
    private Context context;

    public SearchAllHeaderView(Context context) {
        this(context, null);
    }

    public SearchAllHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchAllHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.search_all_header_view, this);

        // Must be set before findViews, which reads this field to load the "more" link text.
        this.context = getContext();

        findViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both listener objects are passed here on attach and passed to the matching calls
        // in onDetachedFromWindow. Keep the two lists in step when adding a listener.
        de.greenrobot.event.EventBus.getDefault().register(personEditListener);
        de.greenrobot.event.EventBus.getDefault().register(loadingListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super.onDetachedFromWindow(), mirroring the two calls in onAttachedToWindow.
        de.greenrobot.event.EventBus.getDefault().unregister(personEditListener);
        de.greenrobot.event.EventBus.getDefault().unregister(loadingListener);
        super.onDetachedFromWindow();
    }

    /**
     * Looks up each child of the inflated layout and sends clicks on the post views, the group and
     * person cards and the two "more" rows to the shared clickListener. Both "more" texts use the
     * same resource string passed through highlightWord and then fromHtml.
     */
    private void findViews() {
        progressBar = (ProgressBar) findViewById(R.id.pbLoadingHeader);
        firstGroupView = findViewById(R.id.group1);
        secondGroupView = findViewById(R.id.group2);
        groupsLayout = (LinearLayout) findViewById(R.id.lnGroup);
        peopleLayout = (LinearLayout) findViewById(R.id.lnPerson);
        postsLayout = (LinearLayout) findViewById(R.id.lnPost);
        moreGroupsLayout = (LinearLayout) findViewById(R.id.lnMoreGroup);
        morePeopleLayout = (LinearLayout) findViewById(R.id.lnMorePerson);
        LinearLayout lnMorePost = (LinearLayout) findViewById(R.id.lnMorePost);

        personView1 = findViewById(R.id.people1);
        personView2 = findViewById(R.id.people2);
        personView3 = findViewById(R.id.people3);

        postView1 = findViewById(R.id.post1);
        postView2 = findViewById(R.id.post2);
        postView3 = findViewById(R.id.post3);

        postView1.setOnClickListener(clickListener);
        postView2.setOnClickListener(clickListener);
        postView3.setOnClickListener(clickListener);

        moreGroupsLayout.setOnClickListener(clickListener);
        morePeopleLayout.setOnClickListener(clickListener);

        groupCard1 = findViewById(R.id.cvGroup1);
        groupCard2 = findViewById(R.id.cvGroup2);

        groupCard1.setOnClickListener(clickListener);
        groupCard2.setOnClickListener(clickListener);

        personCard1 = findViewById(R.id.cvPeople1);
        personCard2 = findViewById(R.id.cvPeople2);
        personCard3 = findViewById(R.id.cvPeople3);

        personCard1.setOnClickListener(clickListener);
        personCard2.setOnClickListener(clickListener);
        personCard3.setOnClickListener(clickListener);

        CardViewEx cvPost1 = findViewById(R.id.cvPost1);
        CardViewEx cvPost2 = findViewById(R.id.cvPost2);
        CardViewEx cvPost3 = findViewById(R.id.cvPost3);

        moreGroupsText = findViewById(R.id.txtMoreGroups);
        moreGroupsText.setText(NavigationUtils.fromHtml(NavigationUtils.highlightWord(context.getResources().getString(R.string.all_search_more_text)), null));
        morePersonsText = findViewById(R.id.txtMorePersons);
        morePersonsText.setText(NavigationUtils.fromHtml(NavigationUtils.highlightWord(context.getResources().getString(R.string.all_search_more_text)), null));

    }

    /**
     * Filled by findViews, which runs from the constructor, so they are set before any bind.
     */
    private GroupItemSearchView firstGroupView;
    private GroupItemSearchView secondGroupView;


    /**
     * Subscribes to CircleEvent through its public onEvent method; only EDIT is handled and other
     * actions are ignored.
     */
    private Object personEditListener = new Object() {
        public void onEvent(CircleEvent event) {
            switch (event.getAction()) {
                case EDIT:
                    // replace the edited user in place
                    for (int i = 0; i < persons.size(); i++) {
                        if (persons.get(i).getId() == event.getUser().getId()) {
                            // Adding at i and then removing i + 1 keeps the size and order. For
                            // example [A, B, C] with B edited: add gives [A, B', B, C], remove
                            // gives [A, B', C], and the loop goes on at index 2 with no further
                            // match.
                            persons.add(i, event.getUser());
                            persons.remove(i + 1);
                        }
                    }
                    // Rebinds even when no id matched, redrawing the current cards.
                    bindPeople(persons);
                    break;
            }
        }
    };

    /**
     * Subscribes to ActionHolder2: ADD shows the posts section and REMOVE hides it, each through
     * postsLayout.post so the change runs on the UI thread whatever thread delivered the event.
     */
    private Object loadingListener = new Object() {
        public void onEvent(ActionHolder2 event) {
            switch (event.getAction()) {
                case ADD:
                    postsLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            postsLayout.setVisibility(VISIBLE);
                        }
                    });
                    break;
                case REMOVE:
                    postsLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            postsLayout.setVisibility(GONE);
                        }
                    });
                    break;
            }

        }
    };


    /**
     * Looks only at groups and people, and since loadSearch empties both lists, it returns false
     * while a request is still pending.
     */
    public boolean hasResults() {
        return groups.size() > 0 || persons.size() > 0;
    }

    /**
     * Entry point for a new search; calling it again before the first response arrives makes that
     * first response be ignored.
     */
    public void setData(String keyword) {
        searchText = keyword;
        search(keyword);
    }

    private void search(String keyword) {
        // Sections start hidden and are shown again only by bindResult or bindPeople, so a failed
        // or stale request leaves them hidden.
        groupsLayout.setVisibility(GONE);
        peopleLayout.setVisibility(GONE);

        lastKeyword = keyword;
        loadSearch(keyword);
    }

    private void loadSearch(final String searchText) {
        if (groups != null) {
            groups.clear();
        }

        if (persons != null) {
            persons.clear();
        }

        // Shown before the request starts and hidden only in the callback for the keyword that is
        // still current.
        progressBar.setVisibility(VISIBLE);

        // One task per search; nothing here cancels earlier tasks, their callbacks are filtered by
        // the keyword check below.
        UserLookupTask task = new UserLookupTask(searchText);

        task.runWithCallback(context, new com.koushikdutta.async.future.FutureCallback<BaseResponse<SearchCounts>>() {
            @Override
            public void onCompleted(Exception error, BaseResponse<SearchCounts> rr) {
                // Drops responses for an older keyword. For example setData("ab") then
                // setData("abc"): when the "ab" response lands, TextUtils.equals("ab", "abc") is
                // false, so it returns without hiding the spinner or binding; the "abc" response
                // does both. TextUtils.equals also treats two nulls as equal.
                if (!TextUtils.equals(searchText, lastKeyword)) {
                    return;
                }
                // Runs on every completion for the current keyword, whether the request succeeded
                // or failed. The progress bar is hidden in both cases.
                de.greenrobot.event.EventBus.getDefault().post(new ActionMarker(EventType.REMOVE));
                progressBar.setVisibility(GONE);

                // Anything other than a successful response with a result, including an error
                // where rr is null, binds nothing.
                if (rr != null && rr.isSuccess() && rr.getResult() != null) {
                    searchResult = rr.getResult();

                    bindResult(searchResult);
                }
            }
        });
    }

    /**
     * Shows a "more" link only when its total count is above previewLimit, for example a person
     * count of 3 against a limit of 2; a count of 2 or less, or a missing section, leaves it
     * INVISIBLE so it still takes its space. Does nothing before the first result is stored.
     */
    private void updateMoreVisibility() {
        if (searchResult != null) {
            if (searchResult.getPerson() != null && searchResult.getPerson().getCount() > previewLimit) {
                morePersonsText.setVisibility(VISIBLE);
            } else {
                morePersonsText.setVisibility(INVISIBLE);
            }

            if (searchResult.getGroup() != null && searchResult.getGroup().getCount() > previewLimit) {
                moreGroupsText.setVisibility(VISIBLE);
            } else {
                moreGroupsText.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Binds groups here and hands people to bindPeople. When the result has no group or person
     * section the matching list stays as emptied by loadSearch and its section stays hidden.
     */
    private void bindResult(SearchCounts result) {
        updateMoreVisibility();

        if (result.getGroup() != null) {
            // From here groups refers to the list returned by the result, and later clicks read
            // their entries from it.
            groups = result.getGroup().getGroup();

            if (groups.size() > 0) {
                // One group shows the first card and makes the second INVISIBLE, so the row keeps
                // its width; two or more show the first two. If a needed entry is null, no branch
                // matches and the section stays hidden as set in search().
                if (groups.size() == 1 && groups.get(0) != null) {
                    firstGroupView.setData(groups.get(0));
                    groupCard1.setVisibility(VISIBLE);
                    groupCard2.setVisibility(INVISIBLE);
                    groupsLayout.setVisibility(VISIBLE);
                }

                if (groups.size() > 1 && groups.get(0) != null && groups.get(1) != null) {
                    firstGroupView.setData(groups.get(0));
                    secondGroupView.setData(groups.get(1));
                    groupCard1.setVisibility(VISIBLE);
                    groupCard2.setVisibility(VISIBLE);
                    groupsLayout.setVisibility(VISIBLE);
                }
            } else {
                groupsLayout.setVisibility(GONE);
            }
        }

        if (result.getPerson() != null) {
            persons = result.getPerson().getPerson();

            bindPeople(persons);
        }
    }

    private void bindPeople(List<User> persons) {
        // Only lists whose first (up to three) items are not null match a branch; a longer list
        // previews its first three. A null among those items leaves the cards and section
        // visibility as they were.
        if (persons != null && persons.size() > 0) {
            if (persons.size() == 1 && persons.get(0) != null) {
                personView1.setData(persons.get(0));
                personCard1.setVisibility(VISIBLE);
                // Unused person cards are GONE, unlike the second group card, which is INVISIBLE.
                personCard2.setVisibility(GONE);
                personCard3.setVisibility(GONE);
                peopleLayout.setVisibility(VISIBLE);
            }

            if (persons.size() == 2 && persons.get(0) != null && persons.get(1) != null) {
                personView1.setData(persons.get(0));
                personView2.setData(persons.get(1));
                personCard1.setVisibility(VISIBLE);
                personCard2.setVisibility(VISIBLE);
                personCard3.setVisibility(GONE);
                peopleLayout.setVisibility(VISIBLE);
            }

            if (persons.size() >= 3 && persons.get(0) != null && persons.get(1) != null && persons.get(2) != null) {
                personView1.setData(persons.get(0));
                personView2.setData(persons.get(1));
                personView3.setData(persons.get(2));
                personCard1.setVisibility(VISIBLE);
                personCard2.setVisibility(VISIBLE);
                personCard3.setVisibility(VISIBLE);
                peopleLayout.setVisibility(VISIBLE);
            }
        } else {
            // A null or empty list hides the whole people section.
            peopleLayout.setVisibility(GONE);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each group or person card is clicked only while it is visible, and it is visible only
            // when its index exists in the list. get(i) throws if the list is shorter than the index,
            // so the post cases check the size of posts first.
            switch (v.getId()) {
                case R.id.cvGroup1:
                    if (groups != null && groups.get(0) != null)
                        NavigationUtils.openGroupPosts(context, groups.get(0).getId());
                    break;
                case R.id.cvGroup2:
                    if (groups != null && groups.get(1) != null)
                        NavigationUtils.openGroupPosts(context, groups.get(1).getId());
                    break;
                case R.id.cvPeople1:
                    if (persons != null && persons.get(0) != null)
                        NavigationUtils.showProfileById(context, persons.get(0).getId());
                    break;
                case R.id.cvPeople2:
                    if (persons != null && persons.get(1) != null)
                        NavigationUtils.showProfileById(context, persons.get(1).getId());
                    break;
                case R.id.cvPeople3:
                    if (persons != null && persons.get(2) != null)
                        NavigationUtils.showProfileById(context, persons.get(2).getId());
                    break;
                // Both "more" rows pass lastKeyword, the keyword of the newest setData call, even
                // if its response has not arrived yet.
                case R.id.lnMoreGroup:
                    NavigationUtils.searchGroups(context, lastKeyword);
                    break;
                case R.id.lnMorePerson:
                    NavigationUtils.searchPeople(context, lastKeyword);
                    break;
                case R.id.post1:
                    if (posts != null && posts.size() > 0 && posts.get(0) != null)
                        NavigationUtils.openPost(context, posts.get(0));
                    break;
                case R.id.post2:
                    if (posts != null && posts.size() > 1 && posts.get(1) != null)
                        NavigationUtils.openPost(context, posts.get(1));
                    break;
                case R.id.post3:
                    if (posts != null && posts.size() > 2 && posts.get(2) != null)
                        NavigationUtils.openPost(context, posts.get(2));
                    break;
            }
        }
    };
}
