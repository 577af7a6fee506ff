/*
 * Handles the next tag on the video screen by only showing a short toast; no video is switched
 * here.
 */
package net.alnetro.juketek.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 视频下一个标签点击事件监听器
 *
 */
final class VideoNextClickListener implements View.OnClickListener {
	final VideoViewActivity activity;

	VideoNextClickListener(VideoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Toast.makeText(activity, "下一个", Toast.LENGTH_SHORT).show();
	}
}
