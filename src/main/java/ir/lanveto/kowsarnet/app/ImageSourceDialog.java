/*
 * Offers two image sources, camera and gallery, plus a neutral Cancel button. Choosing a source
 * closes the dialog and then calls a static CreatePostImageView method, while Cancel only closes
 * it.
 */
package ir.lanveto.kowsarnet.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import ir.lanveto.kowsarnet.R;
import ir.lanveto.kowsarnet.util.AppUtils;
import ir.lanveto.kowsarnet.view.CreatePostImageView;
import ir.lanveto.kowsarnet.widget.TextViewEx;

public class ImageSourceDialog extends ButtonAlertDialog implements DialogInterface.OnClickListener {

    private TextViewEx cameraButton;
    private TextViewEx galleryButton;


    public ImageSourceDialog(Context context) {
        super(context, R.style.Theme_Kowsarnet_Dialog_Alert);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.choose_image_source_dialog);
        setTypeface2(AppUtils.getDefaultTypeface());
        // The neutral button reports to this class's onClick(DialogInterface, int), which
        // dismisses on BUTTON_NEUTRAL.
        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.cancel), this, getContext().getResources().getColor(R.color.alert_dialog_btn_color));
        cameraButton = (TextViewEx) findViewById(R.id.btn_camera);
        galleryButton = (TextViewEx) findViewById(R.id.btn_gallery);
        // The two options get the default typeface directly as well as through setTypeface2.
        cameraButton.setTypeface(AppUtils.getDefaultTypeface());
        galleryButton.setTypeface(AppUtils.getDefaultTypeface());
        cameraButton.setOnClickListener(clickListener);
        galleryButton.setOnClickListener(clickListener);
    }


    /**
     * Each option dismisses before calling CreatePostImageView, so nothing comes back through this
     * dialog; any follow-up happens in those static methods.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_camera:
                    dismiss();
                    CreatePostImageView.initGalleryFiles();
                    break;
                case R.id.btn_gallery:
                    dismiss();
                    CreatePostImageView.initCameraFiles();
                    break;
            }
        }
    };

    /**
     * Only BUTTON_NEUTRAL is handled; other indices do nothing.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case DialogInterface.BUTTON_NEUTRAL:
                dismiss();
                break;
        }

    }


}
