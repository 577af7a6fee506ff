package net.alnetro.juketek.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import net.alnetro.juketek.R;

/**
 * Plays one fixed file under the external DCIM/Camera folder. If storage is not mounted or the
 * file is absent, the screen stays empty.
 */
public class VideoViewActivity extends Activity {
	
	private VideoView videoView;
	private MediaController mediaController;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		
		videoView = (VideoView) findViewById(R.id.vv_video);
		mediaController = new MediaController(this);
		File sdRoot = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdRoot = Environment.getExternalStorageDirectory();
		}
		if (sdRoot == null) {
			return;
		}
		String path = sdRoot.toString() + "/DCIM/Camera/VID_20150825_142237.mp4";
		File videoFile = new File(path);
		if (videoFile.exists()) {
			videoView.setVideoPath(videoFile.getAbsolutePath());
			videoView.setMediaController(mediaController);
			mediaController.setMediaPlayer(videoView);
			// The next and previous buttons are wired to listeners, while the player itself only
			// ever has this single video.
			mediaController.setPrevNextListeners(new VideoNextClickListener(this), new VideoPrevClickListener(this));
			videoView.start();
		}
	}

}
