/*
 * Keeps one process-wide FFmpeg handle, held in the static ffmpeg field. The first getInstance
 * call creates the manager and asks the library to load its binary, so callers should call
 * getInstance before they use ffmpeg.
 */
package com.dalravik.video.edit.video.cutter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

public class FFmpegManager {
	
	public static FFmpeg ffmpeg;
	private static FFmpegManager instance;
	
    public static FFmpegManager getInstance(Context context) {
    	
        if (instance == null) {
        	instance = new FFmpegManager();
        	// The binary load runs only when instance is still null, so later calls return the
        	// same manager without reloading. Calling loadFFmpegBinary directly replaces ffmpeg
        	// with a fresh FFmpeg.getInstance result.
        	loadFFmpegBinary(context);
        }
        
        return instance;
    }
    
    /*---------------------------------------------------------*/
    /************************Ffmpeg engine*********************/
    /*-------------------------------------------------------*/
	public static void loadFFmpegBinary(Context context) {
		ffmpeg = FFmpeg.getInstance(context);
		try {
			ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

				@Override
				public void onFailure() {
				}


				@Override
				public void onSuccess() {
				}


				@Override
				public void onStart() {
				}


				@Override
				public void onFinish() {
				}
			});
		} catch (FFmpegNotSupportedException e) {
			// Handle if FFmpeg is not supported by device
		}
	}
}
