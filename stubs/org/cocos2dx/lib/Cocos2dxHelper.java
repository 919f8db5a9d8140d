// Stands in for the Cocos2d-x engine (not rebuilt here): its helper, here only the writable path.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public Cocos2dxHelper() {
	}

	/**
	 * The files dir of the engine's activity, where the game writes.
	 */
	public static String getCocos2dxWritablePath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	}
}
