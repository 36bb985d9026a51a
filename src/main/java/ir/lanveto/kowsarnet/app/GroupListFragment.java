/*
 * Lets the user pick a group in a three-column staggered grid and hands the choice back to the
 * hosting activity as a JSON extra. A DynamicListAdapter draws each GroupInfo in a reused card and
 * gets its data from a PostRecipientListLoader. Swipe-to-refresh, applyFilter and the load-state
 * callbacks drive reloading and the progress bar. A tap resolves the group under the finger and
 * asks for confirmation first if the PostRecipientsActivity already holds recipients. Otherwise it
 * returns the group at once with RESULT_OK and finishes the activity.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.PostRecipientListLoader;
import ir.lanveto.kowsarnet.service.domain.GroupInfo;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.GroupSimpleItemView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;
import ir.lanveto.kowsarnet.widget.SwipeRefreshLayoutEx;
import org.apache.commons.lang3.StringUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.api.KowsarnetServiceApi;
import com.etsy.android.grid.StaggeredGridView;

public class GroupListFragment extends Fragment {

    /**
     * Set in onCreateView and read by the adapter when it builds new card views, so items are only
     * created once the view exists.
     */
    private Context context;
    /**
     * Holds the search query used by applyFilter; the same instance is reattached to the adapter
     * on every refresh.
     */
    private PostRecipientListLoader adapter;
    private SwipeRefreshLayoutEx swipeRefresh;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private ProgressBar progressBar;
    private DynamicListAdapter listAdapter = new DynamicListAdapter<Integer, GroupInfo>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx itemView;

            if (convertView != null) {
                itemView = (CardViewEx) convertView;
            } else {
                itemView = CardViewEx.create(context, parent, new GroupSimpleItemView(context));
            }

            itemView.setBackgroundResource(R.color.none_color);

            ((GroupSimpleItemView) itemView.getContentView()).setData((GroupInfo) getItem(position));

            return itemView;
        }
    };
    /**
     * Keeps the last tapped group so the confirmation callback, which runs later, can send it.
     */
    private GroupInfo selectedGroup;

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Subtracts header rows so the position indexes the adapter data, e.g. a tap at
            // position 3 with one header becomes 2; views of other types keep the raw position.
            position -= (adapterView instanceof ListView ? ((ListView) adapterView)
                    .getHeaderViewsCount() :
                    (adapterView instanceof StaggeredGridView ?
                            ((StaggeredGridView) adapterView).getHeaderViewsCount() : 0));

            // Starts from an empty GroupInfo so that, if the lookup throws, an empty group rather
            // than the previous selection is returned.
            selectedGroup = new GroupInfo();
            try {
                selectedGroup = (GroupInfo) adapterView.getItemAtPosition(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // If the activity is not a PostRecipientsActivity or anything here throws, the
            // exception is printed and the group is returned without confirmation.
            try {
                PostRecipientsActivity activity = (PostRecipientsActivity) getActivity();
                if (activity.hasRecipients()) {
                    AlertDialogs.showConfirmDialogById(getActivity(), R.string.select_group_warning,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialogInterface.dismiss();
                                            break;
                                        // Only the positive button returns the group; the negative
                                        // button just closes the dialog and the grid stays open.
                                        case DialogInterface.BUTTON_POSITIVE:
                                            dialogInterface.dismiss();
                                            Intent intent = new Intent();
                                            intent.putExtra("group", KowsarnetServiceApi.getGson().toJson(selectedGroup));
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                            break;
                                    }
                                }
                            }).show();
                    // Stops here so the result is set only from the dialog callback, not right
                    // away.
                    return;
                }
            }

            catch (Exception ex) {
                ex.printStackTrace ();
            }

            // Serializes the group with the service Gson under the "group" key of the result
            // intent.
            Intent intent = new Intent();
            intent.putExtra("group", KowsarnetServiceApi.getGson().toJson(selectedGroup));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops the confirm action from the menu while this fragment adds its options.
        menu.removeItem(R.id.action_ok);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        FrameLayout rootView = (FrameLayout) inflater.inflate(
                R.layout.swipe_refresh_grid_list_footer_logo, container, false);
        context = getContext();
        gridView = (DynamicStaggeredGridViewFooterLogo) rootView.findViewById(R.id.list_view);
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setDynamicListAdapter(listAdapter);
        gridView.setColumnCount(3);

        adapter = new PostRecipientListLoader(getActivity());
        listAdapter.setLoader(adapter);

        swipeRefresh = (SwipeRefreshLayoutEx) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and the progress bar driven by the load-state
                // listener shows the reload instead.
                swipeRefresh.setRefreshing(false);

                // Reloads, then sets the same loader again, so the refreshed list keeps the
                // current search query.
                listAdapter.reload();
                listAdapter.setLoader(adapter);
            }
        });

        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        if (listAdapter != null) {
            // Finish and failure both hide the progress bar and stop the swipe spinner, so neither
            // is left running after an error.
            listAdapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadFinished() {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Object tag, String error) {
                    swipeRefresh.setRefreshing(false);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * StringUtils.equals treats two nulls as equal, so repeating the same query, null included,
     * triggers no reload.
     */
    public void applyFilter(String text) {
        if (!StringUtils.equals(text, adapter.getSearchQuery())) {
            adapter.setSearchQuery(text);
            listAdapter.reload();
        }
    }
}
