/*
 * Shows a two-column grid of systems for the signed-in user. It first scans installed packages on
 * a worker thread and caches them as tiles in KowsarnetApplication.cachedItems. The scan hands off
 * to loadSystems, which reads the completion data and wires the adapter to a SystemPageLoader
 * through setupAdapter. A failed read fetches the current user once and retries. Pull-to-refresh
 * drops the cached Mapping entry and reloads systems, and an EDIT status event rescans packages.
 * Creation and refresh first check network and login; if that fails, the user is logged out and
 * the screen closes after 3 s.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.CurrentUserRequest;
import ir.lanveto.kowsarnet.content.StatusEvent;
import ir.lanveto.kowsarnet.content.SystemPageLoader;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.Tile;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.NetworkUtil;
import ir.lanveto.kowsarnet.view.AppItemView;
import ir.lanveto.kowsarnet.view.CardViewEx;
import ir.lanveto.kowsarnet.widget.DynamicListAdapter;
import ir.lanveto.kowsarnet.widget.DynamicStaggeredGridViewFooterLogo;

import app.loading.LoadStatePresenter;
import app.api.CacheManager;
import app.api.KowsarnetServiceApi;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

public class SystemsActivity extends BaseDrawerActivity {


    private SwipeRefreshLayout refreshLayout;
    private DynamicStaggeredGridViewFooterLogo gridView;
    private LoadStatePresenter stateHelper;
    private ProgressBar loadingBar;
    private Activity thisActivity;
    private ModuleLinks systemsData;
    private ProgressDialog loadingDialog;

    /**
     * Reuses a recycled card when one is given, otherwise wraps a new AppItemView in a card, then
     * binds the AppInfo at that position.
     */
    DynamicListAdapter<Integer, AppInfo> contentAdapter = new DynamicListAdapter<Integer, AppInfo>() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewEx view;
            if (convertView != null)
                view = (CardViewEx) convertView;
            else {
                view = CardViewEx.create(SystemsActivity.this,
                        parent,
                        new AppItemView(SystemsActivity.this));
            }
            final AppItemView row = (AppItemView) view.getContentView();
            final AppInfo app = getItem(position);
            row.setData(app);
            return view;
        }
    };
    /**
     * Registered with the event bus in onCreate and removed in onDestroy. Only EDIT events act,
     * rescanning installed packages with every package kept.
     */
    private Object eventSubscriber3 = new Object() {

        public void onEvent(StatusEvent event) {
            switch (event.getAction()) {
                case EDIT:
                    refreshInstalledApps();
                    break;
            }

        }
    };


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_refresh_grid_list_footer_logo);

        thisActivity = this;
        EventBus.getDefault().register(eventSubscriber3);

        // grid:
        gridView = (DynamicStaggeredGridViewFooterLogo) findViewById(R.id.list_view);
        gridView.setColumnCount(2);

        // refresh view
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.gplus_progress_colors));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (checkLoginAndNetwork()) {
                    // Removes the cached Mapping entry before systems are reloaded.
                    CacheManager.getInstance().remove("Mapping");
                    loadSystems(true);
                }
            }

        });

        // list adapter
        gridView.setDynamicListAdapter(contentAdapter);

        loadingBar = (ProgressBar) findViewById(R.id.pbLoading);

        if (checkLoginAndNetwork()) {
            // The dialog is only built here; loadInstalledApps shows it.
            showLoadingDialog(this, getString(R.string.loading));
            loadInstalledApps(true);
        }
    }



    private void setupAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous presenter is removed first, so repeated loads do not leave
                    // several listeners on the adapter.
                    if (stateHelper != null)
                        contentAdapter.removeLoadStateListener(stateHelper);
                    // The presenter drives the hint text and progress bar from the adapter's load
                    // states, and the loader supplies the pages.
                    stateHelper = new LoadStatePresenter(contentAdapter, (TextView) findViewById(R.id.screen_hint), loadingBar);
                    contentAdapter.addLoadStateListener(stateHelper);

                    // data provider for the adapter
                    contentAdapter.setLoader(new SystemPageLoader(SystemsActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void loadInstalledApps(final boolean loadDataAfter) {
        setLoadingVisible(true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Tile> items = new ArrayList<>();
                    // Runs on a worker thread. A null or empty package list returns early, which
                    // leaves the dialog shown and systems unloaded.
                    List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
                    if (packages == null || packages.size() < 1)
                        return;
                    for (int i = 0; i < packages.size(); i++) {
                        PackageInfo item;
                        try {
                            item = packages.get(i);
                            // With loadDataAfter true every package is kept; with false only those
                            // with a version name. Each tile holds the label, package name,
                            // version name, version code and icon, and a package that fails is
                            // logged and skipped.
                            if (loadDataAfter || item.versionName != null) {
                                Tile mAppInfo = new Tile();

                                mAppInfo.setHint(item.applicationInfo.loadLabel(getPackageManager()).toString());
                                mAppInfo.setText(item.packageName);
                                mAppInfo.setDescription(item.versionName);
                                mAppInfo.setNumber(item.versionCode);
                                mAppInfo.setIcon(item.applicationInfo.loadIcon(getPackageManager()));
                                items.add(mAppInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The finished list replaces the shared cache in a single assignment.
                    KowsarnetApplication.cachedItems = items;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setLoadingVisible(false);
                // Hides the dialog, then loads systems with one user refresh allowed on failure.
                loadSystems(true);
            }
        });
        t.start();
    }

    private void loadSystems(final boolean loadDataAfter) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the UI thread. When the read fails and loadDataAfter is true, the
                    // current user is fetched behind a progress message. On success it calls
                    // loadSystems(false), so a second failure ends there; a server failure shows
                    // its message as a toast.
                    systemsData = KowsarnetServiceApi.getInstance().getCompletion();
                    setupAdapter();
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!loadDataAfter)
                        return;
                    new CurrentUserRequest().runWithMessageAndCallback(SystemsActivity.this, getString(R.string.loading), new FutureCallback<BaseResponse<ModuleLinks>>() {
                        @Override
                        public void onCompleted(Exception e, BaseResponse<ModuleLinks> result) {
                            try {
                                refreshLayout.setRefreshing(false);
                                if (e == null && result != null) {
                                    if (result.isSuccess() && result.getResult() != null) {
                                        loadSystems(false);
                                    } else {
                                        AppUtils.makeToast(SystemsActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    private void setLoadingVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (visible) {
                        // Uses hide rather than dismiss, so the same dialog can be shown on the
                        // next scan. It stays null if showLoadingDialog failed or never ran.
                        if (loadingDialog != null && !loadingDialog.isShowing())
                            loadingDialog.show();
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.hide();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean checkLoginAndNetwork() {
        // Fails when offline, logged out, without a username or without cached person info. The
        // toast shows, and after 3 s the user is logged out and the screen closes.
        if (!NetworkUtil.isNetworkAvailable(thisActivity) ||
                AppSettings.getInstance().isLogOutKowsarnet()
                || AppSettings.getInstance().getUsername() == null
                || AppSettings.getInstance().getUsername().equals("")
                || AppSettings.getInstance().getPersonInfo() == null
                ) {
            AppUtils.showLongToastRes(thisActivity, R.string.login_error).show();
            new Handler().postDelayed(this::logoutAndFinish, 3000);
            return false;
        } else {
            return true;
        }
    }

    private void logoutAndFinish() {
        NavigationUtils.logout(thisActivity);
        thisActivity.finish();
    }

    private void refreshInstalledApps() {
        loadInstalledApps(true);
    }

    public void showLoadingDialog(Context c, String message) {
        try {
            // Builds an indeterminate, non-cancelable dialog without showing it; setLoadingVisible
            // shows and hides it.
            loadingDialog = new ProgressDialog(c, R.style.Theme_Kowsarnet_Dialog_Alert, true);
            loadingDialog.setMessage(message);
            loadingDialog.getProgressBar().setIndeterminate(true);
            loadingDialog.setTypeface2(AppUtils.getDefaultTypeface());
            loadingDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each teardown step has its own try, so one failure does not skip the others. stateHelper is
     * null if setupAdapter never ran.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(eventSubscriber3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            contentAdapter.removeLoadStateListener(stateHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (loadingDialog != null)
                loadingDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
