/*
 * Collects post images in an ImageFlipper with an n/m counter and add and remove buttons, in one
 * of two modes: local files, or server images known only by id. addImageFromUri and
 * onActivityResultImage resolve the picked source to a File. Unless the file already sits in a
 * folder named by app_name_en with a k_pic_ prefix, they copy it to a file from the shared
 * PhotoPicker. They then compress large images and append both the file to images and a view to
 * flipper. addImageById instead records the id and sets usesRemoteIds, which decides how
 * removeDisplayedImage maps the shown child back to a list. Each add and remove is reported to
 * OnImageChangeListener.
 */
package ir.lanveto.kowsarnet.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.app.ImageSourceDialog;
import ir.lanveto.kowsarnet.app.KowsarnetApplication;
import ir.lanveto.kowsarnet.content.EventType;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.util.FileUtils;
import ir.lanveto.kowsarnet.util.ImageLoader;
import ir.lanveto.kowsarnet.util.PhotoPicker;
import ir.lanveto.kowsarnet.widget.ImageFlipper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class CreatePostImageView extends FrameLayout {

    /**
     * Static, so all instances share one picker; it is set by initCameraFiles, by initGalleryFiles
     * or lazily in addImageFromUri, and compressImage and onActivityResultImage read its files.
     */
    private static PhotoPicker imageFileManager;
    /**
     * Also static and overwritten by each constructor call, so it holds the newest instance's
     * context; the init methods cast it to Activity.
     */
    private static Context appContext;
    /**
     * In local mode, entry i here matches flipper child i, which removeDisplayedImage relies on.
     */
    private List<File> images = new ArrayList<File>();
    private List<Long> imagesIds = new ArrayList<Long>();
    /**
     * Ids removed in remote mode, exposed through getDeletedImagesIds.
     */
    private List<Long> deletedImagesIds = new ArrayList<Long>();
    /**
     * Set by addImageById and never cleared, not even by clearImages; once true, every removal is
     * treated as an id removal.
     */
    private boolean usesRemoteIds;
    private ImageFlipper flipper;
    private TextView countLabel;
    private String pendingFilePath;
    private OnImageChangeListener imageChangeListener;

    /**
     * Keeps the counter in step with whichever child the flipper shows after a flip.
     */
    private ImageFlipper.OnFlipListener onFlipListener = new ImageFlipper.OnFlipListener() {
        public void onFlipFinished() {
            updateCounter();
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View button) {
            int id = button.getId();
            if (id == R.id.add_picture_btn) {
                new ImageSourceDialog(CreatePostImageView.this.getContext()).show();
            } else if (id == R.id.remove_picture_btn) {
                removeDisplayedImage();
            }
        }
    };

    /* Constructor methods. */
    public CreatePostImageView(Context context) {
        this(context, null);
    }

    public CreatePostImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Copies src to dst with FileChannel.transferFrom, creating dst first if needed. Any failure
     * while opening or transferring returns false, but an IOException from createNewFile or close
     * still reaches the caller.
     */
    public static boolean copyFile(File src, File dst) throws IOException {
        if (!dst.exists()) {
            dst.createNewFile();
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(dst);
            FileChannel channelFromIn = fileInputStream.getChannel();
            FileChannel channelToOut = fileOutputStream.getChannel();
            channelToOut.transferFrom(channelFromIn, 0, channelFromIn.size());

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (fileInputStream != null)
                fileInputStream.close();
            if (fileOutputStream != null)
                fileOutputStream.close();
        }
    }

    public CreatePostImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.create_post_image, this);

        // Overwrites the shared static context for all instances.
        appContext = context;
        flipper = (ImageFlipper) findViewById(R.id.image_flipper);
        flipper.setOnFlipListener(onFlipListener);

        countLabel = (TextView) findViewById(R.id.picture_count);

        findViewById(R.id.add_picture_btn).setOnClickListener(buttonClickListener);
        findViewById(R.id.remove_picture_btn).setOnClickListener(buttonClickListener);
    }

    /**
     * Re-encodes only files above 500 KB. A 600 KB file gives 614400 / 1024 = 600 > 500, so it is
     * decoded with its EXIF rotation applied and written at quality 40: PNG for image/png, JPEG
     * for anything else. The output goes under KowsarnetApplication.filesPath, named after the
     * picker's current file, or its last file for GIFs. The input file is returned whenever
     * encoding fails or the write does not complete.
     */
    private File compressImage(File file, String fileMimeType) {
        Bitmap originalBitmap;
        long fileSize = file.length() / 1024;
        if (fileSize > 500) {
            originalBitmap = loadRotatedBitmap(file.getPath());
            ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
            boolean compressed = false;
            try {
                if (fileMimeType.equals("image/png"))
                    compressed = originalBitmap.compress(Bitmap.CompressFormat.PNG, 40, fileOutputStream);
                else
                    compressed = originalBitmap.compress(Bitmap.CompressFormat.JPEG, 40, fileOutputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Encoding failed, so the decoded bitmap is freed and the unchanged input is returned.
            if (!compressed) {
                originalBitmap.recycle();
                return file;
            }
            File copyFile;
            if (!fileMimeType.equals("image/gif"))
                copyFile = new File(KowsarnetApplication.filesPath + imageFileManager.getCurrentFile().getName());
            else
                copyFile = new File(KowsarnetApplication.filesPath + imageFileManager.getLastFile().getName());
            try {
                copyFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fo = null;
            try {
                fo = new FileOutputStream(copyFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            boolean written = false;
            try {
                if (fo != null) {
                    fo.write(fileOutputStream.toByteArray());
                    written = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fo != null)
                    fo.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed close means the copy may be incomplete, so it is not used.
                written = false;
            }
            // The bytes are already encoded, so the bitmap must not be used after this.
            originalBitmap.recycle();
            // Only a fully written copy replaces the input.
            if (written)
                file = copyFile;
        }
        return file;
    }

    public static void initCameraFiles() {
        imageFileManager = PhotoPicker.startGallery((Activity) appContext);
    }

    public static void initGalleryFiles() {
        imageFileManager = PhotoPicker.startCamera((Activity) appContext);
    }

    /**
     * When the flipper has children, shows the remove button and a 1-based current/total label;
     * for example, displayed index 1 of 3 children gives "2/3". With no children both are hidden,
     * and any exception just blanks the label text.
     */
    private void updateCounter() {
        try {
            int count = flipper.getChildCount();

            if (count > 0) {
                findViewById(R.id.remove_picture_btn).setVisibility(View.VISIBLE);

                int current = flipper.getDisplayedChild() + 1;

                countLabel.setText(String.valueOf(current) + "/" + String.valueOf(count));
                countLabel.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.remove_picture_btn).setVisibility(View.INVISIBLE);

                countLabel.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            countLabel.setText("");
        }
    }

    /**
     * Turns a picked uri into a local image and appends it; ImageLoader displays the uri itself,
     * not the copied or compressed file.
     */
    public void addImageFromUri(Uri uri) {
        if (imageFileManager == null)
            imageFileManager = new PhotoPicker();
        File fileTemp = null;
        // The path is tried three ways in turn: FileUtils.getPath, then FileUtils.getFileFromUri
        // if that throws, then PhotoPicker.getPathFromUri when the result is still null or missing
        // on disk.
        try {
            fileTemp = new File(FileUtils.getPath(getContext(), uri));
        } catch (Exception ex) {
            try {
                fileTemp = FileUtils.getFileFromUri(getContext(), uri);
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
        if (fileTemp == null || !fileTemp.exists()) {
            pendingFilePath = PhotoPicker.getPathFromUri(getContext(), uri);
            fileTemp = new File(pendingFilePath);
        }
        String parent = fileTemp.getParentFile().getName();
        String name = fileTemp.getName();
        String fileMimeType = "";
        // The uri's MIME type is preferred; the file's own type is used when that lookup throws.
        try {
            fileMimeType = FileUtils.getMimeType(getContext(), uri).toLowerCase();
        } catch (Exception ex) {
            fileMimeType = FileUtils.getMimeType(fileTemp).toLowerCase();
        }
        File copyFile;
        if (!fileMimeType.equals("image/gif")) {
            copyFile = imageFileManager.createJpegFile();
        } else {
            copyFile = imageFileManager.createGifFile();
        }
        // Files already in a folder named by app_name_en with a k_pic_ prefix are used in place;
        // all others are copied into the picker's new file, and the source is kept if the copy
        // fails.
        if (!parent.equals(getResources().getString(R.string.app_name_en)) || !name.startsWith("k_pic_"))
            try {
                if (copyFile(fileTemp, copyFile))
                    fileTemp = copyFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
        // GIFs skip compression here; an OutOfMemoryError while compressing shows the size toast
        // and returns before anything is added to images or the flipper.
        if (fileMimeType.startsWith("image") && !fileMimeType.equals("image/gif")) {
            try {
                fileTemp = compressImage(fileTemp, fileMimeType);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                String output = String.format(appContext.getResources().getString(R.string.invalid_image_size_kb), String.valueOf(2048));
                AppUtils.showLongToast(appContext, output).show();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        images.add(fileTemp);
        // Makes the view square; before the first layout the width is 0, so the height is set on
        // the next global layout by a listener that removes itself and runs once.
        if (getWidth() > 0)
            getLayoutParams().height = getWidth();
        else
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    getLayoutParams().height = getWidth();
                }
            });
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.loadImage(appContext, imageView, uri.toString(), -1);
        flipper.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        flipper.showNext();
        updateCounter();
        if (imageChangeListener != null)
            imageChangeListener.onImageChanged(fileTemp, false, 0, EventType.ADD);
    }

    /**
     * Remote mode keeps only the id, at the same index in imagesIds as its flipper child; images
     * is left untouched.
     */
    public void addImageById(int id, String imageUrl) {
        usesRemoteIds = true;
        imagesIds.add(Long.valueOf(id));
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ImageLoader.loadImage(appContext, imageView, imageUrl, -1);

        flipper.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        flipper.showNext();

        updateCounter();
        if (imageChangeListener != null)
            imageChangeListener.onImageChanged(null, true, Long.valueOf(id), EventType.ADD);

    }

    /**
     * Clears views and files only; imagesIds, deletedImagesIds and usesRemoteIds keep their
     * values.
     */
    public void clearImages() {
        flipper.removeAllViews();
        images.clear();
        updateCounter();
    }

    /**
     * Removes the shown child and the list entry at the same index. In remote mode the id moves to
     * deletedImagesIds, and because remove gets a Long, List.remove(Object) drops the first equal
     * id rather than an index. In local mode the file is deleted from disk first. Any error, such
     * as an index past the end of a list, is printed and swallowed.
     */
    public void removeDisplayedImage() {
        Long removedId;
        if (usesRemoteIds) {
            try {
                if (flipper.getChildCount() > 0) {
                    int index = flipper.getDisplayedChild();
                    if (index >= 0) {
                        flipper.removeViewAt(index);
                        removedId = imagesIds.get(index);
                        deletedImagesIds.add(removedId);
                        imagesIds.remove(removedId);
                        updateCounter();
                        if (imageChangeListener != null)
                            imageChangeListener.onImageChanged(null, true, removedId, EventType.REMOVE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (flipper.getChildCount() > 0) {
                    int index = flipper.getDisplayedChild();
                    if (index >= 0) {
                        File file = images.get(index);
                        file.delete();
                        flipper.removeViewAt(index);
                        file = images.remove(index);
                        updateCounter();
                        if (imageChangeListener != null)
                            imageChangeListener.onImageChanged(file, false, 0, EventType.REMOVE);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list, so callers see later changes and can alter it; the same holds for
     * getImages and getImagesIds.
     */
    public List<Long> getDeletedImagesIds() {
        return deletedImagesIds;
    }

    public List<File> getImages() {
        return images;
    }

    public List<Long> getImagesIds() {
        return imagesIds;
    }

    public void hideAddButton() {
        findViewById(R.id.add_picture_btn).setVisibility(INVISIBLE);
    }

    /**
     * Starts from the picker's current file and replaces it with the intent's data uri when there
     * is one. requestCode is compared with RESULT_OK and RESULT_CANCELED, so the activity result
     * code is what is passed here. It returns true only when an image was added; a cancel deletes
     * the picker's current file, and any exception returns false.
     */
    public boolean onActivityResultImage(int requestCode, Intent data) {
        try {
            if (imageFileManager != null) {
                File file = imageFileManager.getCurrentFile();
                if (requestCode == Activity.RESULT_OK) {
                    //noinspection ConstantConditions
                    if (data != null && data.getData() != null)
                        file = new File(FileUtils.getPath(getContext(), data.getData()));
                    String parent = file.getParentFile().getName();
                    String name = file.getName();
                    Uri uri;
                    //noinspection ConstantConditions
                    if (data != null && data.getData() != null)
                        uri = data.getData();
                    else
                        uri = Uri.fromFile(file);
                    String fileMimeType = "";
                    try {
                        fileMimeType = FileUtils.getMimeType(getContext(), uri).toLowerCase();
                    } catch (Exception ex) {
                        fileMimeType = FileUtils.getMimeType(file);
                    }
                    // Unlike addImageFromUri, the copy target for non-GIFs is the picker's current
                    // file itself, and a GIF gets a new file from createNewGifFile.
                    File copyFile;
                    if (!fileMimeType.equals("image/gif"))
                        copyFile = imageFileManager.getCurrentFile();
                    else
                        copyFile = imageFileManager.createNewGifFile();
                    if (!parent.equals(getResources().getString(R.string.app_name_en)) || !name.startsWith("k_pic_"))
                        if (copyFile(file, copyFile))
                            file = copyFile;
                    // Every image type passes this check, so GIFs also go through compressImage
                    // here.
                    if (fileMimeType.startsWith("image")) {
                        try {
                            file = compressImage(file, fileMimeType);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            String output = String.format(appContext.getResources().getString(R.string.invalid_image_size_kb), String.valueOf(2048));
                            AppUtils.showLongToast(appContext, output).show();
                            return false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        images.add(file);
                        if (getWidth() > 0)
                            getLayoutParams().height = getWidth();
                        else
                            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);

                                    getLayoutParams().height = getWidth();
                                }
                            });
                        // Unlike addImageFromUri, this view keeps the image's aspect ratio, with
                        // FIT_CENTER and a wrap_content height.
                        ImageView imageView = new ImageView(getContext());
                        imageView.setAdjustViewBounds(true);
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        ImageLoader.loadImage(appContext, imageView, uri.toString(), -1);

                        flipper.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        flipper.showNext();
                        updateCounter();
                        if (imageChangeListener != null)
                            imageChangeListener.onImageChanged(file, false, 0, EventType.ADD);
                        return true;
                    }
                } else if (requestCode == Activity.RESULT_CANCELED) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the EXIF orientation tag and maps ORIENTATION_ROTATE_90, 180 and 270 to the matching
     * angle; a missing tag or any other value gives 0. The first decode only fills bounds with the
     * image size, which sets the width and height taken from the full decode before the rotation
     * matrix is applied.
     */
    public Bitmap loadRotatedBitmap(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = ei != null ? ei.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bounds.outWidth, bounds.outHeight, matrix, true);
    }

    public void setOnImageChangeListener(OnImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    /**
     * Called after each add and remove with the local file (null in remote mode), a flag that is
     * true when the event concerns a server id, that id (0 for local files), and ADD or REMOVE.
     */
    public interface OnImageChangeListener {
        public void onImageChanged(File image, boolean korsar, long korsarID, EventType eventType);
    }

}
