/*
 * Hosts the whole game as one landscape, full-screen activity whose OpenGL view is driven by the
 * cocos2d director. On the first start it shows a splash scene and, two seconds later, the main
 * menu. Later screen changes go through the static replaceScene helpers, which remember the
 * current scene. Lifecycle callbacks pause and resume the director, the music and, while a game is
 * on screen, the game timer. Leaving through the home button saves the game and ends the process.
 * Screens announce themselves in Globals.nCurrentScreen, which the back key uses to choose where
 * to go.
 */
package com.belrivan.mahjongdlxf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.evsavio.android.PCSingleton;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.TimerTask;

import me.kiip.api.KiipManager;

import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.transitions.CCMoveInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

public class MahjongDlxFreeActivity extends Activity{

	protected CCGLSurfaceView _glSurfaceView;
	public static CCScene currentScene;
	public static int ScreenOrientation = Surface.ROTATION_0; 
	private boolean homeKeyPressed = false;
	public static KiipManager kiipManager;
	private static OnBackListener onBackListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The title bar can only be removed before setContentView, which is why these window
		// settings come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		_glSurfaceView = new CCGLSurfaceView(this);
		setContentView(_glSurfaceView);

		// Keeps the writable database handle in the static SQLiteDB.db for use anywhere in the
		// process.
		SQLiteDB.db = new SQLiteDB(this, "MahjongDlx.db", null, 2).getWritableDatabase();
		// All four store buttons are switched on or off together, and only two of the store
		// constants turn them on.
		Store.btnMoreESGames = Store.btnFirstAd = Store.btnSecondAd = Store.btnGetFull = (Store.CurrentStore == Store.GOOGLE || Store.CurrentStore == Store.AMAZON);
		kiipManager = new KiipManager(this);
		PCSingleton.initialize(this, null);
		preloadSoundEffects(); 

	}


	/**
	 * Restarts music when enabled, lets later resumes restart it too, and resumes a director that
	 * onPause may have paused.
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(Globals.bMusic)
			ESMusicPlayer.startMusic();
		Globals.bPlaySongResume = true;
		CCDirector.sharedDirector().resume();
	}       

	@Override
	protected void onUserLeaveHint(){
		super.onUserLeaveHint();
	    // Marks that the user is leaving through home, which makes the next onStop end the process
	    // instead of pausing.
	    homeKeyPressed = true;
	}

	@Override
	public void onStart(){
		super.onStart();

		// Preferences are reloaded on every start, so settings saved elsewhere take effect here.
		setGlobals();

		CCDirector.sharedDirector().attachInView(_glSurfaceView);

		CCDirector.sharedDirector().setDeviceOrientation(2);
		CCDirector.sharedDirector().setDisplayFPS(false);    
		CCDirector.sharedDirector().setLandscape(true);
		CCDirector.sharedDirector().setAnimationInterval(1.0f/60);

		// currentScene is null only before the first scene switch in this process, so the splash
		// appears once per launch and not on every return to the activity.
		if (MahjongDlxFreeActivity.currentScene == null) {
			replaceScene(SplashLayer.scene());
			final Timer splashTimer = new Timer();
			// The TimerTask runs on a background thread, so the menu switch is queued onto the GL
			// thread with queueEvent; cancel ends the timer thread after its single run.
			splashTimer.schedule(new TimerTask() {
				public void run() {
					splashTimer.cancel();
					_glSurfaceView.queueEvent(new Runnable() {
						public void run() {
							replaceScene(MainMenuLayer.scene());
						}
					});
				}
			}, 2000);
		}

	}


	@Override
	public void onPause(){
		super.onPause();
		if(Globals.bMusic)
			ESMusicPlayer.pauseMusic();
		// Game time stops counting while the activity is hidden; onResume restarts it.
		if(Globals.bGameScreenShowed)
			GameScreen.pauseTimer();
		CCDirector.sharedDirector().pause();

	}


	@Override
	public void onResume(){
		super.onResume();

		// The flag is checked before it is set, so it blocks only the first resume after launch.
		if(Globals.bMusic && Globals.bPlaySongResume)
			ESMusicPlayer.startMusic();
		Globals.bPlaySongResume = true;
		CCDirector.sharedDirector().resume();
		if(Globals.bGameScreenShowed)
			GameScreen.restartTimer();

	}
	
	
	@Override
	public void onStop()
	{
		super.onStop();
		// Home was pressed: music is released, any open game is saved, and the process exits, so
		// the next launch starts from the splash again.
		if(homeKeyPressed){
			if(Globals.bMusic){
				ESMusicPlayer.stopMusic();
				ESMusicPlayer.destroyMusic();
			}

			if(Globals.bGameScreenShowed)
				GameScreen.saveGame();

			CCDirector.sharedDirector().end();
			System.runFinalizersOnExit(true);
			System.exit(0);

		}else{
			// Any other stop, such as another activity covering this one, only pauses the music
			// and the director.
			if(Globals.bMusic)
				ESMusicPlayer.pauseMusic();
			CCDirector.sharedDirector().pause();
		}
	}



	/**
	 * Scales the 1024x768 design space to the window separately on each axis, so the aspect ratio
	 * is not kept. For example, a 1280x800 window gives scaleX 1.25 and scaleY about 1.04.
	 */
	public static CCScene getScene(){
		CCScene scene = CCScene.node();
		CGSize winSize = CCDirector.sharedDirector().winSize();

		scene.setContentSize(BaseResolution.WIDTH, BaseResolution.HEIGHT);
		// Anchor and position at the origin make scaling grow from the lower-left corner instead
		// of the centre.
		scene.setAnchorPoint(CGPoint.ccp(0,0));
		scene.setPosition(0,0);
		scene.setScaleX(winSize.width/ BaseResolution.WIDTH);
		scene.setScaleY(winSize.height/ BaseResolution.HEIGHT);

		return scene;
	}

	public static void replaceScene(CCScene scene){
		// Recorded before the switch so that onStart sees a non-null scene and skips the splash.
		currentScene = scene;
		CCDirector.sharedDirector().replaceScene(scene);
	}

	public static void replaceSceneInLeft(CCScene scene){
		currentScene = scene;
		// A 0.5-second slide in from the left; replaceSceneInRigth slides in from the right.
		CCDirector.sharedDirector().replaceScene(CCMoveInLTransition.transition(.5f, scene));
	}

	public static void replaceSceneInRigth(CCScene scene){
		currentScene = scene;
		CCDirector.sharedDirector().replaceScene(CCMoveInRTransition.transition(.5f, scene));
	}

	public static void setOnBackListener(OnBackListener listener){
		// Only one listener is kept, and the back key on the reset alert calls it.
		onBackListener = listener;
	}

	public interface OnBackListener {
		public void OnBack();
	}

	/**
	 * Missing keys fall back to music, sounds and clock on, and a best count of 0.
	 */
	private void setGlobals(){
		SharedPreferences settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		Globals.bMusic =  settings.getBoolean("Music",true);
		Globals.bSounds =  settings.getBoolean("Sounds", true);
		Globals.bClock =  settings.getBoolean("Clock", true);
		Globals.GamesBestCounter =  settings.getInt("GameCounter", 0);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back button is pressed on an event
			
			try{
				// Each screen that sets Globals.nCurrentScreen gets its own back action; unlisted
				// values such as the splash or help screen do nothing.
				switch(Globals.nCurrentScreen){
				case Globals.MainScreen: // Main screen -- Exit from the game
					
					FlurryAgent.onEndSession(getApplicationContext()); // End the Flurry session
					CCDirector.sharedDirector().end();
					System.runFinalizersOnExit(true);
					System.exit(0);
					break;
				case Globals.ChapterScreen: // Chapter screen return to the main
					// Switches without a transition and without updating currentScene.
					CCDirector.sharedDirector().replaceScene(MainMenuLayer.scene());
					break;
				case Globals.LevelScreen: // Level Screen return to the Chapter screen
					Globals.bGameScreenShowed = false;
					currentScene = ChaptersScreenLayer.scene();
					CCDirector.sharedDirector().replaceScene(CCMoveInLTransition.transition(.5f, currentScene));
					break;
				case Globals.GameScreen: // Game Screen return to the Level Screen
					Globals.bGameScreenShowed = false;
					currentScene = LevelScreen.scene(Globals.Chapter);
					CCDirector.sharedDirector().replaceScene(CCMoveInLTransition.transition(.5f, currentScene));
					break;
				case Globals.CreditsScreen: // Credits Screen close the credits panel to loose visibility
					MainMenuLayer.closeCredits();
					break;
				case Globals.PauseScreen: // Pause Screen close the Pause panel to loose visibility
					GameScreen.closePauseDetails();
					break;
				case Globals.ResetAlert: // Reset alert answers No
					// If no listener was registered, this call throws; the catch below logs it and
					// the key falls through to super.onKeyDown.
					onBackListener.OnBack();
					break;
				case Globals.WinScreen: // Win Screen return to the Level Screen
					Globals.bGameScreenShowed = false;
					currentScene = LevelScreen.scene(Globals.Chapter);
					CCDirector.sharedDirector().replaceScene(CCMoveInLTransition.transition(.5f, currentScene));
					break;
				}
				// Returning here skips super.onKeyDown, so the activity's own back handling never
				// runs for these screens.
				return bResult;
				
			}catch(Exception e){
				Log.v("GameScreen", "LevelScreen: Error "+e.getMessage());
			}
		}

		bResult = super.onKeyDown(keyCode, event);
		return bResult;
	}





	public static class SplashLayer extends CCColorLayer{

		protected SplashLayer(ccColor4B color){
			super(color);

			// Centred on the raw display size, because this scene is not built by getScene and so
			// is not scaled.
			CGSize winSize = CCDirector.sharedDirector().displaySize();

			CCSprite bg = CCSprite.sprite("cmsplashscreen.png");
			this.addChild(bg);
			bg.setPosition(winSize.getWidth()/2, winSize.getHeight()/2);			

		}     

		public static CCScene scene() {
			CCScene scene = CCScene.node();
			CCColorLayer layer = new SplashLayer(ccColor4B.ccc4(255, 255, 255, 255));
			scene.addChild(layer);

			return scene;
		}

	}



	/**
	 * Loads each effect into the sound engine up front so its first play has no load delay; an
	 * exception stops the remaining loads and is only printed.
	 */
	private void preloadSoundEffects(){
		try{
			Context context = CCDirector.sharedDirector().getActivity();
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_bad_tile);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_bamboo_tile);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_character_tile);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_circle_tile);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_end_game);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_flower_title);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_green_dragon);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_red_dragon);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_season_title);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_white_dragon);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_wind_tile);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.asian_end_game);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.fail);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.mouseclick);
			SoundEngine.sharedEngine().preloadEffect(context, R.raw.success);
		}catch(Exception ex){
			String strex = ex.getMessage();
			System.out.print(strex);
		}
	}


}
