package net.alnetro.juketek.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import net.alnetro.juketek.R;
import net.alnetro.juketek.view.zoomimage.ImageViewTouch;
import net.alnetro.linkus.helper.BitmapLoader;
import net.alnetro.linkus.sdk.LinkusLogger;

public class ImageZoomActivity extends BaseActivity {
    private static LinkusLogger logger = LinkusLogger.getLogger(ImageZoomActivity.class.getSimpleName());
    ImageViewTouch imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagezoom);
        initTitleBar();
        setTitleResource(R.string.crop_iamge);
        setFunText(R.string.finish);
        funcButton.setOnClickListener(new AvatarConfirmClickListener(this));
        imageView = (ImageViewTouch) findViewById(R.id.zoom_view);
        imageView.setCutImageMode(true);
        try {
            // The image uri arrives as the intent data. Any load failure shows a toast and closes
            // the screen.
            Bitmap bitmap = BitmapLoader.loadBitmap(this, getIntent().getData());
            // The two floats bound the zoom between 0.1x and 8x.
            imageView.setImageBitmap(bitmap, 0.1F, 8.0F);
        } catch (Exception e) {
            logger.e(e);
            showToast(R.string.photo_get_err);
            finishWithAnim();
        }
    }

    @Override
    public final void onRetry() {

    }
}
