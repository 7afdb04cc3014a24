/*
 * Static background-music player built around a single MediaPlayer shared by all calls. startMusic
 * creates the player lazily for the song chosen by loadSongToPlay. It also registers a completion
 * listener that loads the next song into the same player through playMusicEffect. pauseMusic keeps
 * the player, so a later startMusic resumes it. stopMusic releases it, so the next startMusic
 * builds a new one.
 */
package com.belrivan.mahjongdlxf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

import org.cocos2d.nodes.CCDirector;

public class ESMusicPlayer extends Activity{
	
	private static int[] arraySongsID;
	private static MediaPlayer mpPlayer;
	/**
	 * Starts at -1 so that the first advance in themed mode lands on index 0.
	 */
	public static int nSongCounter = -1;
	public static boolean isReleased = true;
	

	public ESMusicPlayer(){
		getSharedSettings();
	}
	
	private static int loadSongToPlay(){
		int nSongID;
		
		// The song table is rebuilt, with one entry, on every call.
		getSharedSettings();
		if(Globals.bXmassTheme){
			if((nSongCounter) < (arraySongsID.length - 1))
				nSongCounter++;
			else
				nSongCounter = 1;
		}else
			nSongCounter = 0;
		nSongID = arraySongsID[nSongCounter];
		
		return nSongID;
	}

	public static void getSharedSettings(){
		arraySongsID = new int[1];
		arraySongsID[0] = R.raw.sunrise_in_the_east_alternate_mix;
	}
	
	public static void playMusicEffect(Context context, int nResSong) {
		AssetFileDescriptor afd = context.getResources().openRawResourceFd(nResSong);
		try {
			// Needs the player created by startMusic; reset returns it to the idle state that
			// setDataSource requires.
			mpPlayer.reset();
			mpPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
			mpPlayer.prepare();
			mpPlayer.start();
			afd.close();
		} catch (IllegalArgumentException e) {
			Log.e("ESMusicPlayer", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IllegalStateException e) {
			Log.e("ESMusicPlayer", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.e("ESMusicPlayer", "Unable to play audio queue do to exception: " + e.getMessage(), e);
		}
	}

	public static void startMusic(){
		try{
			if(mpPlayer== null){
				mpPlayer = MediaPlayer.create(CCDirector.theApp.getApplicationContext(), loadSongToPlay());
				mpPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					public void onCompletion(MediaPlayer mp){
						playMusicEffect(CCDirector.theApp.getApplicationContext(), loadSongToPlay());
					}
				});
			}
			// Skipping start while already playing means repeated calls from lifecycle callbacks
			// leave current playback untouched.
			if(!mpPlayer.isPlaying()){
				mpPlayer.setVolume(0.5f,0.5f);
				mpPlayer.start();
				isReleased = false;
			}
		}catch(Exception e){

		}
	}


	public static void stopMusic(){
		if(mpPlayer != null){
			mpPlayer.stop();
			mpPlayer.reset();
			mpPlayer.release();
			mpPlayer = null;
			isReleased = true;
		}
	}

	public static void pauseMusic(){
		if(mpPlayer != null){
			mpPlayer.pause();
		}

	}
	
	public static void destroyMusic(){
		mpPlayer = null;
		nSongCounter = 0;
		isReleased = true;
	}
}
