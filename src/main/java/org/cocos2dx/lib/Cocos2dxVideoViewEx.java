/*
 * A surface view that owns one MediaPlayer from construction until finish releases it. The caller
 * sets a source, calls start and learns of the end through OnFinishListener. Playback completion,
 * stop and a failed start all go through finish, whose mFinished guard makes the listener fire at
 * most once. The surface callbacks attach or detach the display only while the player is not
 * released.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one video on its surface; completion and stop() both end in one onVideoFinish().
 */
public class Cocos2dxVideoViewEx extends SurfaceView implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener {

	public interface OnFinishListener {
		void onVideoFinish();
	}

	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private OnFinishListener mOnFinishListener = null;
	/**
	 * Set once by finish; stop and the surface callbacks check it so they skip the released
	 * player.
	 */
	private boolean mFinished = false;

	public Cocos2dxVideoViewEx(Context context) {
		super(context);
		getHolder().addCallback(this);
		mMediaPlayer.setOnCompletionListener(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	public void setVideo(Uri uri) {
		try {
			mMediaPlayer.setDataSource(getContext(), uri);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setVideo(AssetFileDescriptor afd) {
		try {
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts at once; the picture joins when the surface exists. A video that can't be prepared, or
	 * has no source, finishes on the UI thread.
	 */
	public void start() {
		try {
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException | IllegalStateException e) {
			e.printStackTrace();
			// Posted so the listener runs later on the UI thread, not inside the caller's start.
			post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}

	public void stop() {
		// mFinished is checked first because calling isPlaying on a released MediaPlayer throws
		// IllegalStateException.
		if (!mFinished && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mFinished) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (!mFinished) {
			mMediaPlayer.setDisplay(null);
		}
	}

	private void finish() {
		if (mFinished) {
			return;
		}
		mFinished = true;
		mMediaPlayer.release();
		if (mOnFinishListener != null) {
			mOnFinishListener.onVideoFinish();
		}
	}
}
