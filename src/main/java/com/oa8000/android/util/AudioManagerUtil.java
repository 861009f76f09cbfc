/*
 * Requests and releases transient audio focus on the music stream for an activity, and records
 * focus gains and losses reported back through the listener callback. The AudioManager is fetched
 * lazily on the first request and cleared on abandon, so abandonAudioFocus does nothing unless
 * requestAudioFocus ran first, and a later request fetches it again.
 */
package com.oa8000.android.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtil implements AudioManager.OnAudioFocusChangeListener{
	private Activity activity;
	private boolean getFocus;
	private AudioManager audioManager;

	
	public AudioManagerUtil(Activity activity){
		this.activity = activity;
	}

	public void onAudioFocusChange(int change) {

	
		// Only a full loss (-1) clears getFocus and a full gain (1) sets it; other codes, such as
		// transient losses, leave it as it was.
		if(change==-1){
			System.out.println("\u5931\u53bb\u4e86\u7126\u70b9\u3002\u3002\u3002'");
			getFocus = false;
						
		}
		else if(change == 1){
			System.out.println("\u83b7\u5f97\u4e86\u7126\u70b9\u3002\u3002\u3002'");
			getFocus = true;
			
		}
		
	}

	/**
	 * Requests transient audio focus on the music stream and logs the result.
	 */
	public void requestAudioFocus(){
		if (audioManager == null) {
			audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		}
		if(audioManager!=null){
			System.out.println("Request audio focus");
			int ret = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if(ret==1){
				System.out.println("\u6c38\u4e45\u83b7\u53d6\u5a92\u4f53\u7126\u70b9 "+ret);
			}
			else if(ret==2){
				System.out.println("\u77ed\u6682\u83b7\u53d6\u7126\u70b9 "+ret);
			}
			else if(ret==3){
				System.out.println("\u8ddf\u5176\u4ed6\u5e94\u7528\u5171\u7528\u7126\u70b9 \u6211\u4eec\u64ad\u653e\u7684\u65f6\u5019\u5176\u4ed6\u97f3\u9891\u4f1a\u964d\u4f4e\u97f3\u91cf "+ret);
			}
			
		}
	}
	/**
	 * Releases the audio focus and drops the audio manager.
	 */
	public void abandonAudioFocus(){
		if(audioManager!=null){
			System.out.println("Abandon audio focus");
			audioManager.abandonAudioFocus(this);
			audioManager = null;
		}
	}
	
}
