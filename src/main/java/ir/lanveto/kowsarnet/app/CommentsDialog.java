/*
 * Shows a dialog listing the activity entries for an item id as cards, where tapping an entry
 * opens its owner's profile. All state is static: show stores the context, builds a fresh dialog
 * and loader, and plugs the loader into the shared adapter. The adapter's load listener toggles
 * whichever progress bar the latest show stored. Every close path cancels the pending load, and
 * the dismiss listener clears the static references only when the dismissed dialog is still the
 * current one.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.etsy.android.grid.StaggeredGridView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.UserItemLoader;
import ir.lanveto.kowsarnet.service.domain.Activity2;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.view.PersonCommentView;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.loading.LogoRefreshBinder;

public class CommentsDialog {
    private static Context context;
    private static Dialog dialog;
    private static long itemId;
    private static ProgressBar progressBar;
    private static boolean loadStateListenerAdded;

    /**
     * Any exception from cancelling, including one from a null loader, is printed and swallowed,
     * so a failed cancel does not stop the dismiss.
     */
    private static void cancelPendingLoad() {
        try {
            loader.cancelLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by every show; cards are recycled through convertView and built with the context
     * stored by the latest show.
     */
    static DynamicListAdapter<Integer, Activity2> adapter = new DynamicListAdapter<Integer, Activity2>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx<PersonCommentView> card = null;
            if (convertView != null) {
                card = (CardViewEx<PersonCommentView>) convertView;
            } else {
                card = CardViewEx.create(context, parent, new PersonCommentView(context));
            }
            Activity2 activity = (Activity2) getItem(position);
            card.getContentView().setData(activity);
            return card;
        }
    };

    private static ir.lanveto.kowsarnet.content.UserItemLoader loader;

    static public void show(Context c, long itemId) {
        context = c;
        CommentsDialog.itemId = itemId;

        // Each call builds a new Dialog and overwrites the static reference, so a second show
        // before dismissal leaves the first dialog open but no longer current.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.comment_activities_dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(R.color.none_color);
            dialog.getWindow().setLayout(AppUtils.getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        DynamicStaggeredGridViewFooterLogo gridView = (DynamicStaggeredGridViewFooterLogo) dialog.findViewById(R.id.list_view);
        AppUtils.setGridColumns(gridView, false);

        gridView.setDynamicListAdapter(adapter);
        gridView.setOnItemClickListener(itemClickListener);


        // Each show gets a new loader for the given itemId; the adapter switches to it, so the
        // list follows the latest show.
        loader = new UserItemLoader(CommentsDialog.context, itemId);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) dialog.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeColors(CommentsDialog.context.getResources().getIntArray(R.array.gplus_progress_colors));
        swipeRefreshLayout.setOnRefreshListener(LogoRefreshBinder.bindRefresh(swipeRefreshLayout, gridView));
        adapter.setLoader(loader);

        progressBar = (ProgressBar) dialog.findViewById(R.id.pbLoading);
        // The adapter outlives each dialog, so the flag keeps later shows from stacking listeners.
        // The single listener reads the static progressBar, so it drives the current dialog's bar
        // and does nothing once that field is cleared.
        if (adapter != null && !loadStateListenerAdded) {
            loadStateListenerAdded = true;
            adapter.addLoadStateListener(new DynamicListAdapter.LoadStateListener() {
                @Override
                public void onLoadFinished() {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadStarted() {
                    if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFailed(Object error, String msg) {
                    if (progressBar != null) progressBar.setVisibility(View.GONE);
                }
            });
        }


        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss listener cancels once more; an error from either call is caught in
                // cancelPendingLoad.
                cancelPendingLoad();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPendingLoad();
                dialog.dismiss();
            }
        });
        // Back presses and outside touches also close through dismiss, so this listener is the one
        // path that every close shares.
        dialog.setOnDismissListener(new Dialog.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelPendingLoad();
                // Clearing is skipped when a newer show has already replaced the static dialog, so
                // that dialog keeps its context and progress bar.
                if (CommentsDialog.dialog == dialog) {
                    CommentsDialog.dialog = null;
                    context = null;
                    progressBar = null;
                }
            }
        });

        dialog.show();
    }

    public static AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int addItemCount = 0;
            // Only ListView and StaggeredGridView parents report header counts; any other parent uses 0.
            if (parent instanceof ListView) {
                addItemCount = ((ListView) parent).getHeaderViewsCount();
            } else if (parent instanceof StaggeredGridView) {
                addItemCount = ((StaggeredGridView) parent).getHeaderViewsCount();
            }
            // Tap positions count header views, so the header count is subtracted before the
            // lookup; for example, position 3 with one header reads index 2. Any error in the
            // lookup, the cast or the profile navigation is printed, and the tap is ignored.
            int baseIndex = position - addItemCount;
            try {
                User posterUser = ((Activity2) parent.getItemAtPosition(baseIndex)).getOwner();
                NavigationUtils.showProfile(view.getContext(), posterUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
