/*
 * Shows a full-screen video with a skip button over the cocos2d-x window and reports playback
 * events to native code. playVideo posts ShowVideo to the UI thread. ShowVideo builds a fresh
 * video view, loads the file, and adds the view and the skip layout to the window's decor view;
 * startVideo then begins playback. Native callbacks are posted to the GL thread through
 * runOnGLThread. One lazily created instance holds the view state, and onVideoFinish removes the
 * views and sets the flag that isVideoFinished reads.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;

public class Cocos2dxVideoHelperEx implements Cocos2dxVideoViewEx.OnFinishListener {

	static final int KeyEventBack = 1000;

	/**
	 * Shared by every static entry point; created on the first getInstance call.
	 */
	private static Cocos2dxVideoHelperEx instance = null;
	private static Cocos2dxActivity activity = null;

	/**
	 * Replaced by each ShowVideo and set to null in onVideoFinish, so startPlayVideo and skipVideo
	 * need a video that is shown and not yet finished.
	 */
	Cocos2dxVideoViewEx videoView;

	ViewGroup viewgroup = null;

	/**
	 * Cleared by ShowVideo and set by onVideoFinish.
	 */
	boolean isvideofinished = false;
	private View skipLayout = null;
	private Button skipbtn = null;

	private boolean m_BtSkipPlayer = false;
	private boolean mIsAssetResource = false;
	/**
	 * Asset-relative path, stored only for videos read from the assets.
	 */
	private String mVideoFilePath = null;
	private static final String AssetResourceRoot = "assets/";

	public static native void nativeExecuteVideoEXCallback(int tag, int event);

	/**
	 * Captures tag and event so the native call can run later on the GL thread with those values.
	 */
	private class VideoEventRunnable implements Runnable {
		private int mVideoTag;
		private int mVideoEvent;

		public VideoEventRunnable(int tag, int event) {
			mVideoTag = tag;
			mVideoEvent = event;
		}

		@Override
		public void run() {
			nativeExecuteVideoEXCallback(mVideoTag, mVideoEvent);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cast holds because this listener is attached only to skipbtn.
			Button btn = (Button) v;
			System.out.println("Android listener");
			if (btn.getId() == R.id.skipbutton) {
				System.out.println("Android listener->skipbutton");
				skipVideo();
				// The flag is shared with onVideoFinish, so event 2 with tag 0 is sent only once
				// per video, whether skipped or finished. ShowVideo clears it.
				if (m_BtSkipPlayer == false) {
					m_BtSkipPlayer = true;
					activity.runOnGLThread(new VideoEventRunnable(0, 2));
				}
			}
		}
	};

	/**
	 * Forwards any tag and event unchanged to native code on the GL thread.
	 */
	Cocos2dxVideoView.OnVideoEventListener videoEventListener = new Cocos2dxVideoView.OnVideoEventListener() {
		@Override
		public void onVideoEvent(int tag, int event) {
			activity.runOnGLThread(new VideoEventRunnable(tag, event));
		}
	};

	public static Cocos2dxVideoHelperEx getInstance() {
		if (instance == null) {
			instance = new Cocos2dxVideoHelperEx();
		}
		return instance;
	}

	public void setVideoFileName(String path) {
		// Example: "assets/intro.mp4" becomes "intro.mp4" and opens as an asset, while
		// "/sdcard/intro.mp4" starts with "/" and is loaded through a Uri.
		if (path.startsWith(AssetResourceRoot)) {
			path = path.substring(AssetResourceRoot.length());
		}
		if (path.startsWith("/")) {
			mIsAssetResource = false;
			this.videoView.setVideo(Uri.parse(path));
		} else {
			mVideoFilePath = path;
			mIsAssetResource = true;
	        try {
	        	AssetFileDescriptor afd = activity.getAssets().openFd(mVideoFilePath);
	        	this.videoView.setVideo(afd);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}

	public void ShowVideo(String name) {
		System.out.println("Android ShowVideo 111111");
		// Without SetActivity having stored an activity, nothing is shown.
		if (activity == null) {
			return;
		}

		Log.i("", "name=" + name);

		// A new video: its finish is reported again.
		m_BtSkipPlayer = false;
		isvideofinished = false;

		// A new view each time, so the listener and source of an earlier video do not carry over.
		videoView = new Cocos2dxVideoViewEx(activity);
		videoView.setOnFinishListener(this);

		viewgroup = (ViewGroup) activity.getWindow().getDecorView();

		setVideoFileName(name);

		// The video is added before skipLayout, so the button layout sits above it in the decor
		// view.
		viewgroup.addView(videoView);

		// Puts the video's surface above the window's other surfaces, such as the GL surface, so
		// the video is visible.
		videoView.setZOrderMediaOverlay(true);

		LayoutInflater inflater = (LayoutInflater) Cocos2dxActivity
				.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added to the decor view directly.
		skipLayout = inflater.inflate(R.layout.vidio, null);
		viewgroup.addView(skipLayout);

		skipbtn = (Button) skipLayout.findViewById(R.id.skipbutton);
		skipbtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		skipbtn.setOnClickListener(listener);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();

		System.out.println("width: " + width + "height: " + height);

		// This cast holds only if the button's parent in R.layout.vidio is a LinearLayout.
		LinearLayout.LayoutParams w = (LinearLayout.LayoutParams) skipbtn
				.getLayoutParams();
		// The left margin is five sixths of the display width: on a 1920-pixel-wide display the
		// button starts at x = 1600, 10 pixels from the top.
		w.setMargins(width * 5 / 6, 10, 0, 0);
		skipbtn.setLayoutParams(w);
	}

	public void startPlayVideo() {
		videoView.start();
	}

	public static void setVideoVisible(boolean visible) {
	}

	/**
	 * Only shows the video; playback begins with startVideo.
	 */
	public static void setVideoUrl(String videoUrl) {
		playVideo(videoUrl);
	}

	public static void startVideo() {
		getInstance().startPlayVideo();
	}

	public static void playVideo(final String name) {
		System.out.println("Android playVideo 111111");
		if (activity != null) {
			System.out.println("Android playVideo 22222");
			// View changes must run on the UI thread, so ShowVideo is posted there; with no
			// activity the call is dropped.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("Android playVideo 333333");

					getInstance().ShowVideo(name);
				}
			});
		}
	}

	public static boolean isVideoFinished() {
		return getInstance().isvideofinished;
	}

	public static void skipVideo() {
		// Needs a live view: videoView is null before the first ShowVideo and after onVideoFinish.
		getInstance().videoView.stop();
	}

	@Override
	public void onVideoFinish() {
		if (m_BtSkipPlayer == false) {
			m_BtSkipPlayer = true;
			activity.runOnGLThread(new VideoEventRunnable(0, 2));
		}

		// Both views are removed and their references dropped, so nothing touches this video until
		// the next ShowVideo.
		viewgroup.removeView(videoView);
		viewgroup.removeView(skipLayout);
		videoView = null;
		skipLayout = null;
		isvideofinished = true;
	}

	public static void SetActivity(Cocos2dxActivity ptActivity) {
		activity = ptActivity;
	}
}
