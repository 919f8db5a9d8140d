// Stands in for the Cocos2d-x engine (not rebuilt here): its video view, here only the event listener.
package org.cocos2dx.lib;

public class Cocos2dxVideoView {

	public interface OnVideoEventListener {
		void onVideoEvent(int tag, int event);
	}
}
