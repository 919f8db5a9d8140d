/*
 * Static controller for voice messages that records through SpeexRecorder on its own thread and
 * plays .spx files through SpeexPlayer. The isRecording and isPlaying flags are kept in step with
 * the live recorder and player when they are queried, and the states are reported to callers as
 * "1" or "0". startRecord works as a toggle, so calling it while a recording runs stops that
 * recording. startPlay checks getPlayingState, so a new clip starts only after the previous one
 * has finished.
 */
package org.lorlabex.KingOfDesert.sdk;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

import recorder.SpeexPlayer;
import recorder.SpeexRecorder;

public class AudioPlay {

		private static SpeexPlayer	 splayer = null;
	
	 public static Cocos2dxHelper  helper = null;

 	static SpeexRecorder recorderInstance = null;
	 
	 
	 static boolean isPlaying = false;//是否在播放
	 
	 public static void init()
	 {
		 isRecording = false;
		 isPlaying = false;
	 }
	
	static boolean isRecording = false;
	public static String filename;

	public static void startRecord(String playerID)
	{
		Log.d("AudioPlay", "startRecord");
		// A recorder that has already finished is dropped so that a fresh one is created below.
		if (recorderInstance != null)
		{
			isRecording = recorderInstance.isRecording();
			if (!isRecording)
			{
				recorderInstance = null;
				
			}
		}
		
		
		if (!isRecording)
		{	
			//get the filename which should be player's playerID.spx
			isRecording = true;
			if (recorderInstance == null)
			{
				// The player ID is handed to the recorder, and the recorder's run method runs on
				// the new thread.
				recorderInstance = new SpeexRecorder(playerID);
				Thread th = new Thread(recorderInstance);
				th.start();
			}
			recorderInstance.setRecording(true);
		}
		else 
		{
			// A second startRecord call during a recording stops it, the same as stopRecord.
			isRecording= false;
			recorderInstance.setRecording(false);
			recorderInstance = null;
			
		}
		
	}
	
	public static void stopRecord()
	{
		
		if (recorderInstance != null && isRecording)
		{
			isRecording = false;
			recorderInstance.setRecording(false);	
			recorderInstance = null;
		}
		
	}
	
	public static void startPlay(String fileName)
	{
		// A request that arrives while a clip is playing is ignored.
		if ("0".equals(getPlayingState()))
		{
			isPlaying = true;
			helper =  new Cocos2dxHelper();
		    // For example, fileName "abc.spx" resolves to the writable path + "/voice/abc.spx".
		    String path = Cocos2dxHelper.getCocos2dxWritablePath();
		    path += "/voice/";
		    path += fileName;
			splayer = new SpeexPlayer(path);
			
			splayer.startPlay();
		}
	}
	
	
	public static void stopPlay()
	{
		
		if (splayer != null)
		{
			isPlaying= false;
			splayer.stopPlay();
		}
	}
	
	
	public static String getPlayingState()
	{
		// A player that has finished clears the flag, but the player object is kept until the next
		// startPlay.
		if (splayer != null && (!splayer.isPlaying()))
		{
			isPlaying = false;
		}
		
		return isPlaying?"1":"0";
	}
	
	public static String getRecordingState()
	{
		if (recorderInstance != null)
		{
			if (!recorderInstance.isRecording())
			{
				isRecording = false;
			}
		}
		return isRecording?"1":"0";
	}
}
