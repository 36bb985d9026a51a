/*
 * AppItemView shows one app tile: its title, its icon, and an action button. setData stores the
 * AppInfo, loads the icon, sets the button label from the installed-app cache and tints the
 * background by the app's enabled state. A click on the row or the button goes to handleClick,
 * which picks the action by comparing the button's current label with the install, update and run
 * strings. The label written by updateStatus therefore decides whether a click offers a download,
 * offers an update, or launches the app. setData must run before any click, since every handler
 * reads the stored app.
 */
package ir.lanveto.kowsarnet.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.api.ApiUrls;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.service.domain.AppInfo;
import ir.lanveto.kowsarnet.service.domain.Tile;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.DownloadHelper;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.DataView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.util.ArrayList;

public class AppItemView extends FrameLayout implements DataView<AppInfo> {

    private Context context;
    private ButtonEx actionButton;
    private TextViewEx titleView;
    private LinearLayout rootLayout;
    private ImageView iconView;
    private AppInfo app;
    /**
     * Snapshot of KowsarnetApplication.cachedItems, re-read on every updateStatus call.
     * installedApp is the tile whose text equals this app's package name, or null when there is no
     * match.
     */
    private ArrayList<Tile> installedApps;
    private Tile installedApp;

    public AppItemView(Context context) {
        this(context, null);
    }

    // Picks the button label from the installed version of this app, if any.
    private void updateStatus() {
        installedApps = KowsarnetApplication.cachedItems;
        installedApp = null;

        // The loop has no break, so when several tiles carry the same package name the last one
        // wins. A null or empty cache leaves installedApp null, which gives the install label.
        if (installedApps != null && installedApps.size() > 0) {
            for (int i = 0; i < installedApps.size(); i++) {
                if (installedApps.get(i).getText().equals(app.getPackageName())) {
                    installedApp = installedApps.get(i);
                }
            }
        }
        if (!app.isGroup()) {
            if (installedApp != null && installedApp.getText() != null && !installedApp.getText().equals("")) {
                // Tile number is the installed version. For example, installed 3 against store
                // version 5 gives the update label, while 5 against 5 gives run.
                if (installedApp.getNumber() < app.getVersion()) {
                    actionButton.setText(context.getResources().getString(R.string.apps_status_update));
                } else {
                    actionButton.setText(context.getResources().getString(R.string.apps_status_run));
                }
            } else {
                actionButton.setText(context.getResources().getString(R.string.apps_status_install));
            }
        } else {
            actionButton.setText(context.getResources().getString(R.string.apps_status_run));
        }
    }

    /**
     * Non-public apps get a confirm dialog before anything happens. Public apps skip the dialog
     * and open the store URL at once.
     */
    private void showMessage(CharSequence message) {

        if (!app.isPublic()) {
            AlertDialogs.showConfirmDialog(context, message, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is dismissed for any button, but only the positive button acts.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // When ApiUrls.debugMode is true the APK is downloaded in-app;
                            // otherwise the store URL is opened.
                            if (!isNotDebugMode())
                                DownloadHelper.downloadApk(context, app.getStoreUrl(), app.getName(), app.getTitle());
                            else
                                NavigationUtils.openUrl(context, app.getStoreUrl());
                            break;
                    }
                }

            }).show();

        } else
            NavigationUtils.openUrl(context, app.getStoreUrl());
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                // The row and the button share one listener, so both routes run the same
                // handleClick.
                case R.id.btn_app:
                case R.id.ln_root:
                    handleClick();
                    break;
            }
        }
    };

    private void handleClick() {
        // Groups never use the label. Their store URL is parsed as a numeric group id for
        // openGroupPosts, so a non-numeric value makes Long.parseLong throw.
        if (!app.isGroup()) {
            if (app.isEnable()) {
                // Dispatch depends on the label that updateStatus set. Any text other than install
                // or update falls through to launchApp.
                String status = actionButton.getText().toString();

                if (status.equals(context.getResources().getString(R.string.apps_status_install)))
                    showMessage(String.format(context.getResources().getString(R.string.message_download_app), app.getTitle()));
                else if (status.equals(context.getResources().getString(R.string.apps_status_update)))
                    showMessage(String.format(context.getResources().getString(R.string.message_update_app), app.getTitle()));

                else
                    launchApp();
            } else if (app.getStoreUrl() != null && !app.getStoreUrl().equals("")) {
                // A disabled app that has a store URL gets the "disabled" toast. One with a null
                // or empty URL gets the "no release" toast, matching the red and gray backgrounds
                // set in setData.
                AppUtils.showLongToast(getContext(), getContext().getResources().getString(R.string.apps_disable_msg)).show();
            } else
                AppUtils.showLongToast(getContext(), getContext().getResources().getString(R.string.apps_no_release_msg)).show();
        } else
            NavigationUtils.openGroupPosts(context, Long.parseLong(app.getStoreUrl()));
    }

    /**
     * Returns the inverse of ApiUrls.debugMode. showMessage calls the download path when this is
     * false.
     */
    public boolean isNotDebugMode() {
        boolean showDev = !(ApiUrls.debugMode);
        return showDev;
    }

    public void launchApp() {

        // Uses the package manager of the activity held in KowsarnetApplication.currentActivity,
        // so that field must be set when a click arrives.
        PackageManager manager = KowsarnetApplication.currentActivity.getPackageManager();
        Intent intent;
        try {
            intent = manager.getLaunchIntentForPackage(app.getPackageName());
            // A null launch intent means the package cannot be launched, so the user is offered
            // the download instead.
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                KowsarnetApplication.currentActivity.startActivity(intent);
            } else
                showMessage(String.format(context.getResources().getString(R.string.message_download_app), app.getTitle()));

        } catch (ActivityNotFoundException e) {
            // If the launcher activity cannot be started, the user gets the same download prompt
            // as a missing package.
            e.printStackTrace();
            showMessage(String.format(context.getResources().getString(R.string.message_download_app), app.getTitle()));
        }
    }

    public AppItemView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AppItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.whc_apps_view, this);

        // The views are looked up in whc_apps_view. The ids ln_root and btn_app must match the
        // cases in clickListener.
        rootLayout = (LinearLayout) findViewById(R.id.ln_root);
        titleView = (TextViewEx) findViewById(R.id.app_title);
        actionButton = (ButtonEx) findViewById(R.id.btn_app);
        titleView.setTypeface(AppUtils.getDefaultTypeface());
        actionButton.setTypeface(AppUtils.getDefaultTypeface());
        iconView = (ImageView) findViewById(R.id.app_icon);

        rootLayout.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
    }

    @Override
    public void setData(AppInfo data) {
        // app is assigned first because updateStatus and the later checks read it.
        app = data;
        titleView.setText(data.getTitle());

        // With no icon URL the ImageView keeps whatever the layout or a previous bind left in it.
        if (app.getIcon() != null)
            ImageLoader.loadImage(context, iconView, app.getIcon(), R.mipmap.ic_def_apps_icon);
        updateStatus();

        // Background coding: disabled with a store URL is red_100, disabled without one is
        // gray_200, and enabled is white.
        if (!app.isEnable()) {
            if (app.getStoreUrl() != null && !app.getStoreUrl().equals(""))
                rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.red_100));
            else
                rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.gray_200));

        } else
            rootLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));


    }

}
