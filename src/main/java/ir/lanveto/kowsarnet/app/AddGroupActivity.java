/*
 * Runs a form for creating a group: the user picks an avatar image, enters a name, a description,
 * a brief description and tags, chooses public or private, and sends everything in one upload. A
 * picked image comes back through onActivityResult with request code 10. It is copied into the
 * picker's file unless it is already there, shrunk when over 500 KB, and kept as the single entry
 * of imageFiles. Each tag is a child view of tagContainer that carries its text as the view tag,
 * and collectTags reads those tags back when the form is sent. Tapping the submit image turns
 * pending tag text into a tag, validateAndSubmit checks the icon and name, validateFields checks
 * tags and text lengths, and submitGroup sends the FileUploadTask.
 */
package ir.lanveto.kowsarnet.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.content.FileUploadTask;
import ir.lanveto.kowsarnet.service.domain.BaseResponse;
import ir.lanveto.kowsarnet.service.domain.GroupCreateResponse;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.NavigationUtils;
import ir.lanveto.kowsarnet.util.PhotoPicker;
import ir.lanveto.kowsarnet.view.RecipientView;
import ir.lanveto.kowsarnet.widget.ButtonEx;
import ir.lanveto.kowsarnet.widget.EditTextEx;
import ir.lanveto.kowsarnet.widget.TextViewEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import org.apmem.tools.layouts.FlowLayout;
import com.koushikdutta.async.future.FutureCallback;

public class AddGroupActivity extends BaseActivity {

    private ImageView picImage;
    private ImageView avatarImage;
    private ImageView cancelImage;
    private ImageView addGroupImage;
    private ImageView addTagsImage;
    private EditTextEx tagEdit;
    private EditTextEx nameEdit, descriptionEdit, briefDescriptionEdit;
    /**
     * Set to this in onCreate before initViews, so every listener and helper below can use it.
     */
    private Context context;
    private LinearLayout publicLayout, privateLayout, specLayout;
    private TextViewEx specTitleText;
    private ViewGroup tagContainer;
    /**
     * The tag view that is currently checked, or null; tapping it a second time removes it from
     * the container.
     */
    private View selectedTag = null;
    /**
     * Each added tag view is appended here, but removal only touches tagContainer, so collectTags
     * reads the container rather than this list to decide what is submitted.
     */
    List<RecipientView> tagViews = new ArrayList<RecipientView>();
    /**
     * Holds at most one file, because each successful pick clears the list before adding.
     */
    private List<File> imageFiles = new ArrayList<>();
    /**
     * Passed unchanged to FileUploadTask as the group's privacy value.
     */
    private int privacy = 2; // 0 = private, 2 = public
    /**
     * validateFields compares these minimums with the raw text length and the number of tags, so
     * spaces count as characters.
     */
    private int minTags = 1;
    private int minDescriptionLength = 20;
    private int minBriefDescriptionLength = 20;
    /**
     * Static, so the picker started from the gallery click can still be reached in
     * onActivityResult and compressImage even on another instance of this activity; compressImage
     * also names its output after this picker's current file.
     */
    private static PhotoPicker photoPicker;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_group;
    }

    /**
     * Dispatches on view id; each privacy option has two buttons that share one case.
     */
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgCancelAddGroup:
                    finish();
                    break;

                case R.id.imgAddGroup:
                    // Pending text in the tag field is turned into a tag first, so a typed but
                    // unconfirmed tag counts toward minTags.
                    addTagFromInput();
                    validateAndSubmit();

                    break;
                case R.id.imgAddTags:
                    addTagFromInput();
                    break;

                case R.id.imgPic:
                case R.id.avatarGroup:
                    // The gallery result is expected back in onActivityResult, which only handles
                    // request code 10.
                    photoPicker = PhotoPicker.startGallery((Activity) context);
                    break;


                case R.id.btn_private:
                case R.id.btn_private1:

                    privacy = 0;
                    // setPrivacyColors numbers the options the other way round from the privacy
                    // field: 1 means private there, while privacy uses 0 for private.
                    setPrivacyColors(1);

                    break;
                case R.id.btn_public:
                case R.id.btn_public1:
                    privacy = 2;
                    setPrivacyColors(0);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Also attached to tagContainer itself, so a tap on empty space in the container clears the
     * selection instead of selecting anything.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.flow_layout_tag) {
                if (selectedTag != null) {
                    ((Checkable) selectedTag).setChecked(false);
                    selectedTag = null;
                }
                return;
            }

            // Example: tap tag A and it becomes checked; tap B and A is unchecked while B is
            // checked; tap B again and B is removed from the container.
            if (v == selectedTag) {
                tagContainer.removeView(v);
                selectedTag = null;
            } else {
                if (selectedTag != null) {
                    ((Checkable) selectedTag).setChecked(false);
                }
                selectedTag = v;
                ((Checkable) selectedTag).setChecked(true);
            }
        }
    };

    /**
     * Precondition: imageFiles is non-empty, which validateAndSubmit checks. Only the latest picked
     * image is uploaded, even if several were picked.
     */
    private void submitGroup() {
        // The tags are collected at this moment, so only tags still in the container are sent.
        final FileUploadTask fileUploadTask = new FileUploadTask(
                imageFiles.get(0),
                nameEdit.getText().toString(),
                descriptionEdit.getText().toString(),
                briefDescriptionEdit.getText().toString(),
                collectTags(),
                privacy
        );

        fileUploadTask.runWithResourceAndCallback(context, R.string.sending, new FutureCallback<BaseResponse<GroupCreateResponse>>() {
            @Override
            public void onCompleted(Exception ex, BaseResponse<GroupCreateResponse> data) {
                // A thrown error, a null response or a null result leaves the screen open with no
                // message from this callback. With a result present, success shows the result's
                // message, opens the new group and closes this screen, and failure shows the
                // response-level message.
                if (ex == null && data != null && data.getResult() != null) {
                    if (data.isSuccess()) {
                        AppUtils.showLongToast(context, data.getResult().getMessage()).show();
                        NavigationUtils.showAddedGroup(context, data.getResult());
                        finish();
                    } else {
                        AppUtils.showLongToast(context, data.getMessage()).show();
                    }
                }
            }
        });
    }

    private void addTagFromInput() {
        // Only empty text is rejected: whitespace-only text becomes a tag and duplicates are not
        // checked, so the same text can be sent twice.
        if (tagEdit.getText().toString() != null && !tagEdit.getText().toString().equals("")) {
            addTagView(tagEdit.getText().toString(),
                    R.color.gray_100);
            // Clearing the field and resetting the hint readies it for the next tag; the
            // TextWatcher then switches the add icon back to its empty state.
            tagEdit.setText("");
            tagEdit.setHint(context.getResources().getString(R.string.add_group_text4));
        }
    }


    private void addTagView(final String text, final int backgroundColor) {
        // When called on the UI thread, runOnUiThread runs the block at once, so the tag is in the
        // container before the caller goes on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecipientView tagView = new RecipientView(context);
                FlowLayout.LayoutParams
                        lp = new FlowLayout.LayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT));
                // setMargins takes raw pixels, so the gap does not scale with screen density.
                lp.setMargins(4, 4, 4, 4);
                tagView.setLayoutParams(lp);
                tagView.setBackgroundResource(backgroundColor);
                tagView.setOnClickListener(tagClickListener);

                tagView.setText(text);
                // collectTags reads this view tag, not the shown text, to build the list sent to
                // the server.
                tagView.setTag(text);

                tagViews.add(tagView);
                tagContainer.addView(tagView);
            }
        });

    }

    public static boolean copyFile(File sourceFile, File destFile) throws IOException {
        // The destination is created first if needed. Opening a FileOutputStream truncates an
        // existing file, so a longer old file leaves no trailing bytes.
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        boolean result;
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the whole source from position 0. A failure while opening or copying returns
            // false, but an IOException from createNewFile or close still reaches the caller.
            destination.transferFrom(source, 0, source.size());
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            if (source != null) {
                    source.close();
                }
            if (destination != null) {
                    destination.close();
                }
        }
        return result;
    }


    private File compressImage(File file, String mime) {
        // Example: a 600 KB file gives 614400 / 1024 = 600, which is over 500, so it is decoded,
        // rotated and re-encoded. A file of exactly 512000 bytes gives 500 and is returned
        // unchanged.
        long sizeInKb = file.length() / 1024;
        if (sizeInKb > 500) {
            Bitmap bitmap = decodeRotatedBitmap(file.getPath());
            java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
            try {
                // PNG is lossless, so Android ignores the quality value of 40 for it; only JPEG
                // output is shrunk by quality.
                if (mime.equals("image/png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 40, bos);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The output goes to the app's files path under the picker file's name, so it does not
            // overwrite the picker's own copy.
            File createdFile = new File(KowsarnetApplication.filesPath + photoPicker.getCurrentFile().getName());
            try {
                createdFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            java.io.FileOutputStream fos = null;
            try {
                fos = new java.io.FileOutputStream(createdFile);
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fos != null) {
                try {
                    fos.write(bos.toByteArray());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The decoded bitmap is freed once its bytes are written, since only the encoded file
            // is needed from here on.
            bitmap.recycle();
            return createdFile;
        }
        return file;
    }

    private List<String> collectTags() {
        // Children are read in display order, and only those whose view tag is a String count as
        // tags.
        int count = tagContainer.getChildCount();
        List<String> tags = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            View v = tagContainer.getChildAt(i);
            if (v.getTag() instanceof String) {
                tags.add((String) v.getTag());
            }
        }
        return tags;
    }

    private void validateAndSubmit() {
        boolean isIconMissing = imageFiles.size() < 1;
        boolean isNameMissing = nameEdit.getText().toString().equals("");
        // Example: with both missing, the message is the name text, the joining text, the icon
        // text and the closing text, separated by spaces. With only the icon missing, it starts
        // with a space followed by the icon text.
        String msgMissingTitle =
                (isNameMissing ? context.getResources().getString(R.string.add_group_null_name) : "") +
                (isNameMissing && isIconMissing ? " " + context.getResources().getString(R.string.add_group_null_bet) + " " : " ") +
                (isIconMissing ? context.getResources().getString(R.string.add_group_null_icon) + " " : " ") +
                context.getResources().getString(R.string.add_group_null_message);
        // The icon and name checks come first and stop there, so the tag and length toasts appear
        // only once both are present.
        if (isIconMissing || isNameMissing) {
            AlertDialogs.showCloseDialog(context, msgMissingTitle,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the neutral button dismisses the dialog here.
                            if (which == DialogInterface.BUTTON_NEUTRAL) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            if (validateFields()) {
                submitGroup();
            }
        }
    }

    private void setPrivacyColors(int public0private1) {
        // Each color change is posted to its view's queue, so it runs on the UI thread. Public
        // paints public and spec blue with private gray, and private paints private and spec red
        // with public gray.
        if (public0private1 == 0) {
            publicLayout.post(new Runnable() {
                public void run() {
                    publicLayout.setBackgroundResource(R.color.blue_500);
                    specTitleText.setBackgroundResource(R.color.blue_500);
                }
            });
            privateLayout.post(new Runnable() {
                public void run() {
                    privateLayout.setBackgroundResource(R.color.gray_500);
                }
            });
            specLayout.post(new Runnable() {
                public void run() {
                    specLayout.setBackgroundResource(R.color.blue_500);
                }
            });
        } else {
            privateLayout.post(new Runnable() {
                public void run() {
                    privateLayout.setBackgroundResource(R.color.red_500);
                    specTitleText.setBackgroundResource(R.color.red_500);
                }
            });
            publicLayout.post(new Runnable() {
                public void run() {
                    publicLayout.setBackgroundResource(R.color.gray_500);
                }
            });
            specLayout.post(new Runnable() {
                public void run() {
                    specLayout.setBackgroundResource(R.color.red_500);
                }
            });
        }
    }

    private boolean validateFields() {
        // All three checks run without stopping, so each failed rule shows its own toast; the
        // result is true only if none failed.
        boolean result = true;
        if (collectTags().size() < minTags) {
            AppUtils.showLongToast(context,
                    context.getResources().getString(R.string.add_group_tag_error_message)
            ).show();
            result = false;
        }
        if (descriptionEdit.getText().toString().length() < minDescriptionLength) {
            AppUtils.showLongToast(context,
                    String.format(
                            context.getResources().getString(R.string.add_group_description_error_message),
                            context.getResources().getString(R.string.add_group_text2),
                            String.valueOf(minDescriptionLength)
                    )
            ).show();
            result = false;
        }

        if (briefDescriptionEdit.getText().toString().length() < minBriefDescriptionLength) {
            AppUtils.showLongToast(context,
                    String.format(
                            context.getResources().getString(R.string.add_group_brief_description_error_message),
                            context.getResources().getString(R.string.add_group_text3),
                            String.valueOf(minBriefDescriptionLength)
                    )
            ).show();
            result = false;
        }

        return result;
    }

    /**
     * Finds the views and wires the listeners; the fields it fills are used by every handler, so
     * onCreate calls it right after super.onCreate.
     */
    private void initViews() {

        publicLayout = (LinearLayout) findViewById(R.id.lnPublic);
        privateLayout = (LinearLayout) findViewById(R.id.lnPrivate);
        specLayout = (LinearLayout) findViewById(R.id.lnSpec);

        ButtonEx btnPrivate = (ButtonEx) findViewById(R.id.btn_private);
        ButtonEx btnPrivate1 = (ButtonEx) findViewById(R.id.btn_private1);
        ButtonEx btnPublic = (ButtonEx) findViewById(R.id.btn_public);
        ButtonEx btnPublic1 = (ButtonEx) findViewById(R.id.btn_public1);

        tagContainer = (ViewGroup) findViewById(R.id.flow_layout_tag);
        picImage = (ImageView) findViewById(R.id.imgPic);
        avatarImage = (ImageView) findViewById(R.id.avatarGroup);
        cancelImage = (ImageView) findViewById(R.id.imgCancelAddGroup);
        addGroupImage = (ImageView) findViewById(R.id.imgAddGroup);
        addTagsImage = (ImageView) findViewById(R.id.imgAddTags);
        TextViewEx txtTitleIcon = (TextViewEx) findViewById(R.id.txtTitleIcon);
        specTitleText = (TextViewEx) findViewById(R.id.txt_title_spec);

        tagEdit = (EditTextEx) findViewById(R.id.edt_tag);
        nameEdit = (EditTextEx) findViewById(R.id.edt_name_group);
        descriptionEdit = (EditTextEx) findViewById(R.id.edt_description_group);
        briefDescriptionEdit = (EditTextEx) findViewById(R.id.edt_brief_description_group);


        picImage.setOnClickListener(buttonClickListener);
        avatarImage.setOnClickListener(buttonClickListener);
        btnPublic.setOnClickListener(buttonClickListener);
        btnPublic1.setOnClickListener(buttonClickListener);
        btnPrivate.setOnClickListener(buttonClickListener);
        btnPrivate1.setOnClickListener(buttonClickListener);
        addGroupImage.setOnClickListener(buttonClickListener);
        cancelImage.setOnClickListener(buttonClickListener);
        addTagsImage.setOnClickListener(buttonClickListener);
        // Taps on the container itself reach the branch of tagClickListener that only clears the
        // selection.
        tagContainer.setOnClickListener(tagClickListener);


        tagEdit = (EditTextEx) findViewById(R.id.edt_tag);
        tagEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action adds the typed tag; returning false leaves the event
                // unconsumed, so the default Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addTagFromInput();
                }
                return false;
            }
        });

        tagEdit.addTextChangedListener(new TextWatcher() {


            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The add-tag icon switches between two drawables depending on whether the field
                // holds any text.
                if (s == null || s.length() <= 0) {
                    addTagsImage.setBackgroundResource(R.drawable.ic_action_check_1);
                } else {
                    addTagsImage.setBackgroundResource(R.drawable.ic_action_check_2);

                }

            }
        });




    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean from handleImageResult is ignored; any exception is only logged, and super
        // is always called afterwards.
        switch (requestCode) {
            case 10:
                try {
                    handleImageResult(resultCode, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        initViews();

    }

    @Override
    protected void onStart() {
        // Countly session tracking is started and stopped in step with the activity's visible
        // lifecycle.
        Countly.sharedInstance().onStart(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Countly.sharedInstance().onStop();
        super.onStop();
    }

    /**
     * Returns true only when an image was added to imageFiles. A null data means the result is in
     * the picker's own file. Otherwise the path is resolved from the returned Uri. Every
     * successful pick replaces the earlier one, and the avatar shows the original Uri, not the compressed copy.
     */
    public boolean handleImageResult(int resultCode, Intent data) {
        try {
            if (photoPicker != null) {
                File photoFile = photoPicker.getCurrentFile();
                if (resultCode == RESULT_OK) {
                    File originalFile = (data == null)
                            ? photoFile
                            : new File(FileUtils.getPath(context, data.getData()));
                    final String currentDirName = originalFile.getParentFile().getName();
                    final String currentFileName = originalFile.getName();
                    Uri originalUri = (data == null)
                            ? Uri.fromFile(photoFile)
                            : data.getData();
                    Context appContext = KowsarnetApplication.getAppContext();
                    // The MIME type comes from the original Uri, not from the copy made below.
                    String mime = FileUtils.getMimeType(appContext, originalUri).toLowerCase();
                    final String appDirName = (getResources().getString(R.string.app_name_en));
                    // A file already named k_pic_ in the app's own folder is used in place;
                    // anything else is copied into the picker's file, and if the copy fails the
                    // original path is kept.
                    if (currentDirName.equals(appDirName) && currentFileName.startsWith("k_pic_")) {
                    } else {
                        if (copyFile(originalFile, photoPicker.getCurrentFile())) {
                            originalFile = photoPicker.getCurrentFile();
                        }
                    }
                    if (mime.startsWith("image")) {
                        File fileForUpload = originalFile;
                        try {
                            fileForUpload = compressImage(originalFile, mime);
                        } catch (OutOfMemoryError ex1) {
                            ex1.printStackTrace();
                            AppUtils.showLongToast(
                                    context,
                                    String.format(
                                            context.getResources().getString(R.string.invalid_image_size_kb),
                                            2048)
                            ).show();
                            return false;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        imageFiles.clear();
                        imageFiles.add(fileForUpload);
                        ImageLoader.loadImage(context, avatarImage, originalUri.toString(), -1);
                    } else {
                        return false;
                    }
                    return true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    try {
                        photoFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public Bitmap decodeRotatedBitmap(String photoPath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only reads the image's width and height into bmOptions; the second
        // decode loads the pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath, new BitmapFactory.Options());
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(photoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        // A missing orientation tag or unreadable EXIF data gives ORIENTATION_NORMAL, and so a
        // rotation of 0.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth(), (float) bitmap.getHeight());
        // createBitmap applies the matrix over the whole decoded image and sizes the result to
        // fit. For example, a 4000×3000 image tagged ROTATE_90 comes back as 3000×4000.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bmOptions.outWidth, bmOptions.outHeight, matrix, true);
        return rotatedBitmap;
    }
}
