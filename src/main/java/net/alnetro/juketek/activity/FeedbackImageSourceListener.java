/*
 * Acts on the choice made in the photo-source popup: pick an image from the album, take a photo
 * with the camera, or delete the current photo. The index passed in is a view id, so it is
 * switched on R.id values. Album picks are requested with code 17 and camera shots with code 16.
 */
package net.alnetro.juketek.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import net.alnetro.juketek.R;
import net.alnetro.juketek.listener.OnIndexChangedListener;
import net.alnetro.linkus.helper.CacheDirectory;

final class FeedbackImageSourceListener implements OnIndexChangedListener {
    private final FeedbackActivity activity;

    FeedbackImageSourceListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexChanged(int index) {
        switch (index) {
            case R.id.from_photo_album: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, 17);
                break;
            }
            case R.id.photograph: {
                // The camera path needs mounted external storage; without it only a toast is shown
                // and no camera is opened.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                    ContentValues values = new ContentValues();
                    // The output uri is kept on the activity so the captured image can be found
                    // after the camera returns. The empty ContentValues asks the media store for a
                    // new image entry, and the fallback file below is named by the current time in
                    // milliseconds plus ".jpg".
                    activity.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // Fall back to a file in the app cache when the media store gives no uri
                    if (activity.photoUri == null) {
                        activity.photoUri = Uri.withAppendedPath(CacheDirectory.getCacheUri(activity.getApplicationContext()),
                                System.currentTimeMillis() + ".jpg");
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.photoUri);
                    activity.startActivityForResultWithAnim(intent, 16);
                } else {
                    activity.showToast(R.string.sdcard_noexist);
                }
                break;
            }
            case R.id.del_btn:
                FeedbackActivity.removePhoto(activity);
                break;
            default:
                break;
        }
    }
}
