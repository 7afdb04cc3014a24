/*
 * Shows a pause overlay for the current chapter and level. It draws a background, the chapter and
 * level as digit sprites, and six buttons, all added hidden when the layer is built. showContent
 * applies the stored music, sound and clock settings, then fades everything in. The buttons resume
 * play through the close listener, leave for the level screen, restart the level, or switch a
 * setting and save it to shared preferences. The sprite and menu fields are static, so a newer
 * PauseLayer overwrites what an older one points at.
 */
package com.belrivan.mahjongdlxf;

import android.content.Context;
import android.content.SharedPreferences;

import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.types.CGPoint;

public class PauseLayer extends CCLayer {

	/**
	 * Level and chapter of the paused game, copied in by the constructor; loadContent reads them
	 * to pick the digit sprites.
	 */
	private static int nLevel = 0;
	private static int nChapter = 0;
	
	private static CCSprite pauseMenuBg;
	private static CCMenuItemImage btnPlay;
	private static CCMenuItemImage btnMenuLevel;
	private static CCMenuItemImage btnPlayAgain;
	private static CCMenuItemImage btnMusic;
	private static CCMenuItemImage btnSounds;
	private static CCMenuItemImage btnClock;
	
	private static CCSprite chapter;
	private static CCSprite minus;
	private static CCSprite level1;
	private static CCSprite level2;
	
	/**
	 * Both listeners must be set before showContent runs, since clockCallBack calls the timer
	 * listener at once and the play button calls the close listener directly.
	 */
	private OnCloseListener onCloseListener;
	private OnTimerChangeStatus onTimerChangeStatus;
	private static SharedPreferences settings;
	private static CCMenu pauseMenu;

	/**
	 * Also writes chapter and level into Globals, which playAgainCallBack reads back when it
	 * rebuilds the game.
	 */
	protected PauseLayer(int Level, int Chapter) {
		
		Globals.Chapter = Chapter;
		Globals.Level = Level;
		nLevel = Level;
		nChapter = Chapter;
		
		
		this.loadContent();
	}

	/**
	 * Builds every node at its final position and adds it at TOP depth but hidden, so nothing is
	 * seen until showContent is called.
	 */
	public void loadContent(){

		pauseMenuBg = CCSprite.sprite("U_pauseMenu.png");
		
		// The chapter is drawn as a single digit image, for example chapter 3 loads U_num03.png.
		chapter = CCSprite.sprite("U_num0"+nChapter+ ".png");
		minus = CCSprite.sprite("U_minus.png");
		// Splits the level into a tens sprite and a units sprite: level 7 gives U_num00 and
		// U_num07, level 14 gives U_num01 and U_num04, and level 23 gives U_num02 and U_num03.
		if(nLevel < 10){
			level1 = CCSprite.sprite("U_num00.png");
			level2 = CCSprite.sprite("U_num0"+nLevel+ ".png");
		}else if(nLevel >= 10 && nLevel < 20){
			level1 = CCSprite.sprite("U_num01.png");
			level2 = CCSprite.sprite("U_num0"+(nLevel-10)+ ".png");
		}else if(nLevel >= 20){
			level1 = CCSprite.sprite("U_num02.png");
			level2 = CCSprite.sprite("U_num0"+(nLevel-20)+ ".png");
		}
		
		btnPlay = CCMenuItemImage.item("U_playBtn.png", "U_playBtn.png", this,"playReturnCallBack");
		btnMenuLevel = CCMenuItemImage.item("U_menuBtn.png", "U_menuBtn.png", this,"levelsMenuCallBack");
		btnPlayAgain = CCMenuItemImage.item("U_playAgainBtn.png", "U_playAgainBtn.png", this,"playAgainCallBack");

		// These three toggles start with their on images, but showContent replaces each one with a
		// button whose images match the current flag.
		btnMusic = CCMenuItemImage.item("U_musicOnBtn.png", "U_musicOffBtn.png", this,"musicCallBack");
		btnSounds = CCMenuItemImage.item("U_soundsOnBtn.png", "U_soundsOffBtn.png", this,"soundsCallBack");
		btnClock = CCMenuItemImage.item("U_clockBtnOn.png", "U_clockBtnOff.png", this,"clockCallBack");

		
		pauseMenu = CCMenu.menu(btnPlay, btnMenuLevel, btnPlayAgain, btnMusic, 
								btnSounds, btnClock);
		
		chapter.setScale(0.7f);
		minus.setScale(0.7f);
		level1.setScale(0.7f);
		level2.setScale(0.7f);
		
		
		pauseMenuBg.setPosition(CGPoint.ccp(150f, 415f));

		chapter.setPosition(CGPoint.ccp(70f, 600f));
		minus.setPosition(CGPoint.ccp(120f, 600f));
		level1.setPosition(CGPoint.ccp(180f, 600f));
		level2.setPosition(CGPoint.ccp(230f, 600f));
		
		btnPlay.setPosition(CGPoint.ccp(140f,460f));
		btnMenuLevel.setPosition(CGPoint.ccp(90f,320f));
		btnPlayAgain.setPosition(CGPoint.ccp(190f,320f));
		
		btnMusic.setPosition(CGPoint.ccp(100f, 210f));
		btnSounds.setPosition(CGPoint.ccp(180f, 210f));
		btnClock.setPosition(CGPoint.ccp(140f,140f));
		// The menu sits at the origin, so the item positions above act as layer coordinates.
		pauseMenu.setPosition(CGPoint.ccp( 0 ,0));

		
		this.addChild(pauseMenuBg, ZOrder.TOP);
		this.addChild(chapter, ZOrder.TOP);
		this.addChild(minus, ZOrder.TOP);
		
		this.addChild(level1, ZOrder.TOP);
		this.addChild(level2, ZOrder.TOP);
		this.addChild(pauseMenu, ZOrder.TOP);	
		
		// Inverted here so the toggles in showContent() restore the current settings
		Globals.bMusic = !Globals.bMusic;
		Globals.bSounds = !Globals.bSounds;
		Globals.bClock = !Globals.bClock;
		
		
		// Everything starts hidden; showContent makes it visible and fades it in.
		pauseMenuBg.setVisible(false);
		chapter.setVisible(false);
		minus.setVisible(false);
		level1.setVisible(false);
		level2.setVisible(false);
		btnPlay.setVisible(false);
		btnMenuLevel.setVisible(false);
		btnPlayAgain.setVisible(false);
		btnMusic.setVisible(false);
		btnSounds.setVisible(false);
		btnClock.setVisible(false);
		
	}
	public void showContent(){
		
		// Each toggle flips its flag back to its value from before the inversion, rebuilds its
		// button, applies music playback and timer state again, and saves the preference, so a
		// null sender is fine here.
		musicCallBack(null);
		soundsCallBack(null);
		clockCallBack(null);

		pauseMenuBg.setVisible(true);
		chapter.setVisible(true);
		minus.setVisible(true);
		level1.setVisible(true);
		level2.setVisible(true);
		btnPlay.setVisible(true);
		btnMenuLevel.setVisible(true);
		btnPlayAgain.setVisible(true);
		btnMusic.setVisible(true);
		btnSounds.setVisible(true);
		btnClock.setVisible(true);
		
		// Every node fades in over the same 1.1 seconds, so they appear together.
		float fTime = 1.1f; 
		
		pauseMenuBg.runAction(CCFadeIn.action(fTime));
		chapter.runAction(CCFadeIn.action(fTime));
		minus.runAction(CCFadeIn.action(fTime));
		level1.runAction(CCFadeIn.action(fTime));
		level2.runAction(CCFadeIn.action(fTime));
		btnPlay.runAction(CCFadeIn.action(fTime));
		btnMenuLevel.runAction(CCFadeIn.action(fTime));
		btnPlayAgain.runAction(CCFadeIn.action(fTime));
		btnMusic.runAction(CCFadeIn.action(fTime));
		btnSounds.runAction(CCFadeIn.action(fTime));
		btnClock.runAction(CCFadeIn.action(fTime));

	}
	public void playReturnCallBack(Object sender){
		
		// The listener is told first; the nodes then fade out but stay in the layer, only at zero
		// opacity.
		onCloseListener.OnClose();
		
		float fTime = 1.1f; 
		pauseMenuBg.runAction(CCFadeOut.action(fTime));
		chapter.runAction(CCFadeOut.action(fTime));
		minus.runAction(CCFadeOut.action(fTime));
		level1.runAction(CCFadeOut.action(fTime));
		level2.runAction(CCFadeOut.action(fTime));
		btnPlay.runAction(CCFadeOut.action(fTime));
		btnMenuLevel.runAction(CCFadeOut.action(fTime));
		btnPlayAgain.runAction(CCFadeOut.action(fTime));
		btnMusic.runAction(CCFadeOut.action(fTime));
		btnSounds.runAction(CCFadeOut.action(fTime));
		btnClock.runAction(CCFadeOut.action(fTime));
		
	}
	
	/**
	 * Leaves the game for the level screen of this layer's chapter.
	 */
	public void levelsMenuCallBack(Object sender) {
		
		Globals.bGameScreenShowed = false;
		// Deleting every tilegame row drops the saved board, so lookingForASavedGame reports false
		// afterwards.
		SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);
		// The new scene is kept in the activity field and slides in from the left over one second.
		MahjongDlxFreeActivity.currentScene = LevelScreen.scene(nChapter);
		CCDirector.sharedDirector().replaceScene(CCMoveInLTransition.transition(1.0f,MahjongDlxFreeActivity.currentScene));
		System.gc();	
	}

	public void playAgainCallBack(Object sender){
		
		// Rebuilds the game for the chapter and level in Globals; unlike the levels menu path,
		// this leaves the tilegame table as it is.
		MahjongDlxFreeActivity.currentScene = GameScreen.scene(Globals.Level, Globals.Chapter, null);
		CCDirector.sharedDirector().replaceScene(MahjongDlxFreeActivity.currentScene);
		
	}
	
	public void musicCallBack(Object sender){
		// The position is read before removal so the new item lands in the same spot.
		CGPoint ptMusic = btnMusic.getPosition();
		
		btnMusic.removeFromParentAndCleanup(true);
		Globals.bMusic = !Globals.bMusic;
		// When on, the normal image is on and the pressed image is off; when off, both images are
		// off.
		if(Globals.bMusic){
			btnMusic = CCMenuItemImage.item("U_musicOnBtn.png", "U_musicOffBtn.png", this,"musicCallBack");
			ESMusicPlayer.startMusic();
		}else{
			btnMusic = CCMenuItemImage.item("U_musicOffBtn.png", "U_musicOffBtn.png", this,"musicCallBack");
			ESMusicPlayer.pauseMusic();
		}
		btnMusic.setPosition(ptMusic);
		pauseMenu.addChild(btnMusic, ZOrder.TOP);
		
		// Saved under the key Music in the private preferences file MahjongDlx; commit writes at
		// once and blocks until done.
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Music", Globals.bMusic);
		editor.commit();
		
	}
	/**
	 * Works like musicCallBack but only swaps the images and saves the flag; it starts or stops no
	 * playback.
	 */
	public void soundsCallBack(Object sender){
		
		CGPoint ptSounds = btnSounds.getPosition();
		
		btnSounds.removeFromParentAndCleanup(true);
		Globals.bSounds = !Globals.bSounds;
		if(Globals.bSounds){
			btnSounds = CCMenuItemImage.item("U_soundsOnBtn.png", "U_soundsOffBtn.png", this,"soundsCallBack");
		}else{
			btnSounds = CCMenuItemImage.item("U_soundsOffBtn.png", "U_soundsOffBtn.png", this,"soundsCallBack");
		}
		btnSounds.setPosition(ptSounds);
		pauseMenu.addChild(btnSounds, ZOrder.TOP);
		
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Sounds", Globals.bSounds);
		editor.commit();
	}
	/**
	 * Works like musicCallBack but tells the timer listener the new state in place of controlling
	 * music.
	 */
	public void clockCallBack(Object sender){
		
		CGPoint ptClock = btnClock.getPosition();
		
		btnClock.removeFromParentAndCleanup(true);
		Globals.bClock = !Globals.bClock;
		if(Globals.bClock){
			btnClock = CCMenuItemImage.item("U_clockBtnOn.png", "U_clockBtnOff.png", this,"clockCallBack");
			
			onTimerChangeStatus.onChange(true);
		}else{
			// In the off state the images are swapped, so a pressed button shows the on image.
			btnClock = CCMenuItemImage.item("U_clockBtnOff.png", "U_clockBtnOn.png", this,"clockCallBack");
			onTimerChangeStatus.onChange(false);
		}
		btnClock.setPosition(ptClock);
		pauseMenu.addChild(btnClock, ZOrder.TOP);
		
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Clock", Globals.bClock);
		editor.commit();
		
	}
	
	/**
	 * Needed before the play button is pressed.
	 */
	public void setOnCloseListener(OnCloseListener eventListener) {
		onCloseListener = eventListener;
	}
	public interface OnCloseListener { 
		public void OnClose();
	};

	
	/**
	 * Needed before showContent, whose clock toggle calls this listener.
	 */
	public void setOnTimerListener(OnTimerChangeStatus eventListener) {
		onTimerChangeStatus = eventListener;
	}
	public interface OnTimerChangeStatus { 
		public void onChange(boolean Status);
	};

}
