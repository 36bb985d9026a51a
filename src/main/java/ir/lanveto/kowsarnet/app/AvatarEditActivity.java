package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.api.KowsarnetServiceApi;

import de.greenrobot.event.EventBus;

import org.apache.commons.lang3.StringUtils;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.DialogTask;
import ir.lanveto.kowsarnet.content.ErrorType;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.content.ItemHolder;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.ImageSize;
import ir.lanveto.kowsarnet.service.domain.UserProfile2;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.PhotoPicker;

import java.io.File;

/**
 * Changes the signed-in user's picture. The current picture is shown; a new one is taken with the
 * camera or picked from the gallery (PhotoPicker), shown in its place, and Done uploads it
 * (user/changeAvatar). After the upload an ItemHolder EDIT event makes the drawer header and an
 * open profile screen read the profile again.
 */
public class AvatarEditActivity extends BaseDrawerActivity {

    /**
     * The request code PhotoPicker uses for the camera and the gallery.
     */
    private static final int REQUEST_IMAGE = 10;

    /**
     * Static, so the file the camera writes into is still known if this screen is recreated while
     * the camera is open.
     */
    private static PhotoPicker photoPicker;
    private ImageView avatarView;
    private File chosenFile;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_camera:
                    photoPicker = PhotoPicker.startCamera(AvatarEditActivity.this);
                    break;
                case R.id.btn_gallery:
                    photoPicker = PhotoPicker.startGallery(AvatarEditActivity.this);
                    break;
                case R.id.save_avatar:
                    if (chosenFile == null) {
                        AppUtils.showShortToastRes(AvatarEditActivity.this, R.string.message_choose_picture).show();
                    } else {
                        new ChangeAvatarTask(chosenFile).runWithResource(AvatarEditActivity.this, R.string.upload);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_edit);
        setTitle(R.string.edit_avatar);

        avatarView = (ImageView) findViewById(R.id.avatar);
        findViewById(R.id.btn_camera).setOnClickListener(clickListener);
        findViewById(R.id.btn_gallery).setOnClickListener(clickListener);
        findViewById(R.id.save_avatar).setOnClickListener(clickListener);

        UserProfile2 person = AppSettings.getInstance().getPersonInfo();
        if (person != null) {
            ImageLoader.loadImage(this, avatarView, person.getAvatarUrl(ImageSize.Large), R.drawable.ic_people_avatar);
        }
    }

    /**
     * The gallery returns a Uri; the camera returns nothing and has written into the picker's file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_IMAGE || resultCode != Activity.RESULT_OK || photoPicker == null) {
            return;
        }
        Uri uri;
        if (data != null && data.getData() != null) {
            uri = data.getData();
            String path = FileUtils.getPath(this, uri);
            chosenFile = path != null ? new File(path) : null;
        } else {
            chosenFile = photoPicker.getCurrentFile();
            uri = Uri.fromFile(chosenFile);
        }
        ImageLoader.loadImage(this, avatarView, uri.toString(), -1);
    }

    /**
     * Uploads the picture. On success the other screens are told that the profile changed and this
     * one closes; the server's message is shown either way.
     */
    private class ChangeAvatarTask extends DialogTask<Boolean> {
        private File file;
        private String message;

        ChangeAvatarTask(File file) {
            this.file = file;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                BaseResponse response = KowsarnetServiceApi.getInstance().uploadFile(file);
                message = response.getMessage();
                return response.isSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                message = ErrorType.fromException(e).getMessage();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (StringUtils.isEmpty(message)) {
                    message = getString(R.string.avatar_changed);
                }
                EventBus.getDefault().post(new ItemHolder(AppSettings.getInstance().getPersonInfo(), EventType.EDIT));
                finish();
            }
            if (!StringUtils.isEmpty(message)) {
                AppUtils.showLongToast(KowsarnetApplication.getAppContext(), message).show();
            }
        }
    }
}
