/*
 * Static helpers that turn app objects and link strings into screen changes: they build Intents
 * and start activities for posts, groups, circles, users and messages, show confirm dialogs and
 * popup menus, and hand each chosen action to a task class. Link text flows from fromHtml through
 * replaceUrlSpans into RoutedLinkSpan, whose click calls routeLink; routeLink picks a handler by
 * URI scheme and reads extra path parts from the link's visible text with getUrlFragmentPath.
 * getIntentFromRouteLink maps the same schemes to an Intent without starting it. Shared state is
 * the static enabled flag, which lets forceLogout run once until setEnabled(true), plus the
 * AppSettings and CacheManager singletons that the logout paths clear. The file also holds
 * notification builders, input validators, HTML rewriting and asset reading.
 */
package ir.lanveto.kowsarnet.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.cocosw.bottomsheet.BottomSheet;
import com.etsy.android.grid.StaggeredGridView;
import com.koushikdutta.async.future.FutureCallback;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.AddGroupActivity;
import ir.lanveto.kowsarnet.app.AdvertisementActivity;
import ir.lanveto.kowsarnet.app.AlertDialogs;
import ir.lanveto.kowsarnet.app.AppSettings;
import ir.lanveto.kowsarnet.app.AvatarEditActivity;
import ir.lanveto.kowsarnet.app.CircleMembersActivity;
import ir.lanveto.kowsarnet.app.CommentEditDialog;
import ir.lanveto.kowsarnet.app.CommentMenuDialog;
import ir.lanveto.kowsarnet.app.CreatePostActivity;
import ir.lanveto.kowsarnet.app.EditGroupActivity;
import ir.lanveto.kowsarnet.app.FeedbackActivity;
import ir.lanveto.kowsarnet.app.GroupMemberShipActivity;
import ir.lanveto.kowsarnet.app.GroupMembersActivity;
import ir.lanveto.kowsarnet.app.GroupPostsActivity;
import ir.lanveto.kowsarnet.app.GroupsActivity;
import ir.lanveto.kowsarnet.app.GroupsByCategoryActivity;
import ir.lanveto.kowsarnet.app.GroupsCategoryActivity;
import ir.lanveto.kowsarnet.app.HashTagPostsActivity;
import ir.lanveto.kowsarnet.app.HomeActivity;
import ir.lanveto.kowsarnet.app.HtmlViewActivity;
import ir.lanveto.kowsarnet.app.InputDialog;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.app.ListChoiceDialog;
import ir.lanveto.kowsarnet.app.MessageActivity;
import ir.lanveto.kowsarnet.app.MostUsedTagsActivity;
import ir.lanveto.kowsarnet.app.PeopleActivity;
import ir.lanveto.kowsarnet.app.PeopleByTagsActivity;
import ir.lanveto.kowsarnet.app.PostActivity;
import ir.lanveto.kowsarnet.app.DocumentTypesDialog3;
import ir.lanveto.kowsarnet.app.PostSearchActivity;
import ir.lanveto.kowsarnet.app.ProfileActivity;
import ir.lanveto.kowsarnet.app.ProfileEditActivity;
import ir.lanveto.kowsarnet.app.ReportDialog;
import ir.lanveto.kowsarnet.app.SearchAllActivity;
import ir.lanveto.kowsarnet.app.SendMessageActivity;
import ir.lanveto.kowsarnet.content.ActionTask;
import ir.lanveto.kowsarnet.content.CategoryLookupTask;
import ir.lanveto.kowsarnet.content.ChangeCollectionStatusTask;
import ir.lanveto.kowsarnet.content.CreateCircleTask;
import ir.lanveto.kowsarnet.content.CurrentUserRequest;
import ir.lanveto.kowsarnet.content.DeleteCircleRequest;
import ir.lanveto.kowsarnet.content.DomainActionTask;
import ir.lanveto.kowsarnet.content.EditCircleTask;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.GroupActionTask;
import ir.lanveto.kowsarnet.content.ModeHolder;
import ir.lanveto.kowsarnet.content.PostActionTask;
import ir.lanveto.kowsarnet.content.UserUpdateTask;
import ir.lanveto.kowsarnet.content.RegisterTask;
import ir.lanveto.kowsarnet.content.SubmitFormTask;
import ir.lanveto.kowsarnet.content.ActionModeHolder;
import ir.lanveto.kowsarnet.content.UserListTask;
import ir.lanveto.kowsarnet.service.authenticator.AuthTokenManager;
import ir.lanveto.kowsarnet.service.authenticator.AuthenticatorActivity;
import ir.lanveto.kowsarnet.service.domain.AppVersion;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.Comment;
import ir.lanveto.kowsarnet.service.domain.CommentAction;
import ir.lanveto.kowsarnet.service.domain.FeedType;
import ir.lanveto.kowsarnet.service.domain.Group;
import ir.lanveto.kowsarnet.service.domain.Group2;
import ir.lanveto.kowsarnet.service.domain.Group3;
import ir.lanveto.kowsarnet.service.domain.GroupAction;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.service.domain.Label;
import ir.lanveto.kowsarnet.service.domain.Message;
import ir.lanveto.kowsarnet.service.domain.MessageAction;
import ir.lanveto.kowsarnet.service.domain.ModuleLinks;
import ir.lanveto.kowsarnet.service.domain.OwnershipType;
import ir.lanveto.kowsarnet.service.domain.Post;
import ir.lanveto.kowsarnet.service.domain.PostAction;
import ir.lanveto.kowsarnet.service.domain.MenuPost;
import ir.lanveto.kowsarnet.service.domain.User;
import ir.lanveto.kowsarnet.service.push_service.PushRegistrar;
import ir.lanveto.kowsarnet.view.ContactListAdapter;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import app.api.ApiUrls;
import app.api.CacheManager;
import app.api.KowsarnetServiceApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import ly.count.android.sdk.Countly;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Every member is static and the class holds no instance state of its own, so the click listeners
 * and the enabled flag are shared by every screen in the process.
 */
public class NavigationUtils {

    /**
     * Guard for forceLogout: while true, a forced logout runs; forceLogout sets it to false before
     * doing any work, so repeated calls are ignored until setEnabled(true) resets it.
     */
    public static boolean enabled = true;

    /**
     * Shared list-click handler for post feeds; it can be set on a ListView, a StaggeredGridView
     * or any other AdapterView.
     */
    public static AdapterView.OnItemClickListener postItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A ModeHolder with EventType.ADD goes out on the default EventBus before the item is
            // resolved, so subscribers are told even when the lookup below fails or the row is a
            // MenuPost.
            EventBus.getDefault().post(new ModeHolder(EventType.ADD));
            // The position is shifted down by the header count of the list or grid; other
            // AdapterView types subtract nothing. Example: a ListView with one header and a tap on
            // position 3 looks up item 2.
            int itemPosition = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0);
            try {
                Post post = (Post) parent.getItemAtPosition(itemPosition);
                // MenuPost rows are posts too, but they are not opened as a post screen.
                if (!(post instanceof MenuPost)) {
                    NavigationUtils.openPost(view.getContext(), post);
                }
            } catch (Exception e) {
                // A failed cast or lookup, such as a row that does not hold a Post, is printed and
                // the tap is ignored.
                e.printStackTrace();
            }
        }
    };

    /**
     * Same header-adjusted lookup as the post listener, but the row must be a Group3 and it opens
     * that group's posts screen.
     */
    public static AdapterView.OnItemClickListener groupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemPosition = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0);
            try {
                // A row holding any other type throws ClassCastException, which the catch below
                // prints and ignores.
                Group3 group = (Group3) parent.getItemAtPosition(itemPosition);
                NavigationUtils.showGroupPostsForGroup(view.getContext(), group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same header-adjusted lookup; the row must be a User and it opens that user's profile, and
     * showProfile ignores a null user.
     */
    public static AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemPosition = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0);
            try {
                User user = (User) parent.getItemAtPosition(itemPosition);
                NavigationUtils.showProfile(view.getContext(), user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same header-adjusted lookup; the row must be a Group2 circle and it opens its member list.
     */
    public static AdapterView.OnItemClickListener circleItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int itemPosition = position - (parent instanceof ListView ? ((ListView) parent).getHeaderViewsCount()
                    : parent instanceof StaggeredGridView ? ((StaggeredGridView) parent).getHeaderViewsCount() : 0);
            try {
                Group2 circle = (Group2) parent.getItemAtPosition(itemPosition);
                NavigationUtils.showCircleMembers(view.getContext(), circle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only a true value lets forceLogout run again after it has turned the flag off.
     */
    public static void setEnabled(boolean value)
    {
        enabled=value;
    }

    /**
     * Opens the comment editor for a new comment on the post and submits it through PostActionTask
     * with PostAction.Comment.
     */
    public static void writeComment(Context context, Post post) {

        final CommentEditDialog dialog = new CommentEditDialog(context);
        CommentEditDialog.TextSubmitListener listener = new CommentEditDialog.TextSubmitListener() {
            @Override
            public void onSubmit(String text) {
                // Empty text only shows a toast; the dialog stays open so the user can type.
                if (StringUtils.isEmpty(text)) {
                    AppUtils.showLongToastRes(context, R.string.message_write_your_comment).show();
                } else {
                    Bundle additionalTaskData = new Bundle();
                    // The comment body travels to the task in a Bundle under the key comment_text,
                    // the same key editComment uses.
                    additionalTaskData.putString("comment_text", text);
                    final PostAction action = PostAction.Comment;
                    PostActionTask task = new PostActionTask(post, action, additionalTaskData);
                    task.runWithMessageAndCallback(context, action.getProgressMessage(post),new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception e, Boolean result) {
                            // Boolean.TRUE.equals also covers a null result, so the dialog closes
                            // only on a confirmed success; on failure it stays open with the typed
                            // text for another try.
                            if(Boolean.TRUE.equals(result)){
                                dialog.dismiss();
                            }
                        }
                    });

                }
            }
        };

        dialog.setTitle(R.string.write_comment);
        dialog.setCallback(listener);
        dialog.show();
    }
    /**
     * Loads the list for the post's group through UserListTask, showing the receiving message
     * while it runs, then opens DocumentTypesDialog3 bound to the post and that list.
     */
    public static void showEditPostCategoryDialog(Context context, Post post) {

        new UserListTask(post.getGroup().getId()).runWithResourceAndCallback(context, R.string.receiving, new FutureCallback<List<Group>>() {
            @Override
            public void onCompleted(Exception e, List<Group> result) {
                // Nothing is shown on an error, a null result or an empty list; the user gets no
                // dialog in those cases.
                if (e == null&& result != null) {
                    if (result.size() > 0) {

                        // The result is copied into a new ArrayList, so the dialog gets its own
                        // list and not the one the task returned.
                        List<Group> categories = new ArrayList<>();
                        categories.addAll(result);
                        DocumentTypesDialog3 categoryDialog = new DocumentTypesDialog3(context, R.style.Theme_Kowsarnet_Dialog_Alert);
                        categoryDialog.bindDocumentTypes(post, categories);
                        categoryDialog.show();
                    }
                }
            }
        });


    }
    /**
     * Shows a report dialog for the post; when it is submitted, the user's title and description
     * are sent by PostActionTask with PostAction.Report under the keys report_title and
     * report_description.
     */
    public static void reportPost(final Context context, final Post post) {
        ReportDialog.ReportListener listener = new ReportDialog.ReportListener() {
            @Override
            public void onSubmit(String description, String title) {
                Bundle additionalTaskData = new Bundle();
                additionalTaskData.putString("report_title", title);
                additionalTaskData.putString("report_description", description);
                final PostAction action = PostAction.Report;
                new PostActionTask(post, action, additionalTaskData).runWithMessage(context, action.getProgressMessage(post));
            }
        };

        // The report subject shows at most the first 50 characters of the post
        String content = post.getPureContent() != null && post.getPureContent().length() > 50 ?
                post.getPureContent().substring(0, 50) : post.getPureContent();

        // A null pure content passes through unchanged and becomes the title text. Content of 120
        // characters is cut to its first 50 before setTitleWithEllipsis.
        ReportDialog dialog = new ReportDialog(context);
        dialog.setTitleRes(R.string.dialog_report_title);
        dialog.setInputMinLines(2);
        dialog.setTitleWithEllipsis(content);
        dialog.setReportListener(listener);
        dialog.show();
    }
    /**
     * Reports a user: on submit, SubmitFormTask gets the user, the user's name as subject and the
     * typed description; the title argument of the listener is not passed on.
     */
    public static void reportUser(final Context context, final User user) {
        ReportDialog.ReportListener listener = new ReportDialog.ReportListener() {
            @Override
            public void onSubmit(String description, String title) {
                new SubmitFormTask(user, user.getName2(), description)
                        .runWithMessage(context, context.getResources()
                                .getString(R.string.dialog_report_user_progress));
            }
        };

        ReportDialog dialog = new ReportDialog(context);
        dialog.setTitleRes(R.string.dialog_report_user_title);
        dialog.setInputHint(R.string.dialog_report_user_hint_input);
        dialog.setInputMinLines(2);
        // The description must reach 10 characters before the dialog accepts it, and the input
        // starts two lines tall.
        dialog.setMinLength(10);
        dialog.setTitleText(user.getName2()); // Default description as name
        dialog.setReportListener(listener);
        dialog.show();
    }
    /**
     * Reports a comment: on submit, RegisterTask gets the comment with the dialog's title and
     * description, under a progress message from resources.
     */
    public static void reportComment(final Context context, final Comment comment) {
        ReportDialog.ReportListener listener = new ReportDialog.ReportListener() {
            @Override
            public void onSubmit(String description, String title) {
                new RegisterTask(comment, title, description)
                        .runWithMessage(context, context.getResources()
                                .getString(R.string.dialog_report_comment_progress));
            }
        };

        ReportDialog dialog = new ReportDialog(context);
        dialog.setTitleRes(R.string.dialog_report_comment_title);
        dialog.setInputHint(R.string.dialog_report_comment_progress);
        dialog.setInputMinLines(2);
        dialog.setMinLength(10);
        // The title field starts filled with the comment's editable text, so the report names the
        // comment by default.
        dialog.setTitleText(comment.getTextForEdit());
        dialog.setReportListener(listener);
        dialog.show();
    }
    /**
     * Opens the post composer in reshare mode with the post's pure content as the reshare_info
     * extra.
     */
    public static void resharePost(Context context, Post post) {

        // Resharing a reshare points at the original post. Example: post 99 whose reshare info has
        // main post id 42 sends post_id 42; a plain post 99 sends 99.
        int postId = post.getReshareInfo() != null ?
                post.getReshareInfo().getMainPostId() : post.getId();

        Intent intent = new Intent(context, CreatePostActivity.class)
                .putExtra("post_id", postId)
                .putExtra("reshare_info", post.getPureContent());

        context.startActivity(intent);
    }
    /**
     * The circle travels as a Gson JSON string in the circle extra, so CircleMembersActivity gets
     * a serialized copy and not the caller's object.
     */
    public static void showCircleMembers(Context context, Group2 circle) {
        context.startActivity(new Intent(context, CircleMembersActivity.class)
                .putExtra("circle", KowsarnetServiceApi.getGson().toJson(circle)));
    }
    /**
     * Puts a home-screen shortcut on the launcher that opens GroupPostsActivity for the group,
     * with its icon cropped to a circle.
     */
    public static void createGroupShortcut(Context context, Group3 group, Bitmap icon) {
        // The application context keeps the shortcut intent from holding the caller's activity,
        // and ACTION_MAIN is set because launchers start shortcut intents as main entries.
        Intent shortcutIntent = new Intent(context.getApplicationContext(), GroupPostsActivity.class).putExtra("group_id", group.getId());
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        // Below API 26 the legacy launcher broadcast is used; duplicate=false asks the launcher
        // not to add a second copy of the same shortcut.
        if (android.os.Build.VERSION.SDK_INT < 26) {

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, group.getName());
            try {
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getCircularBitmap(icon));
            } catch (Exception e) {
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, getCircularBitmap(icon));
            }
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            intent.putExtra("duplicate", false);
            context.sendBroadcast(intent);
        } else {
            // From API 26 the group id is the shortcut id, so pinning the same group again reuses
            // that id; the system asks the user to confirm the pin, and no callback is passed.
            ShortcutInfoCompat.Builder pinShortcutInfo = new ShortcutInfoCompat.Builder(context, String.valueOf(group.getId()));
            pinShortcutInfo.setIntent(shortcutIntent);
            pinShortcutInfo.setShortLabel(group.getName());
            pinShortcutInfo.setIcon(IconCompat.createWithBitmap(getCircularBitmap(icon)));
            ShortcutManagerCompat.requestPinShortcut(context, pinShortcutInfo.build(), null);
        }

        // The confirmation toast shows in both branches right after the request, whatever the
        // launcher or the user decides.
        AppUtils.showLongToast(context, String.format(context.getResources()
                        .getString(R.string.create_group_shortcut_toast),
                group.getName()))
                .show();

    }
    /**
     * Returns a new ARGB_8888 bitmap the size of the input that holds only the part of the image
     * inside a circle; the input bitmap is not changed.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so pixels outside the circle stay clear in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        // Center and radius use integer division by width. Example: a 100x60 bitmap gets center
        // (50,30) and radius 50, so the circle is cut off at the top and bottom edges.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, so the bitmap is
        // masked to the circle's shape and the circle's color does not show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    /**
     * Returns a builder for notifications that may make sound. On Android O and later it first
     * registers the channel named by the default_notification_channel_id resource, creating or
     * updating it on every call.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        NotificationCompat.Builder notificationBuilder;
        String channelId = context.getResources().getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The same resource string is both the channel id and its user-visible name, and high
            // importance lets notifications appear as heads-up.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // With the app's notification-sound setting off, the channel gets no sound and a
            // single zero-length vibration pattern together with vibration turned off.
            if (!AppSettings.getInstance().isNotificationSoundEnabled()) {
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
            } else {
                // Sonification content and notification usage tell the system to play the default
                // notification tone as a notification sound.
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), audioAttributes);
            }

            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
        } else
            notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(1002));
        return notificationBuilder;

    }
    /**
     * Like createNotificationBuilder but never audible: the channel is set up with no sound or
     * vibration, and the builder itself is marked silent.
     */
    public static NotificationCompat.Builder createSilentNotificationBuilder(Context context) {
        NotificationCompat.Builder notificationBuilder;
        // It uses the same channel id resource as the sounding builder, so both builders post into
        // one channel on Android O and later.
        String channelId = context.getResources().getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel = new NotificationChannel(channelId,
                    channelId,
                    NotificationManager.IMPORTANCE_HIGH);

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});

            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(context, channel.getId());
        } else
            notificationBuilder = new NotificationCompat.Builder(context, String.valueOf(1002));

        // setSound(null) and setSilent(true) also silence each notification on versions without
        // channels, where no channel settings apply.
        notificationBuilder.setSound(null);
        notificationBuilder.setSilent(true);
        return notificationBuilder;
    }

    /**
     * Asks for confirmation first; the dialog closes on any button, and DeleteCircleRequest runs
     * only for the positive button.
     */
    public static void deleteCircle(final Context context, final Group2 circle) {
        AlertDialogs.showConfirmDialogById(context, R.string.message_delete_circle_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    new DeleteCircleRequest(circle)
                                            .runWithResource(context, R.string.deleting_circle);
                                }
                            }
                        })
                .show();
    }

    /**
     * Confirmed comment deletion goes through DomainActionTask with CommentAction.Delete; the post
     * is passed along with the comment so the task knows where the comment lives.
     */
    public static void deleteComment(final Context context, final Post post, final Comment comment) {
        AlertDialogs.showConfirmDialogById(context, R.string.message_delete_comment_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final CommentAction action = CommentAction.Delete;

                    new DomainActionTask(post, comment, action).runWithMessage(context, action.getProgressMessage(comment));
                }
            }
        }).show();
    }

    /**
     * The isSent flag is passed unchanged to ActionTask, so the delete targets the sent or the
     * received copy of the message.
     */
    public static void deleteMessage(final Context context, final Message message, final boolean isSent) {
        AlertDialogs.showConfirmDialogById(context, R.string.message_delete_message_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    final MessageAction action = MessageAction.Delete;
                    new ActionTask(message, action, isSent)
                            .runWithMessage(context, action.getProgressMessage());
                }
            }
        }).show();
    }

    /**
     * Confirmed post deletion runs PostActionTask with PostAction.Delete and that action's
     * progress text for the post.
     */
    public static void deletePost(final Context context, final Post post) {
        AlertDialogs.showConfirmDialogById(context, R.string.message_delete_post_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    final PostAction action = PostAction.Delete;
                                    new PostActionTask(post, action)
                                            .runWithMessage(context, action.getProgressMessage(post));
                                }
                            }
                        })
                .show();
    }
    /**
     * Shows the given message in a yes/no dialog; only the positive button starts the download
     * lookup.
     */
    public static void askToDownloadBlogApp(CharSequence message, final Context context) {
        AlertDialogs.showConfirmDialog(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_POSITIVE)
                    NavigationUtils.downloadBlogApp(context);
            }
        }).show();
    }
    /**
     * Asks the server, through CategoryLookupTask, for the latest version of the package named in
     * resources, passing this app's version code; a good reply starts an APK download through
     * DownloadHelper.
     */
    private static void downloadBlogApp(Context context) {
        int currentVerionCode =  AppSettings.getInstance().getVersionCode();
        new CategoryLookupTask(currentVerionCode, context.getResources().getString(R.string.kowsarblog_app_pakage)).runWithMessageAndCallback(context, context.getResources().getString(R.string.get_down_link_app_kowsarblog_msg), new FutureCallback<AppVersion>() {

            @Override
            public void onCompleted(Exception e, AppVersion result) {

                // Any error or null result only shows the connection-failure toast; no retry is
                // made.
                if (result != null && e == null) {

                    DownloadHelper.downloadApk(context, result.getDownloadUrl(), context.getResources().getString(R.string.kowsarblog_name), context.getResources().getString(R.string.kowsarblog_title));
                } else {
                    AppUtils.showLongToastRes(context, R.string.connection_fail).show();
                }

            }
        });
    }

    /**
     * A null launch intent for the package named in resources means it is not installed, so the
     * user is asked to download it; otherwise the post's full content is sent to it as text.
     */
    public static void shareToBlogApp(Context context, Post post) {
        PackageManager packageManager = context.getPackageManager();
        try {
            if (packageManager.getLaunchIntentForPackage(context.getResources()
                    .getString(R.string.kowsarblog_app_pakage)) == null) {
                askToDownloadBlogApp(String.format(context.getResources().getString(R.string.message_download_app),
                        context.getResources().getString(R.string.kowsarblog_title)), context);
            } else {
                shareText(context, post.getContent());
            }
        } catch (Exception e) {
            // Package lookup or share failures are printed and nothing else happens.
            e.printStackTrace();
        }
    }

    /**
     * Renames a circle: the input dialog starts with the current name, checks input with the
     * circle-name validator and hands the result to EditCircleTask.
     */
    public static void editCircle(final Context context, final Group2 circle) {
        InputDialog.Callback callback = new InputDialog.Callback() {
            @Override
            public void onResult(String text) {
                new EditCircleTask(circle, text)
                        .runWithResource(context, R.string.editing_circle);
            }
        };

        InputDialog dialog = new InputDialog(context);
        dialog.setCallback(callback);
        dialog.setValidationType(InputValidator.INSERT_CIRCLE_NAME);
        dialog.setTitle(R.string.message_enter_circle_name);
        dialog.setText2(circle.getName());
        dialog.show();
    }

    /**
     * Opens the comment editor filled with the comment's current text; the submitted text goes to
     * DomainActionTask with CommentAction.Edit under the same comment_text key that writeComment
     * uses.
     */
    public static void editComment(final Context context, final Post post, final Comment comment) {
        CommentEditDialog.TextSubmitListener listener = new CommentEditDialog.TextSubmitListener() {
            @Override
            public void onSubmit(String text) {
                Bundle additionalTaskData = new Bundle();
                additionalTaskData.putString("comment_text", text);
                final CommentAction action = CommentAction.Edit;
                new DomainActionTask(post, comment, action, additionalTaskData)
                        .runWithMessage(context, action.getProgressMessage(comment));
            }
        };

        CommentEditDialog dialog = new CommentEditDialog(context);
        dialog.setText3(comment.getText());
        dialog.setCallback(listener);
        dialog.show();
    }

    /**
     * The post travels as Gson JSON with post_is_edit set; the host activity is finished after the
     * editor starts, so going back from the editor does not return to it.
     */
    public static void editPost(Activity host, Post post) {
        host.startActivity(new Intent(host, CreatePostActivity.class)
                .putExtra("post_is_edit", true)
                .putExtra("post", KowsarnetServiceApi.getGson().toJson(post)));
        host.finish();
    }



    /**
     * Form-encodes text as UTF-8 for use in a query string. Example: "a b&c" becomes "a+b%26c".
     */
    public static String urlEncode(String text) {

        String sharer = null;
        try {
            sharer = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            sharer = "";
            e.printStackTrace();
        }


        return sharer;
    }
    /**
     * Sends plain text to one fixed share receiver activity of another package through a chooser.
     * Because the intent names an explicit component, the chooser offers only that target.
     */
    public static void shareText(Context context, String txt) {
        try {


            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, txt);
            sharingIntent.setType("text/plain");
            sharingIntent.setComponent(new ComponentName("ir.lanveto.kowsarblog", "ir.lanveto.kowsarblog.ui.ShareIntentReceiverActivity"));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If the target is not installed, starting the chooser can fail; that exception is
            // printed and swallowed here.
            context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_title)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the post composer with the target group passed as Gson JSON, so the new post is made
     * inside that group.
     */
    public static void createGroupPost(Context context, Group3 group) {
        Intent intent = new Intent(context, CreatePostActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));

        context.startActivity(intent);
    }

    public static void showSearchAll(Context context) {
        Intent intent = new Intent(context, SearchAllActivity.class);

        context.startActivity(intent);
    }

    /**
     * Asks for a circle name, checked with the circle-name validator, and creates the circle
     * through CreateCircleTask; no callback is attached, so the result is not shown here.
     */
    public static void createCircle(Context context) {
        InputDialog.Callback callback = new InputDialog.Callback() {
            @Override
            public void onResult(String text) {
                new CreateCircleTask(text)
                        .runWithResource(context, R.string.creating_new_circle);
            }
        };

        InputDialog dialog = new InputDialog(context);
        dialog.setCallback(callback);
        dialog.setValidationType(InputValidator.INSERT_CIRCLE_NAME);
        dialog.setTitle(R.string.message_enter_circle_name);
        dialog.show();
    }

    /**
     * Shows a multi-choice list of the user's circles, with a "create new circle" row at the top
     * and a "remove friend" footer. On confirm, the checked circles are sent to
     * ChangeCollectionStatusTask as the user's new set of circles.
     */
    public static void showCircleChooser(final Context context, final User user) {
        final ListChoiceDialog dialog = new ListChoiceDialog(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        final ContactListAdapter adapter = new ContactListAdapter(context, R.layout.multi_choice_circle_item, R.id.text_view);
        ListChoiceDialog.MultiChoiceListener multiChoiceListener = new ListChoiceDialog.MultiChoiceListener() {
            @Override
            public void onMultiChoice(SparseBooleanArray selections) {

                try {
                    // Selections are keyed by list row, header included. Example: one header and
                    // selections {1:true, 3:false, 4:true} give adapter items 0 and 3.
                    final int size = adapter.getCount();
                    final List<Group2> collections =
                            new ArrayList<>(size);
                    final int offset = dialog.getListView().getHeaderViewsCount();

                    // The loop runs to the smaller of the adapter size and the number of selection
                    // entries, and only keys whose value is true are kept.
                    for (int i = 0; i < size; ++i)
                        if (i < selections.size()) {
                            final int key = selections.keyAt(i);
                            if (selections.get(key)) {
                                Group2 circle = (Group2)adapter.getItem(key - offset);
                                collections.add(circle);
                            }
                        }

                    new ChangeCollectionStatusTask(user, collections)
                            .runWithResource(context, R.string.editing_circles);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // When a circle is created from inside the chooser, the new circle is appended to the list
        // and checked at once.
        final FutureCallback<Group2> creationCallback = new FutureCallback<Group2>() {
            @Override
            public void onCompleted(Exception error, final Group2 collection) {
                if (collection != null && error == null) {
                    try {
                        // Pending adapter loading is cancelled first so a load finishing later
                        // cannot replace the list holding the added circle.
                        adapter.cancelLoad();
                        // Posting to the list view runs the adapter change on the UI thread,
                        // because the task callback may arrive on another thread.
                        dialog.getListView()
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.addItem(collection);
                                        adapter.notifyDataSetChanged();

                                        // The new item is the last row, because the header is
                                        // counted but the footer lives outside the list. Example:
                                        // a header plus three circles, one of them new, gives
                                        // count 5 and row 4.
                                        int item = dialog.getListView().getCount() - 1;

                                        dialog.setItemCheckedState(item, true);
                                        dialog.getListView().setSelection(item);
                                    }
                                });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        // The name dialog opened from the header row creates the circle and reports back through
        // creationCallback.
        final InputDialog.Callback dialogCallback = new InputDialog.Callback() {
            @Override
            public void onResult(String text) {
                new CreateCircleTask(text)
                        .runWithResourceAndCallback(context, R.string.creating_new_circle, creationCallback);
            }
        };
        // One listener serves the header row and the footer row and tells them apart by view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.create_new_circle:
                        InputDialog createCircleDialog = new InputDialog(context);
                        createCircleDialog.setCallback(dialogCallback);
                        createCircleDialog.setValidationType(InputValidator.INSERT_CIRCLE_NAME);
                        createCircleDialog.setTitle(R.string.message_enter_circle_name);
                        createCircleDialog.show();
                        break;
                    // Removing the friend closes the chooser first, then runs UserUpdateTask for
                    // the user.
                    case R.id.remove_friend:
                        dialog.dismiss();
                        new UserUpdateTask(user)
                                .runWithResource(context, R.string.removing_friend);
                }
            }
        };

        dialog.setTypeface2(AppUtils.getDefaultTypeface());

        View view = LayoutInflater.from(context)
                .inflate(R.layout.create_new_circle_item, dialog.getListView(), false);
        view.findViewById(R.id.create_new_circle)
                .setOnClickListener(clickListener);
        // The header is added before setAdapter, which older ListView versions require for headers
        // to show.
        dialog.getListView().addHeaderView(view);

        adapter.setAutoLoad(false);
        dialog.setAdapter(adapter);

        // Rows are pre-checked for circles the user already belongs to; match-up relies on Group2
        // equality through contains, and the row index adds the header offset.
        final int offset = dialog.getListView().getHeaderViewsCount();
        List<Group2> circles = user.getCircles();
        if (circles != null && circles.size() > 0) {
            for (int i = 0; i < adapter.getCount(); ++i)
                if (circles.contains(adapter.getItem(i)))
                    dialog.setItemCheckedState(offset + i, true);
        }

        // The footer is inflated against the dialog's footer_layout, so it sits below the list and
        // does not scroll with it.
        view = LayoutInflater.from(context)
                .inflate(R.layout.remove_friend_item, (ViewGroup) dialog.findViewById(R.id.footer_layout), false);
        view.findViewById(R.id.remove_friend)
                .setOnClickListener(clickListener);
        dialog.setFooterView(view);

        dialog.setMultiListener(multiChoiceListener);
        dialog.show();
    }

    /**
     * Opens a single post by numeric id; PostActivity gets only the id in the post_id extra.
     */
    public static void showPost(Context context, int postId) {
        Intent intent = new Intent(context, PostActivity.class)
                .putExtra("post_id", postId);

        context.startActivity(intent);
    }
    /**
     * Opens a group's posts, narrowed to an internal category when the link's fragment path names
     * one.
     */
    public static void showGroupPostsWithPath(Context context, long groupId,String[] path) {



        Intent intent = null;


        // A single path part without digits is not an internal category
        if(path!=null && (path.length != 1 || path[0].matches(".*\\d+.*")))
        {
            // The category id is the text after the last '-' in the first path part. Example:
            // ["news-17"] gives "17"; ["about"] has no digit and opens the plain group; a part
            // without '-' is used whole.
            intent  = new Intent(context, GroupPostsActivity.class)

                    .putExtra("group_id", groupId)
                    .putExtra("group_internal_category_id", path[0].substring(path[0].lastIndexOf("-")+1, path[0].length()));

        }else
            intent  = new Intent(context, GroupPostsActivity.class)

                    .putExtra("group_id", groupId);


        context.startActivity(intent);
    }
    public static void openGroupPosts(Context context, long groupId) {
        Intent intent = new Intent(context, GroupPostsActivity.class)

                .putExtra("group_id", groupId);

        context.startActivity(intent);
    }



    /**
     * The caller's category title is sent under the group_internal_category_id key, the same key
     * the path-based variant fills with an id.
     */
    public static void showGroupCategoryPosts(Context context, long groupId, String groupInternalCategoryTitle) {

        Intent intent = new Intent(context, GroupPostsActivity.class)

                .putExtra("group_id", groupId)
                .putExtra("group_internal_category_id",groupInternalCategoryTitle);

        context.startActivity(intent);
    }

    /**
     * A null post is ignored; only the post's id is passed on, not the object.
     */
    public static void openPost(Context context, Post post) {
        if (post == null)
            return;



        showPost(context, post.getId());
    }

    /**
     * A newly created group opens with its create response as JSON, the is_add_group flag, and its
     * GUID under group_id.
     */
    public static void showAddedGroup(Context context, GroupCreateResponse group) {
        if (group == null)
            return;

        Intent intent = new Intent(context, GroupPostsActivity.class)

                .putExtra("add_group",KowsarnetServiceApi.getGson().toJson(group))
                .putExtra("is_add_group",true)
                .putExtra("group_id", group.getGroupGuid());

        context.startActivity(intent);
    }

    /**
     * The whole group travels as Gson JSON in the group extra, not only its id; a null group is
     * ignored.
     */
    public static void showGroupPostsForGroup(Context context, Group3 group) {
        if (group == null)
            return;

        Intent intent = new Intent(context, GroupPostsActivity.class)

                .putExtra("group",KowsarnetServiceApi.getGson().toJson(group));


        context.startActivity(intent);
    }

    /**
     * Like showAddedGroup but flags is_edit_group, for reopening a group after it was edited.
     */
    public static void showEditedGroup(Context context, GroupCreateResponse group) {

        Intent intent = new Intent(context, GroupPostsActivity.class)
               .putExtra("add_group",KowsarnetServiceApi.getGson().toJson(group))
                .putExtra("is_edit_group",true)
                .putExtra("group_id", group.getGroupGuid());

        context.startActivity(intent);
    }

    public static void showGroupMembership(Context context, Group3 group) {
        Intent intent = new Intent(context, GroupMemberShipActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));

        context.startActivity(intent);
    }
    /**
     * Popup menu for a group. The group-action item shows only when the group has an action with a
     * display name, titled by that name; the edit item shows only when the user may edit the
     * group.
     */
    public static void showGroupMenu(final Activity activity, final Group3 group, View anchor) {
        if (group == null) return;
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {

                // Every item click is consumed by returning true, including ids not handled in
                // this switch.
                switch (item.getItemId()) {
                    case R.id.action_members:
                        NavigationUtils.showGroupMembers(activity, group);
                        break;
                    case R.id.edit_group:
                        NavigationUtils.showEditGroup(activity, group.getId());
                        // The activity finishes after the editor opens, so the stale group screen
                        // is dropped from the back stack.
                        activity.finish();
                        break;
                    case R.id.group_action:

                        // The action is read from the group again at click time; GroupActionTask
                        // gets the group, that action and the fixed third argument.
                        final GroupAction action = group.getGroupAction();
                        new GroupActionTask(group, action, 0).runWithMessage(activity, action.getProgressMessage(group));
                        break;
                }


                return true;
            }
        };

        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.inflate(R.menu.group_actions);
        menu.setOnMenuItemClickListener(listener);


        GroupAction action = group.getGroupAction();

        MenuItem actionItem = menu.getMenu().findItem(R.id.group_action);
        // The display name is computed twice, once to check for null and once to set the title,
        // and a missing action or item removes the group_action entry.
        if (action != null && actionItem != null && action.getDisplayName(group) != null) {
            actionItem.setTitle(action.getDisplayName(group));
            applyMenuFont(actionItem);
        } else
            menu.getMenu().removeItem(R.id.group_action);


        MenuItem editItem = menu.getMenu().findItem(R.id.edit_group);
        if (group.isUserCanEditGroup()) {
            editItem.setTitle(activity.getResources().getString(R.string.edit_group_title));
            applyMenuFont(editItem);
        } else
            menu.getMenu().removeItem(R.id.edit_group);

        menu.show();
    }

    public static void showEditGroup(Context context, long groupId) {
        Intent intent = new Intent(context, EditGroupActivity.class)

                .putExtra("group_id", groupId);

        context.startActivity(intent);
    }
    public static void showGroupMembers(Context context, Group3 group) {
        Intent intent = new Intent(context, GroupMembersActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));

        context.startActivity(intent);
    }

    /**
     * Opens the member list from the edit screen; the ownership type is sent as its string name in
     * edit_group_person_type.
     */
    public static void showGroupMembersForEdit(Context context, Group3 group,boolean isFromEdit,OwnershipType ownershipType) {
        Intent intent = new Intent(context, GroupMembersActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group))
                .putExtra("is_from_edit_group", isFromEdit)
        .putExtra("edit_group_person_type", ownershipType.toString());

        context.startActivity(intent);
    }

    /**
     * Popup menu for a post, showing only actions the post reports as allowed and titled by each
     * action's display name.
     */
    public static void showPostMenu(final Activity activity, final Post post, View anchor) {
        if (post == null) return;
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // Ids that map to no PostAction do nothing, even though the click is still
                // consumed.
                final PostAction action = PostAction.fromId(item.getItemId());

                if (action != null) {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            NavigationUtils.deletePost(activity, post);
                            break;
                        case R.id.action_edit:
                            NavigationUtils.editPost(activity, post);
                            break;
                        case R.id.action_report:
                            NavigationUtils.reportPost(activity, post);
                            break;
                        case R.id.action_reshare:
                            NavigationUtils.resharePost(activity, post);
                            break;
                        case R.id.action_edit_post_category:
                            NavigationUtils.showEditPostCategoryDialog(activity, post);
                            break;
                        case R.id.action_like:
                        case R.id.action_toggle_publication:
                        case R.id.action_toggle_comment_permission:
                        case R.id.action_change_pin_group_status:
                        // These toggles and the like action need no dialog, so they go straight to
                        // PostActionTask.
                        case R.id.action_change_poll_status:

                            new PostActionTask(post, action)
                                    .runWithMessage(activity, (action.getProgressMessage(post)));
                            break;
                        default:
                    }
                }
                return true;
            }
        };

        PopupMenu menu = new PopupMenu(activity, anchor);
        menu.inflate(R.menu.post_actions);
        menu.setOnMenuItemClickListener(listener);

        List<PostAction> actions = post.getActions();
        // Items are walked from last to first so removing one does not shift the index of items
        // not yet visited.
        for (int i = menu.getMenu().size() - 1; i >= 0; i--) {

            MenuItem menuItem = menu.getMenu().getItem(i);
            PostAction action = PostAction.fromId(menuItem.getItemId());

            // An item stays only if its id maps to a PostAction and that action is in
            // post.getActions(); every other item is removed.
            if (action != null && actions.contains(action)) {
                menuItem.setTitle(action.getDisplayName(post));
                applyMenuFont(menuItem);
            } else {
                menu.getMenu().removeItem(menuItem.getItemId());
            }
        }

        menu.show();
    }

    /**
     * The message goes as Gson JSON and the feed type as its string name; a null message is
     * ignored.
     */
    public static void showMessage(Context context, Message message, FeedType messageType) {
        if (message == null)
            return;

        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("message", KowsarnetServiceApi.getGson().toJson(message));
        intent.putExtra("message_type", messageType.toString());
        context.startActivity(intent);
    }

    /**
     * Popup menu for a message. Allowed actions come from message.getActions(isSent), and the
     * reply item is removed first for notification feeds.
     */
    public static void showMessageMenu(final Context context, final Message message, final boolean isSent, View anchor, String messageType) {
        if (message == null) return;
        try {
            PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    final MessageAction action = MessageAction.fromId(item.getItemId());
                    if (action != null) {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                NavigationUtils.deleteMessage(context, message, isSent);
                                break;
                            case R.id.action_reply:
                                // Reply opens the composer with the original message as JSON.
                                Intent intent = new Intent(context, SendMessageActivity.class)
                                        .putExtra("message", KowsarnetServiceApi.getGson().toJson(message));
                                context.startActivity(intent);
                                break;
                            default:
                                // Any other allowed action runs through ActionTask with the same
                                // isSent flag.
                                new ActionTask(message, action, isSent)
                                        .runWithMessage(context, action.getProgressMessage());
                        }
                    }
                    return true;
                }
            };

            PopupMenu menu = new PopupMenu(context, anchor);
            menu.inflate(R.menu.message_actions);
            // Comparing against FeedType.Notification's string name means messageType must be that
            // exact text for reply to be hidden.
            if (messageType.equals(FeedType.Notification.toString()))
                menu.getMenu().removeItem(R.id.action_reply);
            menu.setOnMenuItemClickListener(listener);

            List<MessageAction> actions = message.getActions(isSent);
            for (int i = menu.getMenu().size() - 1; i >= 0; i--) {

                MenuItem menuItem = menu.getMenu().getItem(i);
                MessageAction action = MessageAction.fromId(menuItem.getItemId());

                if (action != null && actions.contains(action)) {
                    menuItem.setTitle(action.getDisplayName(message));
                    applyMenuFont(menuItem);
                } else {
                    menu.getMenu().removeItem(menuItem.getItemId());
                }
            }

            menu.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid bottom sheet of share options for a post. It is built on the application's current
     * activity because the sheet needs one, while context is still used for resources and the
     * actions.
     */
    public static void showShareSheet(final Context context, final Post post, View anchor) {
        if (post == null) return;

        BottomSheet.Builder builder = new BottomSheet.Builder(KowsarnetApplication.currentActivity,
                R.style.BottomSheet_StyleDialogShare);
        builder.grid();
        builder.title(R.string.action_inner_title);
        builder.sheet(R.menu.reshare_actions);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sheet passes the chosen menu item id as which, so the cases match
                // reshare_actions ids; each branch records an analytics event first.
                switch (which) {
                    case R.id.action_copy: {
                        // Copy puts the content through Html.fromHtml and toString, so the
                        // clipboard gets plain text without markup.
                        Countly.sharedInstance().recordEvent(context.getResources().getString(R.string.copy_text), CountlyParams.getCountlyParams(context), 1);
                        ((ClipboardManager) KowsarnetApplication.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setText(Html.fromHtml(post.getContent()).toString());
                        Activity activity = KowsarnetApplication.currentActivity;
                        Toast.makeText(activity, activity.getResources().getString(R.string.copy_to_clipboard_msg), Toast.LENGTH_LONG).show();
                        break;
                    }
                    case R.id.action_copy_link:
                        NavigationUtils.copyPostLink(post, context);
                        break;
                    case R.id.action_inner_share:
                        Countly.sharedInstance().recordEvent(context.getResources().getString(R.string.reshare_kowsarnet), CountlyParams.getCountlyParams(context), 1);
                        NavigationUtils.resharePost(context, post);
                        break;
                    case R.id.action_outer_share:
                        Countly.sharedInstance().recordEvent(context.getResources().getString(R.string.reshare_out), CountlyParams.getCountlyParams(context), 1);
                        ShareHelper.sharePost(context, post, null);
                        break;
                    default:
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Records an analytics view and opens the HTML viewer on the release_note.html asset with a
     * localized title.
     */
    public static void showReleaseNotes(Context context) {
        Countly.sharedInstance().recordView(KowsarnetApplication.currentActivity.getResources().getString(R.string.latest_change));

        Intent intent = new Intent(context, HtmlViewActivity.class)
                .putExtra("title", context.getResources().getString(R.string.new_changes))
                .putExtra("asset_html", "release_note.html");

        context.startActivity(intent);
    }
    public static void showAddGroup(Context context) {

        Intent intent = new Intent(context, AddGroupActivity.class);

        context.startActivity(intent);
    }
    public static void showProfileEdit(Context context) {
        context.startActivity(new Intent(context, ProfileEditActivity.class));
    }
    public static void showGroupsCategory(Activity activity) {
        activity.startActivity(new Intent(activity, GroupsCategoryActivity.class));
    }
    /**
     * Only asks the VM to collect garbage and run finalizers; the VM may ignore the request, and
     * any exception is printed.
     */
    public static void collectGarbage() {
        try {
            System.gc();
            System.runFinalization();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void showAvatarEdit(Context context) {
        context.startActivity(new Intent(context, AvatarEditActivity.class));
    }
    public static void showPostSearch(Context context) {
        context.startActivity(new Intent(context, PostSearchActivity.class));
    }
    /**
     * NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to screens from the
     * signed-in session; it also allows a non-activity context.
     */
    public static void showAuthenticator(Context context) {
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
    /**
     * Posts an ActionModeHolder carrying the result status with EventType.EDIT on the default
     * EventBus for its subscribers.
     */
    public static void postEditEvent(BaseResponse.ResultStatus data, String text) {
        EventBus.getDefault().post(new ActionModeHolder(data, EventType.EDIT));
    }
    /**
     * Splits a link's fragment into path parts. Example: "profile#friends #myfriends" has the
     * fragment "friends #myfriends", which loses its whitespace and splits into
     * ["friends","myfriends"].
     */
    public static String[] getUrlFragmentPath(String url)
    {

        String[] result=null;
        String fragment=Uri.parse(url).getFragment();
        String fragmentWithoutWhitespaces =fragment!=null ?Uri.parse(url).getFragment().replaceAll("\\s+","") : null;
        // With no '#' the fragment is null and the method returns null, which callers take as "no
        // path".
        if(fragmentWithoutWhitespaces!=null)
        {

            result = fragmentWithoutWhitespaces.split("#");
        }

        return result;
    }
    /**
     * Handles a link inside the app by URI scheme, case-insensitive, with the host carrying the
     * id, name or query. It returns true for every known scheme, even when its handler throws, and
     * false otherwise so the caller can fall back to default link handling.
     */
    public static boolean routeLink(Context context, String url,String parentPath)
    {
        boolean resalt=false;
        Uri uri = Uri.parse(url);
        String schme =uri.getScheme();
        String[] path = getUrlFragmentPath(parentPath);

        if(ApiUrls.debugMode)
        {
            Log.e("LOG","routeLink url: " + url);
            Log.e("LOG","routeLink schema: " + schme);
            Log.e("LOG","routeLink schema: " + uri.getHost());
        }
        if("post_view".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                showPost(context, Integer.valueOf(uri.getHost()));
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("groups_profile".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                showGroupPostsWithPath(context,Integer.valueOf(uri.getHost()),path);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("user".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                showProfileByUserName(context,String.valueOf(uri.getHost()),path);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }else if("post_search".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                searchPosts(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("groups_requests".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                showGroupRequests(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("post_tag".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                showHashTagPosts(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("media".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                openMedia(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("file".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                openFile(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("image".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                openImage(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("page".equalsIgnoreCase(schme))
        {
            resalt=true;
            try {
                // Page hosts are checked one after another rather than in an else chain; since the
                // host can match only one of these names, at most one runs.
                if("groups_invitations".equalsIgnoreCase(uri.getHost()))
                    showGroupInvitations(context);
                if("groups".equalsIgnoreCase(uri.getHost())) {
                    List<String> args = uri.getPathSegments();
                    String filtering=null;
                    if (args != null && args.size() > 0) {
                        filtering = args.get(0);
                    }
                    showGroupPage(context,filtering);
                }

                if("groups_filter".equalsIgnoreCase(uri.getHost()))
                {
                    List<String> args = uri.getPathSegments();
                    String  filtering=null;
                    if (args != null && args.size() > 0) {
                        filtering = args.get(0);
                    }
                    // The filter from the first path segment becomes the name of a new Label,
                    // which may be null if no segment is present.
                    Label label=new Label();
                    label.setName(filtering);
                    showGroupByCategory(context,label);
                }

                if("search".equalsIgnoreCase(uri.getHost()))
                {
                    // Search links carry their query and a JSON filter as path segments;
                    // handleSearchLink reads them.
                    handleSearchLink(context,uri);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
            resalt=false;


        return resalt;
    }
    /**
     * Builds the Intent a link would open without starting it, for callers that must hand it on.
     * Unknown schemes, failed parsing and page hosts other than those listed give null.
     */
    public static Intent getIntentFromRouteLink(Context context, String url)
    {
        Intent resalt=null;
        Uri uri = Uri.parse(url);
        String schme =uri.getScheme();

        if(ApiUrls.debugMode)
        {
            Log.e("LOG","getIntentFromRouteLink schema: " + schme);
            Log.e("LOG","getIntentFromRouteLink getHost: " + uri.getHost());
        }
        if("post_view".equalsIgnoreCase(schme))
        {

            try {
                resalt=getPostIntent(context,Integer.valueOf(uri.getHost()));
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else  if("http".equalsIgnoreCase(schme) || "https".equalsIgnoreCase(schme))
        {

            try {
                // Web links become a plain ACTION_VIEW intent, which routeLink does not handle.
                resalt=getViewIntent(context,url);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }else if("groups_profile".equalsIgnoreCase(schme))
        {

            try {
                resalt=getGroupPostsIntent(context,Integer.valueOf(uri.getHost()));
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("user".equalsIgnoreCase(schme))
        {

            try {
                // No fragment path is available here, so the profile intent carries only the user
                // name, without the section flags routeLink adds.
                resalt=getProfileIntent(context,String.valueOf(uri.getHost()));
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }else if("post_search".equalsIgnoreCase(schme)){

            try {
                resalt=getPostSearchIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("groups_requests".equalsIgnoreCase(schme))
        {

            try {
                resalt=getGroupRequestsIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("post_tag".equalsIgnoreCase(schme))
        {

            try {
                resalt=getHashTagPostsIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("media".equalsIgnoreCase(schme))
        {

            try {
                resalt=getMediaIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("file".equalsIgnoreCase(schme))
        {

            try {
                resalt=getFileIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else if("image".equalsIgnoreCase(schme))
        {

            try {
                resalt=getImageIntent(context,uri.getHost());
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else  if("page".equalsIgnoreCase(schme))
        {

            try {
                if("groups_invitations".equalsIgnoreCase(uri.getHost()))
                    resalt=getGroupInvitationsIntent(context);
                if("groups".equalsIgnoreCase(uri.getHost())) {
                    List<String> args = uri.getPathSegments();
                    String filtering=null;
                    if (args != null && args.size() > 0) {
                        filtering = args.get(0);
                    }
                    // Without a category segment the plain groups screen is used; with one, the
                    // screen is narrowed to that category.
                    if(filtering!=null)
                        resalt=showGroupPageIntent(context,filtering);
                    else
                        resalt=getGroupsIntent(context);
                }

                if("groups_filter".equalsIgnoreCase(uri.getHost()))
                {
                    List<String> args = uri.getPathSegments();
                    String filtering=null;
                    if (args != null && args.size() > 0) {
                        filtering = args.get(0);
                    }

                    Label label=new Label();
                    label.setName(filtering);
                    resalt=showGroupByCategoryIntent(context,label);
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        return resalt;
    }

    /**
     * The invitation flag tells GroupsActivity to open on the user's group invitations.
     */
    private static void showGroupInvitations(Context context) {


        Intent intent = new Intent(context, GroupsActivity.class)
                .putExtra("group_filter_is_invitation",true);

        context.startActivity(intent);
    }

    private static Intent getGroupInvitationsIntent(Context context) {


        Intent intent = new Intent(context, GroupsActivity.class)
                .putExtra("group_filter_is_invitation",true);

        return intent;
    }

    public static Intent getHashTagPostsIntent(Context context,String tag) {


        Intent intent = new Intent(context, HashTagPostsActivity.class)
                .putExtra("hash_tag",tag);

        return intent;
    }

    public static Intent getPostIntent(Context context,int postId) {


        Intent intent = new Intent(context, PostActivity.class)
                .putExtra("post_id", postId);

        return intent;
    }



    /**
     * The Label goes as Gson JSON under filter_group_category; the log line runs only in debug
     * mode.
     */
    public static Intent showGroupByCategoryIntent(Context context,Label label) {
        if(ApiUrls.debugMode)
        {
            Log.e("LOG","showGroupByCategoryIntent: " + label );
        }
        Intent intent = new Intent(context, GroupsByCategoryActivity.class)
                .putExtra("filter_group_category", KowsarnetServiceApi.getGson().toJson(label));

        return intent;
    }

    public static void showGroupByCategory(Context context,Label label) {
        if(ApiUrls.debugMode)
        {
            Log.e("LOG","showGroupByCategory: " + label );
        }
        Intent intent = new Intent(context, GroupsByCategoryActivity.class)
                .putExtra("filter_group_category", KowsarnetServiceApi.getGson().toJson(label));

        context.startActivity(intent);
    }

    /**
     * Only the id is set on a new Group3, so the membership screen gets a stub group; a
     * non-numeric id throws to routeLink, which prints the error.
     */
    private static void showGroupRequests(Context context, String groupId) {


        Group3 group = new Group3();
        group.setId(Integer.valueOf(groupId));


        Intent intent = new Intent(context, GroupMemberShipActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));

        context.startActivity(intent);
    }

    private static Intent getGroupRequestsIntent(Context context, String groupId) {
        Group3 group = new Group3();
        group.setId(Integer.valueOf(groupId));

        // Same stub-group approach as showGroupRequests, returned as an intent.
        return new Intent(context, GroupMemberShipActivity.class)
                .putExtra("group", KowsarnetServiceApi.getGson().toJson(group));
    }

    public static void showHashTagPosts(Context context,String tag) {


        Intent intent = new Intent(context, HashTagPostsActivity.class)
                .putExtra("hash_tag",tag);

        context.startActivity(intent);
    }

    public static Intent getGroupPostsIntent(Context context, long groupId) {

        Intent intent =new Intent(context, GroupPostsActivity.class)
                .putExtra("group_id", groupId);


        return intent;
    }

    /**
     * The search text goes under the filter key, the same one searchPosts uses.
     */
    private static Intent getPostSearchIntent(Context context,String query) {
        Intent intent = new Intent(context, PostSearchActivity.class)
                .putExtra("filter", query);

        return intent;
    }

    public static void searchPosts(Context context,  String query) {
        Intent intent = new Intent(context, PostSearchActivity.class)
                .putExtra("filter", query);

        context.startActivity(intent);
    }

    /**
     * The category extra is added only when an id is given; otherwise this is the plain groups
     * screen.
     */
    private static Intent showGroupPageIntent(Context context,String categoryId) {
        if(ApiUrls.debugMode)
        {
            Log.e("LOG","showGroupPageIntent: " + categoryId );
        }
        Intent intent =new Intent(context, GroupsActivity.class);
        if (categoryId!=null)
            intent.putExtra("group_category_id", categoryId);

        return intent;
    }
    private static void showGroupPage(Context context, String categoryId) {
        if(ApiUrls.debugMode)
        {
            Log.e("LOG","showGroupPage: " + categoryId );
        }
        Intent intent =new Intent(context, GroupsActivity.class);
        if (categoryId!=null)
            intent.putExtra("group_category_id", categoryId);

        context.startActivity(intent);
    }
    private static Intent getGroupsIntent(Context context) {

        Intent intent =new Intent(context, GroupsActivity.class);

        return intent;
    }

    public static void showProfile(Context context, User user) {
        if (user == null)
            return;

        Intent intent = new Intent(context, ProfileActivity.class)
                .putExtra("user", KowsarnetServiceApi.getGson().toJson(user));

        context.startActivity(intent);
    }

    /**
     * Profile lookup by user name without section flags; compare buildProfileExtras for the
     * flagged form.
     */
    public static Intent getProfileIntent(Context context, String userName) {

        Intent intent = new Intent(context, ProfileActivity.class)
                .putExtra("user_name", userName);


        return intent;
    }

    /**
     * The profile opens by name with section flags built from the link's fragment path.
     */
    public static void showProfileByUserName(Context context, String userName,String[] path) {

        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtras(buildProfileExtras(userName,path));

        context.startActivity(intent);
    }


    /**
     * Turns the fragment path into boolean section flags for ProfileActivity; all flags are false
     * when the path is null or its first part is unknown.
     */
    public static Bundle buildProfileExtras(String userName, String[] path) {

        boolean isInFriends=false,isInGroups=false,isInMain=false,isInTheWire=false,isInMyFriends=false,isInFriendsOf=false,isInJoined=false,isInOwned=false,isInSupervisor=false;
        if(path!=null)
        {

            // Matching ignores case, and sub-section flags are set only under their own parent.
            // Example: ["groups","owned"] sets groups and owned, while ["main","owned"] sets only
            // main.
            if(path[0].equalsIgnoreCase("friends") )
            {

                isInFriends=true;
                if(path.length>=2 && path[1].equalsIgnoreCase("myfriends"))
                    isInMyFriends=true;
                else if(path.length>=2 && path[1].equalsIgnoreCase("friendsof"))
                    isInFriendsOf=true;
            }
            else if(path[0].equalsIgnoreCase("groups") )
            {

                isInGroups=true;
                if(path.length>=2 && path[1].equalsIgnoreCase("joined"))
                    isInJoined=true;
                else if(path.length>=2 && path[1].equalsIgnoreCase("owned"))
                    isInOwned=true;
                else if(path.length>=2 && path[1].equalsIgnoreCase("supervisor"))
                    isInSupervisor=true;

            }
            else if(path[0].equalsIgnoreCase("main") )
            {

                isInMain=true;
            }
            else if(path[0].equalsIgnoreCase("thewire") )
            {

                isInTheWire=true;
            }
        }
        Bundle bundle = new Bundle();

        bundle.putString("user_name",userName);
        bundle.putBoolean("friends",isInFriends);
        bundle.putBoolean("groups",isInGroups);
        bundle.putBoolean("main",isInMain);
        bundle.putBoolean("thewire",isInTheWire);
        bundle.putBoolean("myfriends",isInMyFriends);
        bundle.putBoolean("friendsof",isInFriendsOf);
        bundle.putBoolean("joined",isInJoined);
        bundle.putBoolean("owned",isInOwned);
        bundle.putBoolean("supervisor",isInSupervisor);


        return bundle;
    }
    /**
     * The image URL uses the image/get endpoint with the stored auth token, the URL-encoded id and
     * the master size; only the id is encoded.
     */
    private static Intent getImageIntent(Context context,String mediaId) {

        Intent intent = getViewIntent(context, ApiUrls.getApiV1Url() + "image/get?auth_token="
                +AppSettings.getInstance().getAuthToken()+"&id="+urlEncode(mediaId)+"&size=master");

        return intent;
    }
    /**
     * Unlike getImageIntent, this opens a method-style query (method=image.get) on the base API
     * URL, with the same token, id and size parameters.
     */
    private static void openImage(Context context,String mediaId) {


        openUrl(context, ApiUrls.getApiV1Url() + "?auth_token="+AppSettings.getInstance().getAuthToken()
                +"&method=image.get&id="+urlEncode(mediaId)+"&size=master");


    }
    /**
     * Same download endpoint and parameters as openFile, returned as a view intent instead of
     * started.
     */
    private static Intent getFileIntent(Context context,String mediaId) {

        Intent intent = getViewIntent(context, ApiUrls.getApiV1Url() + "file/download?auth_token="
                +AppSettings.getInstance().getAuthToken()+"&id="+urlEncode(mediaId));

        return intent;
    }

    private static void openFile(Context context,String mediaId) {


        openUrl(context, ApiUrls.getApiV1Url() + "file/download?auth_token="
                +AppSettings.getInstance().getAuthToken()+"&id="+urlEncode(mediaId));


    }
    /**
     * The stream endpoint URL matches openMedia's; only one of them starts an activity.
     */
    private static Intent getMediaIntent(Context context,String mediaId) {

        Intent intent = getViewIntent(context, ApiUrls.getApiV1Url() + "media/stream?auth_token="
                +AppSettings.getInstance().getAuthToken()+"&id="+urlEncode(mediaId));

        return intent;
    }
    private static void openMedia(Context context,String mediaId) {


        openUrl(context, ApiUrls.getApiV1Url() + "media/stream?auth_token="
                +AppSettings.getInstance().getAuthToken()+"&id="+urlEncode(mediaId));


    }
    /**
     * A bare ACTION_VIEW intent for the URL; the system picks the handling app when it is started.
     */
    public static Intent getViewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));


        return intent;
    }
    /**
     * If no app can view the URL, the startActivity exception is printed and nothing happens.
     */
    public static void openUrl(Context context, String url) {
        try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch (Exception ex){ex.printStackTrace();}


    }
    /**
     * Shows ban state on a name and avatar: banned users get a dimmed name (alpha 0.5) with the
     * ban hint in parentheses, and a fainter avatar (0.3).
     */
    public static void applyUserState(User user, TextViewEx textViewEx , CircleImageView userImg) {

        if (user != null) {

            if(user.isBanned())
            {
                if(textViewEx!=null) {
                    textViewEx.setAlpha(0.5f);
                    String description=user.getBanHint();
                    // A null or empty ban hint leaves the text as it is; only the alpha changes.
                    if(description !=null && !description.equals(""))
                        textViewEx.setText(textViewEx.getText() + " ("+description+") ");
                }
                if(userImg!=null)
                    userImg.setAlpha(0.3f);

            }
            else{
                // Resetting alpha for users who are not banned undoes a dim left on a reused view
                // from an earlier banned user.
                textViewEx.setAlpha(1f);
                userImg.setAlpha(1f);

            }

        } else {
            textViewEx.setAlpha(1f);
            userImg.setAlpha(1f);
        }

    }
    /**
     * Ends the session without asking: clears push registration, caches and stored credentials,
     * shows the error message if there is one, then opens the login screen.
     */
    public static void forceLogout(String errorMessage)
    {

        if(enabled)
        {


            // The flag is cleared before any other work, so calls arriving during this logout
            // return at once.
            setEnabled(false);
            clearUserData();
            AppSettings.getInstance().setAuthToken("");
            AppSettings.getInstance().setPassword("");
            AppSettings.getInstance().setUserName("");
           // The current context is preferred, with the current activity as a fallback when it is
           // null.
           final Context context =KowsarnetApplication.getCurrentContext()!=null?KowsarnetApplication.getCurrentContext():KowsarnetApplication.currentActivity;

            try {
                // A null or empty message shows no toast; a failure while showing it is printed
                // and the logout continues.
                if(errorMessage !=null && !errorMessage.equals("")) {
                    AppUtils.showLongToast(context, errorMessage).show();

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            AppUtils.startActivityWithLongExtras(context, AuthenticatorActivity.class, null, null, false);

        }

        }


    public static void showProfileById(Context context, long id) {

        Intent intent = new Intent(context, ProfileActivity.class)
                .putExtra("user_id",id);

        context.startActivity(intent);
    }






    /**
     * Asks for confirmation, shows a wait dialog and removes the account through AuthTokenManager,
     * then goes to the login screen.
     */
    public static void logout(final Context context) {
        AlertDialogs.showConfirmDialogById(context, R.string.message_logout_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            final Dialog progress =
                                    AlertDialogs.showLoadingDialogById(context, R.string.message_please_wait);
                            progress.show();
                            AuthTokenManager.getInstance().removeAccount(new FutureCallback<Boolean>() {
                                @Override
                                public void onCompleted(Exception error, Boolean result) {
                                    progress.dismiss();
                                    // Local settings and caches are wiped only when removal
                                    // reports success; the first-launch flag is set again.
                                    if (error == null && result) {
                                        try {
                                            AppSettings.getInstance().clear();
                                            AppSettings.getInstance().setUserName("");
                                            AppSettings.getInstance().setPassword("");
                                            AppSettings.getInstance().setAuthToken("");
                                            AppSettings.getInstance().setFirstLaunch(true);

                                            clearUserData();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // The login screen opens whether or not removal succeeded,
                                    // with a cleared task so no signed-in screen stays reachable.
                                    Intent intent = new Intent(context, AuthenticatorActivity.class);

                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                    context.startActivity(intent);
                                    // An activity context is also finished, in case clearing the
                                    // task leaves it in place.
                                    if (context instanceof Activity)
                                        ((Activity) context).finish();
                                }
                            });
                        }
                    }
                })
                .show();
    }

    /**
     * Unregisters push first, then clears the stored token, the named cache entries and the cache
     * directory.
     */
    public static void clearUserData() {

        PushRegistrar.unregister();

        // Everything after the push unregister shares one try, so an exception stops the remaining
        // removals and is only printed.
        try {

            AppSettings.getInstance().setAuthToken("");
            CacheManager.getInstance().remove("GroupCategories");
            CacheManager.getInstance().remove("MyGroups");
            CacheManager.getInstance().remove("MyCircles");
            CacheManager.getInstance().remove("MyProfile");
            CacheManager.getInstance().remove("PeopleCategories");
            CacheManager.getInstance().remove("PostRecipients");
            CacheManager.getInstance().remove("HomePosts");
            CacheManager.getInstance().remove("ReceivedMessages");
            CacheManager.getInstance().remove("SentMessages");
            CacheManager.getInstance().remove("Mapping");
            CacheManager.getInstance().remove("WhcApps");


           CacheUtils.clearCache(KowsarnetApplication.getCurrentContext());
        } catch (Exception ex) {

            ex.printStackTrace();
        }


    }


    /**
     * Builds indexed request parameters. Example: key "tags" with ["a","b"] gives tags[0]=a and
     * tags[1]=b; a null or empty list gives the single entry tags[]="[]", so the map is never
     * empty.
     */
    public static Map<String, Object> toIndexedParams(String key, List<String> items) {
        Map<String, Object> map = new HashMap<>();

        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); ++i)
                map.put(key + "[" + i + "]", items.get(i));
        }

        if (map.size() > 0)
            return map;

        map.put(key + "[]", "[]");
        return map;
    }

    /**
     * A null or empty pattern counts as valid; otherwise find() passes on a match anywhere in the
     * input. Example: pattern \d accepts "ab1". A failure shows errorMessage as a toast.
     */
    public static boolean validatePattern(Context context,String errorMessage, CharSequence input, Pattern pattern) {

        boolean isValid = pattern == null || StringUtils.isEmpty(pattern.pattern())
                || pattern.matcher(input).find();

        if (!isValid)
            AppUtils.showLongToast(context, errorMessage).show();
        return isValid;
    }
    /**
     * An empty optional field passes without running the validator; any other input must pass it,
     * or a toast appears and the field takes focus.
     */
    public static boolean validateInput(EditText field, InputValidator validator,
                            boolean isRequired, int errorMessageResource) {

        Editable input = field.getText();

        if (StringUtils.isEmpty(input) && !isRequired)
            return true;

        if (!validator.validate(input)) {
            AppUtils.showLongToastRes(field.getContext(), errorMessageResource).show();
            field.requestFocus();
            return false;
        }

        return true;
    }
    public static boolean validatePassword(Context context,EditText field) {

        // Passwords shorter than 5 characters fail. Example: "abcd" fails and "abcde" passes.
        if (field.getText().toString().length() < 5) {
            AppUtils.showLongToast(context, context.getResources().getString(R.string.message_pass_input_counter)).show();
            field.requestFocus();
            return false;
        }

        return true;
    }
    public static boolean validateMinLength(EditText field,int size) {

        if (field.getText().toString().length() < size) {
            // The toast text is the resource template filled with the required length as a string.
            AppUtils.showLongToast(field.getContext(),
                    String.format(field.getContext().getResources()
                            .getString(R.string.message_pass_input_counter_value), String.valueOf(size))).show();
            field.requestFocus();
            return false;
        }

        return true;
    }

    public static boolean validateRequired(EditText field) {
        Editable input = field.getText();


        // isBlank treats whitespace-only input as missing; the message is formatted with the
        // field's hint so it names the field.
        if (StringUtils.isBlank(input)) {
            String msg = String.format(field.getContext().getResources()
                    .getString(R.string.message_complete_input_unformatted), field.getHint());
            AppUtils.showLongToast(field.getContext(), msg).show();
            field.requestFocus();
            return false;
        }

        return true;
    }

    public static String highlightSpans(String message)
    {
        // The opening "<span" becomes a prefix ending in "<u", so the span's attributes and '>'
        // now close an underline tag. Example: "<span class=x>hi</span>" becomes "<u><font color=
        // #ff0000><strong><u class=x>hi</u></strong></font></u>". Newlines become <br/>.
        return message.replace("<span", "<u><font color= #ff0000><strong><u").replaceAll("\n","<br/>").replace("</span>", "</u></strong></font></u>");
    }
    public static String highlightMarks(String message)
    {

        // Only the exact "<mark>" tag is replaced; a mark tag with attributes keeps its form.
        return message.replace("<mark>", "<font color= #ff0000><strong><u>").replace("</mark>", "</u></strong></font>");
    }

    /**
     * Wraps a word in underline, bold and a blue font tag for Html.fromHtml.
     */
    public static String highlightWord(String word) {
        return "<u><font color= #1976D2><strong>" + word + "</strong></font></u>";
    }

    public static String highlightText(String word){
        return "<u><font color= #1976D2><strong>" + word + "</strong></font></u>";
    }

    public static String stripHtmlStyles(String message) {
        // Style property names are removed but their values stay. Example: "text-align:center;"
        // becomes "center;". Font tags have their opening name replaced by "color" and every
        // "</font>" is removed.
        return message.replace("text-align:", "").replace("font-family:", "").replace("font-size:", "").replace("line-height:", "").replace("dir=", "").replace("width=", "width=\"100%;\"").replace("font color", "color").replace("</font>", "");
    }

    /**
     * Opens the advertisement screen with no extras.
     */
    public static void showAdvertisement(Context context) {
        Intent intent =new Intent(context,AdvertisementActivity.class);
        context.startActivity(intent);
    }

    /**
     * Reads a text asset line by line and ends each line with '\n', including the last one; on any
     * error it returns whatever was read so far, which may be an empty string.
     */
    public static String readAsset(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String currentLine;

            while ((currentLine = bufferedReader.readLine()) != null) {
                builder.append(currentLine);
                builder.append("\n");
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return builder.toString();
    }
    /**
     * Checks only that the permission is granted to this app or its caller; it requests nothing.
     */
    public static boolean hasWriteStoragePermission(Context context)
    {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

    }
    public static Uri getFileUri(Context context, File file, boolean isTemp) {
        if (isTemp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return getContentUri(context, file);

        return Uri.fromFile(file);
    }
    /**
     * Opens the home screen with the drawer toggle shown, through AppUtils.
     */
    public static void showHome(Context context) {

        Map<String,Boolean> data =new HashMap<>();
        data.put("show_drawer_toggle",true);
        AppUtils.startActivityWithLongExtras(context, HomeActivity.class,null,data, false);
    }
    public static Uri getContentUri(Context context, File file) {
        return FileUtils.getUriForFile(context, file);
    }

    /**
     * Reports whether the stored current user owns the post; with matching ids it also requires
     * the API's current-user result to be non-null.
     */
    public static boolean isOwnPost(final Context context, final Post post, boolean sendRequest) {
        long ownerId = post.getOwner().getId();
        long currentUserId = AppSettings.getInstance().getCurrentUser().getId();
        boolean isOwn = false;
        if (ownerId == currentUserId) {
            try {
                if (KowsarnetServiceApi.getInstance().getCurrentUser().getResult() != null)
                    isOwn = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                // When that check throws and sendRequest is true, CurrentUserRequest runs; the
                // false already returned by this call cannot change afterwards.
                if (sendRequest)
                    new CurrentUserRequest()
                            .runWithCallback(context, new FutureCallback<BaseResponse<ModuleLinks>>() {
                                @Override
                                public void onCompleted(Exception e, BaseResponse<ModuleLinks> response) {
                                    if (response != null) {
                                        if (response.isSuccess() && response.getResult() != null) {
                                            // The follow-up call passes false, so it cannot start
                                            // another request, and its result is not used.
                                            NavigationUtils.isOwnPost(context, post, false);
                                        } else if (response.getMessage() != null && !response.getMessage().equals("") && response.getMessage().length() > 3) {
                                            AppUtils.makeToast(context, response.getMessage(),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
            }
        }

        return isOwn;
    }

    /**
     * Records an analytics event, then copies the post's URL to the clipboard and confirms with a
     * toast.
     */
    private static void copyPostLink(Post post, Context context) {
        String countlyEvent = context.getResources().getString(R.string.copy_url_post);
        Countly.sharedInstance().recordEvent(countlyEvent, CountlyParams.getCountlyParams(context), 1);

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(post.getUrl());
        AppUtils.showLongToast(context, context.getResources().getString(R.string.copy_post_link_to_clipboard_msg)).show();

    }

    /**
     * Circle popup menu; every item in circle_actions is shown, with no filtering by permission.
     */
    public static void showCircleMenu(final Context context, final Group2 circle, View anchor) {
        if (circle == null) return;

        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        NavigationUtils.deleteCircle(context, circle);
                        break;
                    case R.id.action_edit:
                        NavigationUtils.editCircle(context, circle);
                        break;
                    case R.id.action_members:
                        NavigationUtils.showCircleMembers(context, circle);
                        break;
                }

                return true;
            }

        };

        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(R.menu.circle_actions);
        menu.setOnMenuItemClickListener(listener);

        menu.show();
    }

    /**
     * Builds the list of allowed comment actions and shows them in CommentMenuDialog; the popup
     * menu is never shown and only serves to filter actions by the items it defines.
     */
    public static void showCommentMenu(Context context, Post post, Comment comment, View anchor) {
        if (post == null || comment == null)
            return;

        PopupMenu menu = new PopupMenu(context, anchor);
        menu.inflate(R.menu.comment_actions);

        // A null action list from the comment is replaced by a new empty list, so the additions
        // below always have a list to go into.
        List<CommentAction> actions = comment.getActions() != null ? comment.getActions() : new ArrayList<CommentAction>();


        if(ApiUrls.debugMode)
        {
            Log.e("LOG","showCommentMenu comment.getActions(): " +KowsarnetServiceApi.getGson().toJson(comment.getActions()));
        }

        // Copy is always offered, and the activity entry only when the comment has at least one
        // like.
        CommentAction copy= CommentAction.Copy;
        if(!actions.contains(copy))
            actions.add(copy);

        if(comment.getLikedCount()>0)
        {
            CommentAction activity= CommentAction.CommentActivity;
            if(!actions.contains(activity))
                actions.add(activity);


        }
        // Walking backwards keeps indices valid while removing; each removed item's action also
        // leaves the list, so the dialog gets only actions that have a menu item.
        for (int i = menu.getMenu().size() - 1; i >= 0; i--) {

            MenuItem menuItem = menu.getMenu().getItem(i);
            CommentAction action = CommentAction.fromId(menuItem.getItemId());

            if (action != null && actions.contains(action)) {
                menuItem.setTitle(action.getDisplayName(comment));
                applyMenuFont(menuItem);
            } else {
                menu.getMenu().removeItem(menuItem.getItemId());
                actions.remove(action);
            }
        }

        final CommentMenuDialog commentMenuDialog= new CommentMenuDialog(context,R.style.Theme_Kowsarnet_Dialog_Alert);

        commentMenuDialog.bindActions(post,comment,actions);

        commentMenuDialog.show();

    }

    public static void showMostUsedTags(Context context) {
        Intent intent = new Intent(context, MostUsedTagsActivity.class);

        context.startActivity(intent);
    }

    /**
     * Applies the app's default typeface to the whole title, with inclusive span flags so the font
     * also covers text added at either end.
     */
    public static void applyMenuFont(MenuItem item) {
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new StyledTypefaceSpan("", AppUtils.getDefaultTypeface()), 0,
            spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }



    /**
     * URL span whose click goes through routeLink first; it keeps the full text and its bounds so
     * the click can recover the visible link text.
     */
    @SuppressLint("ParcelCreator")
    public static class RoutedLinkSpan extends URLSpan {

        /**
         * Starts as the full text of the spanned and is narrowed to the link's own text on the
         * first click.
         */
        String spanText = "";
        int spanStart = 0;
        int spanEnd = 0;

        public RoutedLinkSpan(String url, Spanned spanned, int start, int end) {
            super(url);

            spanText = spanned.toString();
            spanStart = start;
            spanEnd = end;
        }

        @Override
        public void onClick(final View widget) {
            int length= spanText.length();
            // The bounds check also stops a second click from cutting the text again: after
            // narrowing, its length is end minus start, which is below end whenever start is above
            // zero, and when start is zero the cut yields the same text.
            if(length >= spanEnd)
                spanText = spanText.substring(spanStart, spanEnd);
            // Links the app cannot route itself fall back to the default handling
            if (!routeLink(widget.getContext(), getURL(),spanText)) {
                try {
                    // Default URLSpan handling opens the URL with ACTION_VIEW; if no app can take
                    // it, the error is printed.
                    super.onClick(widget);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Mark tags are rewritten first, then the HTML is parsed with the given image getter, and
     * every URL span is swapped for a RoutedLinkSpan.
     */
    public static Spanned fromHtml(String message, Html.ImageGetter imageGetter) {
        Spanned spanned = Html.fromHtml(highlightMarks(message), imageGetter, null);
        replaceUrlSpans(spanned);
        return spanned;
    }

    public static void showFeedback(Context context) {
        Intent intent=new Intent(context,FeedbackActivity.class);
        context.startActivity(intent);
    }


    private static Spanned replaceUrlSpans(Spanned spanned) {
        // Spans are collected as Object so every span is visited; only URLSpan instances are
        // replaced.
        Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
        for (Object span : spans) {
            // Start, end and flags are read before removeSpan, since they are lost once the span
            // is removed.
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);
            int flags = spanned.getSpanFlags(span);

            if (span instanceof URLSpan) {
                URLSpan urlSpan = (URLSpan) span;

                // The cast relies on Html.fromHtml returning mutable spanned text.
                Spannable spannable = (Spannable) spanned;
                spannable.removeSpan(span);

                RoutedLinkSpan spanToReplace =
                        new RoutedLinkSpan(urlSpan.getURL(), spanned, start, end);
                // The new span gets the same range and flags, so its text and link behavior keep
                // their place.
                spannable.setSpan(spanToReplace, start, end, flags);
            }
        }
        return spanned;
    }

    /**
     * Same as openUrl: an ACTION_VIEW intent whose start failures are printed and swallowed.
     */
    public static void openLink(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the people screen with the query in the people_search extra.
     */
    public static void searchPeople(Context context, String query) {
        Intent intent = new Intent(context, PeopleActivity.class)
                .putExtra("people_search", query);

        context.startActivity(intent);
    }

    /**
     * Opens the groups screen with the query in the group_search extra.
     */
    public static void searchGroups(Context context, String query) {
        Intent intent = new Intent(context, GroupsActivity.class)
                .putExtra("group_search", query);

        context.startActivity(intent);
    }

    public static void showGroupPosts(Context context, long groupId) {


        Intent intent =new Intent(context, GroupPostsActivity.class)
                .putExtra("group_id", groupId);


        context.startActivity(intent);
    }

    private static void handleSearchLink(Context context, Uri data) {
        List<String> args = data.getPathSegments();

        String query=args.get(0);
        String filter=args.get(1);
        try{
            JSONObject jobObj=new JSONObject(filter);
            String  searchType ="";
            String entityType="";
            String tagsNamesData="";
            String entitySubType="";
            // Missing keys stay as empty strings, so the equality checks below simply do not
            // match.
            if(jobObj.has("search_type"))
                searchType = jobObj.getString("search_type");
            if(jobObj.has("entity_type"))
                entityType = jobObj.getString("entity_type");
            if(jobObj.has("tag_names"))
                tagsNamesData = jobObj.getString("tag_names");
            if(jobObj.has("entity_subtype"))
                entitySubType = jobObj.getString("entity_subtype");



        // The search-type checks are separate ifs; since they test different values, at most one
        // screen opens for a given filter.
        if(searchType.equals("all"))
         context.startActivity(new Intent(context, SearchAllActivity.class)
                 .putExtra("search_query",query));
        // User tag search sends the tag names from the filter and the query as the tag value to
        // PeopleByTagsActivity.
        if(searchType.equals("tags")&&entityType.equals("user")) {
            Intent intent = new Intent(context, PeopleByTagsActivity.class);

            intent.putExtra("peopleTagName", tagsNamesData);
            intent.putExtra("peopleTagValue", query);

            context.startActivity(intent);

        }
            if(searchType.equals("entities")&&entityType.equals("user"))
                searchPeople(context,query);

            if(searchType.equals("entities")&&entityType.equals("group"))
                searchGroups(context,query);
            // Only object entities with the thewire subtype go to post search; other subtypes open
            // nothing.
            if(searchType.equals("entities")&&entityType.equals("object")&&entitySubType.equals("thewire"))
                searchPosts(context,query);

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
