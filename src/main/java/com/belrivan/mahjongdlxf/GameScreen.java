/*
 * Runs one mahjong solitaire board as a cocos2d layer. It reads a layout asset of (row, column,
 * level) triples, deals tile faces to those slots and flies the tiles onto a tile menu, then
 * recomputes which tiles are free after every change. A tap goes through tilesCallBack to
 * selectedCallBack, which matches faces, pushes removed pairs for undo, and either starts a
 * reshuffle when no free pair is left or schedules the win screen once the board is empty. Menus,
 * pause sprites, the timer, level and chapter are static, so saveGame, pauseTimer, restartTimer,
 * closePauseDetails and the nested ZoomLayer act on whichever instance was built last. Settings go
 * to shared preferences; board snapshots and best times go through SQLiteDB.
 */
package com.belrivan.mahjongdlxf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCTintTo;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.sound.SoundEngine;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class GameScreen extends CCLayer implements CCTouchDelegateProtocol {	
	/**
	 * Shared scene from MahjongDlxFreeActivity.getScene(). It is static so ZoomLayer.scene() can
	 * add to it, and scene() adds each new game layer to it.
	 */
	private	static		CCScene				scene;
	private static		CCLayer				backgroundLayer;
	/**
	 * Recreated for each game in loadGameScreen. It is paused and resumed by pause, help,
	 * reshuffle and win paths, and by the static pauseTimer and restartTimer.
	 */
	public    static	CCTimeScore			timerScore;
	/**
	 * The pause-panel buttons are rebuilt every time the panel opens. btnMusic, btnSounds and
	 * btnClock are also replaced by their own callbacks, so references to them go stale after each
	 * toggle.
	 */
	private   static	CCMenuItemImage 	btnPause,btnMusic,btnSounds,btnPlayAgain,btnPlay,btnMenuLevel;
	private   static	CCMenuItemImage 	btnClock,btnHelp;
	private   static	CCMenu				gameMenu,pauseMenu;
	/**
	 * Parent of every Tile still on the board. Its children are the live board: collision checks,
	 * saving, hints, undo and ZoomLayer's pinch and drag all read or move this one node.
	 */
	private   static	CCMenu				tilesMenu;
	private   static	HelpScreen 			helpScreen;
	/**
	 * Static so the static closePauseDetails can animate and remove them. alphaBg is only created
	 * by showWinScreen or by closePauseDetails.
	 */
	private   static	CCSprite 			pauseBg,pauseMenuBg,chapter,minus,level1,level2,alphaBg;
	private static		SharedPreferences	settings;
	/**
	 * Background number used in the file name M_bg<n>.png. The default 5 equals the default of the
	 * "LevelBG" preference.
	 */
	private static		int                 nIdxBg = 5;
	/**
	 * Static so the static saveGame can write them into each saved row.
	 */
	private static		int                 nLevel = 0,	nChapter = 0;
	/**
	 * Best time in seconds read by loadLastBestTime. 0 means no record, and showWinScreen then
	 * always saves.
	 */
	public static		int                 nLastBestTime = 0;
	/**
	 * nRows, nCols and nLevels hold the largest row, column and level seen, not counts. nTilesRows
	 * and nTilesCols are derived from them in layoutPictures.
	 */
	private	int									nRows = 0,nCols = 0,nLevels = 0,nTilesRows = 0,nTilesCols = 0;
	private CCMenuItemImage 	btnReshuffle,btnChangeImage,btnUndo,btnHint,btnNext;
	/**
	 * One entry per board slot. readFile fills it from the asset (or loadSavedGame from the
	 * database); animPreReshuffle replaces it with a snapshot of the tiles still in play.
	 */
	ArrayList<TileInfo> tilesInfoArray =  new ArrayList<TileInfo>() ;                                    
	/**
	 * Free (selectable) tiles, rebuilt from scratch by updateCollition and read by findHint and
	 * checkForAvailablePairs. It is only valid right after updateCollition has run.
	 */
	ArrayList<Tile> 	unblockArray = new ArrayList<Tile>();
	private CCSprite			gameBg,winScreenBg,star1,star2,star3;
	private CCMenu				menuWin;
	/**
	 * Selection state for the two-tap match. tileHint1 and tileHint2 remember the last hinted pair
	 * so the next hint can clear its tint.
	 */
	private Tile				firstSelectedTile,secondSelectedTile,tileHint1,tileHint2;
	private PauseLayer 	pauseLayer;
	private 			CCLabel 	labelWinTimer;
	/**
	 * 0 means no tile is held and 1 means firstSelectedTile is waiting for a second tap.
	 */
	private 			int			nCountSelTiles = 0;
	
	/**
	 * Indexed by TileInfo.number and Tile.number; the name plus ".png" is a sprite frame from
	 * tiles.plist. The matching code depends on this order: 0–3 are seasons, 4–7 flowers, and
	 * every index from 8 up matches only itself.
	 */
	private final String[] ivory_picture_name = { 
		/* 0 */      "season_spring",
		/* 1 */      "season_summer",   
		/* 2 */      "season_autumn",   
		/* 3 */      "season_winter",   
		/* 4 */      "flower_plum", 
		/* 5 */      "flower_orchid",  
		/* 6 */      "flower_chrysanthemum", 
		/* 7 */      "flower_bamboo",   
		/* 8 */      "dragon_white",    
		/* 9 */      "dragon_red",      
		/* 10 */     "dragon_green",    
		/* 11 */     "wind_east",       
		/* 12 */     "wind_north",      
		/* 13 */     "wind_south",      
		/* 14 */     "wind_west",       
		/* 15 */     "circle_1",        
		/* 16 */     "circle_2",        
		/* 17 */     "circle_3",        
		/* 18 */     "circle_4",        
		/* 19 */     "circle_5",        
		/* 20 */     "circle_6",        
		/* 21 */     "circle_7",        
		/* 22 */     "circle_8",        
		/* 23 */     "circle_9",        
		/* 24 */     "bamboo_1",        
		/* 25 */     "bamboo_2",        
		/* 26 */     "bamboo_3",        
		/* 27 */     "bamboo_4",        
		/* 28 */     "bamboo_5",        
		/* 29 */     "bamboo_6",        
		/* 30 */     "bamboo_7",        
		/* 31 */     "bamboo_8",        
		/* 32 */     "bamboo_9",        
		/* 33 */     "character_1",     
		/* 34 */     "character_2",     
		/* 35 */     "character_3",     
		/* 36 */     "character_4",     
		/* 37 */     "character_5",     
		/* 38 */     "character_6",     
		/* 39 */     "character_7",     
		/* 40 */     "character_8",     
		/* 41 */     "character_9"   		
	};

	private CCSpriteSheet spriteSheetTiles;	
	/**
	 * Face and match group per dealing slot, filled by initPictures for all 144 slots.
	 * randomPictures reads only as many leading entries as the layout has tiles. These
	 * initializers can use MAX_TILES_NUMBER even though it is declared below, because it is a
	 * compile-time constant.
	 */
	private int[] _pictures = new int[MAX_TILES_NUMBER];		
	private int[] _matches  = new int[MAX_TILES_NUMBER];		
	private static final int MAX_TILES_NUMBER = 144;
	/**
	 * Counts hints actually shown; at 3 the hint button is removed.
	 */
	private int			hintCounter;

	/**
	 * hintTilesList holds pairs already hinted so findHint skips them. undoTiles is a stack of
	 * removed pairs, newest last; its Tile objects are kept off the board so undo can re-add them.
	 */
	private ArrayList<ArrayList<Tile>> hintTilesList = new ArrayList<ArrayList<Tile>>();
	private ArrayList<ArrayList<Tile>> undoTiles	 = new ArrayList<ArrayList<Tile>>();
	
	/**
	 * Protected; games are built through scene(), which sets the same Globals before calling it.
	 */
	protected GameScreen(int Level,int Chapter,Cursor cSavedInfo) {
		
		Globals.Chapter = Chapter;
		Globals.Level = Level;
		newGame(Level,Chapter,cSavedInfo);
	}
	
    public void onEnterTransitionDidFinish(){
    	// Lets other code know the scene transition has ended by setting Globals.EndTransition.
    	super.onEnterTransitionDidFinish(); 
    	Globals.EndTransition = true;
    }
	private void newGame(int Level,int Chapter,Cursor cSavedInfo) {
		Globals.nCurrentScreen = Globals.GameScreen;
		// freeMemory runs first because it leaves most lists null; loadGameScreen recreates them
		// before beginGame fills them.
		freeMemory();		
		loadGameScreen(Level,Chapter);
		// beginGame needs timerScore and the fresh lists made by loadGameScreen, so the order
		// cannot be swapped.
		beginGame(cSavedInfo);
	}
	
	/**
	 * Builds the static parts of the screen: background, the right-hand button column and the
	 * timer display. The tiles are added later by layoutPictures.
	 */
	private void loadGameScreen(int Level,int Chapter) {		
		nLevel = Level;
		nChapter = Chapter;
		// The lists are replaced with new empty ones because freeMemory may have left them null.
		tilesInfoArray = null;
		unblockArray = null;
		hintTilesList = null;
		undoTiles = null;
		tilesInfoArray =  new ArrayList<TileInfo>() ;
		unblockArray = new ArrayList<Tile>();
		hintTilesList = new ArrayList<ArrayList<Tile>>();
		undoTiles = new ArrayList<ArrayList<Tile>>();
		tilesMenu = null;
		System.gc();
		
		// The sprite starts with the current nIdxBg; setBackGroud then swaps its texture to the
		// stored preference, which also resets nIdxBg.
		gameBg = CCSprite.sprite("M_bg"+nIdxBg+".png");		
		setBackGroud(getLevelBackground());				
		
		
		// Exceptions while building the buttons are only printed to standard output.
		try {
			btnReshuffle  = CCMenuItemImage.item( "U_reshufBtn.png","U_reshufBtn.png", this, "reshuffleCallBack" );
			btnChangeImage = CCMenuItemImage.item("U_changeBack.png","U_changeBack.png", this, "changeImageCallBack" );
			btnUndo = CCMenuItemImage.item("U_undoBtn.png","U_undoBtn.png", this, "undoCallBack" );
			btnHelp = CCMenuItemImage.item("U_helpBtn.png","U_helpBtn.png", this, "helpCallBack" );
			btnHint = CCMenuItemImage.item("U_hintBtn.png", "U_hintBtn.png", this, "hintCallBack" );	
			btnPause = CCMenuItemImage.item("U_pauseBtn2.png","U_pauseBtn2.png", this, "pauseCallBack" );	
			gameMenu = CCMenu.menu( btnReshuffle,btnChangeImage,btnUndo,btnHelp,btnHint,btnPause);
		}catch(Exception ex) {
			String strEx = ex.getMessage();				
			System.out.print(strEx);
			
		}
		
		
		gameBg.setPosition(CGPoint.ccp(512, 384));
		
		// All six buttons share x 989 and step down 90 units, from 490 to 40.
		float fX = 989f;
		btnReshuffle.setPosition(CGPoint.ccp(fX, 490));		
		btnChangeImage.setPosition(CGPoint.ccp(fX, 400));
		btnUndo.setPosition(CGPoint.ccp(fX, 310));
		btnHelp.setPosition(CGPoint.ccp(fX, 220));
		btnHint.setPosition(CGPoint.ccp(fX, 130));
		btnPause.setPosition(CGPoint.ccp(fX, 40));
		gameMenu.setPosition(CGPoint.ccp(0,0));
		
		// Visible only when the clock setting is on; clockCallBack flips this later.
		timerScore = new CCTimeScore();
		timerScore.setPosition(CGPoint.ccp(940,743));
		timerScore.setVisible(Globals.bClock);
		
		// Z order: background 0, tiles menu 5 (added in layoutPictures), buttons and timer 6, and
		// pause, help and win overlays 7, so overlays cover the board.
		addChild(gameBg,0);				
		addChild(gameMenu,6);
		addChild(timerScore,6);
		Globals.bGameScreenShowed = true;
	}
	
	
	/**
	 * nIndex <= 0 means "advance to the next background", cycling 1..7: with nIdxBg 7 it becomes
	 * 8, wraps to 1 and loads M_bg1.png. A positive nIndex loads that background directly. Both
	 * paths persist the choice, then restart the music when the index is 8 or more or when songs
	 * were already playing.
	 */
	private void setBackGroud(int nIndex) {
		if (nIndex<= 0) {
			nIdxBg++;
			// The wrap keeps the automatic cycle inside 1..7.
			if (nIdxBg > 7)
				nIdxBg = 1;
			
			gameBg.setTexture( CCTextureCache.sharedTextureCache().addImage("M_bg"+nIdxBg+".png")); 
			saveLevelBackground(nIdxBg);
			
			// bXmassTheme tracks the background index and is read by the tile sounds and the music
			// player.
			if (nIdxBg>=8) {
				Globals.bXmassTheme = true;
				ESMusicPlayer.stopMusic();
				ESMusicPlayer.startMusic();
			}
				
			else {
				Globals.bXmassTheme = false;
				if (ESMusicPlayer.nSongCounter >0) {
					ESMusicPlayer.stopMusic();
					ESMusicPlayer.startMusic();
				}
			}
		}
		else {
			// Positive indexes come from getLevelBackground, which returns the stored value or the
			// default 5.
			gameBg.setTexture( CCTextureCache.sharedTextureCache().addImage("M_bg"+nIndex+".png"));
			saveLevelBackground(nIndex);
			if (nIndex>=8) {
				Globals.bXmassTheme = true;
				ESMusicPlayer.stopMusic();
				ESMusicPlayer.startMusic();
			}
				
			else {
				Globals.bXmassTheme = false;
				if (ESMusicPlayer.nSongCounter >0) {
					ESMusicPlayer.stopMusic();
					ESMusicPlayer.startMusic();
				}
			}
		}
					
	}
	
	/**
	 * 0 asks setBackGroud for the next background in the cycle.
	 */
	public void changeImageCallBack( Object sender ) { 
	    setBackGroud(0);
	}
	
	public void hintCallBack( Object sender ) { 
	    findHint();
		
	} 
	
	/**
	 * The timer stops before the panel is built, and pauseHiddenCallBack or closePauseDetails
	 * restarts it.
	 */
	public void pauseCallBack( Object sender ) {
		
		timerScore.setStateTimer(false);
		showPauseDetails();
		
	}  
	/**
	 * A player-requested reshuffle takes the same animated path as the automatic one in
	 * selectedCallBack.
	 */
	public void reshuffleCallBack( Object sender ) {  
		animPreReshuffle();
		
	}  
	/**
	 * Each call adds a new game layer at z 10 and a new ZoomLayer at z 11 to the shared scene.
	 * playAgainCallBack and nextLevelCallBack rebuild through here, and a null cursor means a
	 * fresh deal.
	 */
	public static CCScene scene(int Level,int Chapter,Cursor cSavedInfo) { 
		Globals.Chapter = Chapter;
		Globals.Level = Level;
		scene = MahjongDlxFreeActivity.getScene();
		backgroundLayer = new GameScreen(Level,Chapter,cSavedInfo);
		
		scene.addChild(backgroundLayer,10);
		// ZoomLayer registers itself as a touch delegate in its constructor, so adding it is
		// enough to enable pinch and drag.
		scene.addChild(new ZoomLayer(),11);		
		 
		return scene;
	}
	

	/**
	 * Stored under "LevelBG" in the private "MahjongDlx" preferences; commit() writes
	 * synchronously.
	 */
	private void saveLevelBackground(int Index) {
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("LevelBG",Index);
		editor.commit();
	}
	
	/**
	 * Besides returning the stored index (default 5), this updates the static nIdxBg, so the next
	 * "advance" starts from it.
	 */
	private int getLevelBackground() {
    	settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
    	nIdxBg = settings.getInt("LevelBG", 5);    	
    	return nIdxBg;
    }
	//----------- Pause Code------------------///
	
	public void closePause() {		
		// Reverses a pause. It restores the timer, buttons and menus, slides pauseBg up to y 1536
		// and pauseLayer left to x -300 over 1.1 s, and removes both in closePauseCallBack once
		// the slide is done.
		timerScore.setStateTimer(true);		
		btnHelp.setIsEnabled(true);		
		gameMenu.setIsTouchEnabled(true);
		tilesMenu.setIsTouchEnabled(true);
		setIsTouchEnabled(false);			
		// The move and the fade run in parallel on the same node, both over 1.1 s.
		pauseBg.runAction(CCMoveTo.action(1.1f, CGPoint.ccp(512,1536)));
		pauseBg.runAction(CCFadeOut.action(1.1f));		
		CCCallFuncN function = CCCallFuncN.action(this,"closePauseCallBack");
		// The sequence delays closePauseCallBack until the slide finishes, so the nodes are not
		// removed while still animating.
		pauseLayer.runAction(CCSequence.actions(CCMoveTo.action(1.1f, CGPoint.ccp(-300,0)),function));
		Globals.nCurrentScreen = Globals.GameScreen;
		ZoomLayer.enableZoom = true;
	}

	public void closePauseCallBack( Object sender ) {
		pauseBg.removeFromParentAndCleanup(true);
		pauseLayer.removeFromParentAndCleanup(true);
	}
	//----------- End Pause Code------------------///

		
	private void showPauseDetails() {
		// Setting the screen to PauseScreen also makes tilesCallBack and ZoomLayer ignore input
		// while the panel is up, on top of disabling both menus here.
		btnPause.setIsEnabled(false); 
		Globals.nCurrentScreen = Globals.PauseScreen;
		gameMenu.setIsTouchEnabled(false);
		tilesMenu.setIsTouchEnabled(false);
		
		pauseBg = CCSprite.sprite("U_pauseBackmenu.png");
		pauseMenuBg =  CCSprite.sprite("U_pauseMenu.png");
		// The chapter is drawn with one digit sprite, U_num0<chapter>.png.
		chapter =  CCSprite.sprite("U_num0" +nChapter+ ".png");
		minus =  CCSprite.sprite("U_minus.png");
		
		// The level is drawn as a tens digit (level1) and a units digit (level2). For example,
		// nLevel 14 picks U_num01.png and U_num04.png, and nLevel 7 picks U_num00.png and
		// U_num07.png.
		if(nLevel <10){
			level1 =  CCSprite.sprite("U_num00.png");
			level2 =  CCSprite.sprite("U_num0" +nLevel+ ".png");
		}
		else if(nLevel >= 10 && nLevel <20){
			level1 =  CCSprite.sprite("U_num01.png");
			level2 =  CCSprite.sprite("U_num0" +(nLevel-10)+ ".png");
		}
		else if(nLevel >= 20){
			level1 =  CCSprite.sprite("U_num02.png");
			level2 =  CCSprite.sprite("U_num0" +(nLevel-20)+ ".png");
		}
		
		
		// New button objects are made for each pause, since pauseHiddenCallBack discards the
		// previous menu.
		btnPlay =  CCMenuItemImage.item("U_playBtn.png", "U_playBtn.png", this, "playReturnCallBack" );
		btnMenuLevel =  CCMenuItemImage.item("U_menuBtn.png","U_menuBtn.png", this, "levelsMenuCallBack" );
		btnPlayAgain = CCMenuItemImage.item("U_playAgainBtn.png","U_playAgainBtn.png", this, "playAgainCallBack" );		

		btnMusic =  CCMenuItemImage.item("U_musicOnBtn.png","U_musicOffBtn.png", this, "musicCallBack" );
		btnSounds =  CCMenuItemImage.item("U_soundsOnBtn.png","U_soundsOffBtn.png", this, "soundsCallBack" );
		btnClock =  CCMenuItemImage.item("U_clockBtnOn.png","U_clockBtnOff.png", this, "clockCallBack" );
		pauseMenu =  CCMenu.menu( btnPlay,btnMenuLevel, btnPlayAgain,btnMusic,btnSounds,btnClock);
		
		
		
		chapter.setScale(.7f);
		minus.setScale(.7f);
		level1.setScale(.7f);
		level2.setScale(.7f);
		// Every panel element starts off screen (pauseBg above at y 1152, the rest at negative x)
		// and then moves 300 units right, or down to y 384 for pauseBg, over 0.7 s.
		pauseBg.setPosition(CGPoint.ccp(512,1152));
		pauseMenuBg.setPosition(CGPoint.ccp(-150,415));
		chapter.setPosition(CGPoint.ccp(-230,600));
		minus.setPosition(CGPoint.ccp(-180,600));
		level1.setPosition(CGPoint.ccp(-120,600));
		level2.setPosition(CGPoint.ccp(-70,600));
		
		btnPlay.setPosition(CGPoint.ccp(-160,460));
		btnMenuLevel.setPosition(CGPoint.ccp(-210,320));
		btnPlayAgain.setPosition(CGPoint.ccp(-110,320));
		btnMusic.setPosition(CGPoint.ccp(-200,210));
		btnSounds.setPosition(CGPoint.ccp(-120,210));
		btnClock.setPosition(CGPoint.ccp(-160,140));
		pauseMenu.setPosition(CGPoint.ccp(0,0));
		
		addChild(pauseBg,7);
		addChild(pauseMenuBg,7);	
		addChild(chapter,7);
		addChild(minus,7);
		addChild(level1,7);
		addChild(level2,7);	
		addChild(pauseMenu,7);		
		
		// Invert the flags so the callbacks below restore them and rebuild the buttons
		Globals.bMusic = !Globals.bMusic;	
		Globals.bSounds = !Globals.bSounds;	
		Globals.bClock = !Globals.bClock;	
		
		// After the flags were inverted above, each callback flips its flag back, so the saved
		// settings end unchanged. Each call also swaps in the correct on or off button image,
		// re-applies music play or pause and timer visibility, and persists the value again.
		musicCallBack( null );
		soundsCallBack( null );
		clockCallBack( null );
		float timeMoveTo = 0.7f;
		// Move and fade-in run together, so the panel slides in while becoming opaque.
		pauseBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(512,384)));
		pauseMenuBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(150,415)));
		chapter.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(70,600)));
		minus.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(120,600)));
		level1.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(180,600)));
		level2.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(230,600)));
		
		btnPlay.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(140,460)));
		btnMenuLevel.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(90,320)));
		btnPlayAgain.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(190,320)));
		btnMusic.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(100,210)));
		btnSounds.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(180,210)));
		btnClock.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(140,140)));
		
		
		float time = 0.7f;
		
		pauseBg.runAction(CCFadeIn.action(time));
		pauseMenuBg.runAction(CCFadeIn.action(time));
		chapter.runAction(CCFadeIn.action(time));
		minus.runAction(CCFadeIn.action(time));
		level1.runAction(CCFadeIn.action(time));
		level2.runAction(CCFadeIn.action(time));
		btnPlay.runAction(CCFadeIn.action(time));
		btnMenuLevel.runAction(CCFadeIn.action(time));
		btnPlayAgain.runAction(CCFadeIn.action(time));
		btnMusic.runAction(CCFadeIn.action(time));
		btnSounds.runAction(CCFadeIn.action(time));
		btnClock.runAction(CCFadeIn.action(time));
	
		
		
	}
	
	/**
	 * Plays the slide-in backwards to the same start positions while fading everything out; the
	 * panel nodes are removed later by pauseHiddenCallBack.
	 */
	public void playReturnCallBack( Object sender ) {
		
		float timeMoveTo = 0.7f;
		pauseBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(512,1152)));
		pauseMenuBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-150,415)));
		chapter.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-230,600)));
		minus.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-180,600)));
		level1.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-120,600)));
		level2.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-70,600)));
		
		btnPlay.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-160,460)));
		btnMenuLevel.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-210,320)));
		btnPlayAgain.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-110,320)));
		btnMusic.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-200,210)));
		CCCallFuncN function = CCCallFuncN.action(this,"pauseHiddenCallBack");
		// Only btnSounds carries the completion callback. All moves last 0.7 s, so cleanup runs
		// once, after every element has left.
		btnSounds.runAction(CCSequence.actions(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-120,210)), function));
		btnClock.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-160,140)));
		
		
		
		float time = 0.7f;
		
		pauseBg.runAction(CCFadeOut.action(time));
		pauseMenuBg.runAction(CCFadeOut.action(time));
		chapter.runAction(CCFadeOut.action(time));
		minus.runAction(CCFadeOut.action(time));
		level1.runAction(CCFadeOut.action(time));
		level2.runAction(CCFadeOut.action(time));
		btnPlay.runAction(CCFadeOut.action(time));
		btnMenuLevel.runAction(CCFadeOut.action(time));
		btnPlayAgain.runAction(CCFadeOut.action(time));
		btnMusic.runAction(CCFadeOut.action(time));
		btnSounds.runAction(CCFadeOut.action(time));
		btnClock.runAction(CCFadeOut.action(time));

	}
	/**
	 * Final step of resuming from the pause panel: it restores input and the timer, then removes
	 * the panel nodes. The buttons go with pauseMenu.
	 */
	public void pauseHiddenCallBack( Object sender ) {

		btnPause.setIsEnabled(true);
		gameMenu.setIsTouchEnabled(true);
		tilesMenu.setIsTouchEnabled(true);
		pauseBg.removeFromParentAndCleanup(true);
		pauseMenuBg.removeFromParentAndCleanup(true);
		pauseMenu.removeFromParentAndCleanup(true);
		chapter.removeFromParentAndCleanup(true);
		minus.removeFromParentAndCleanup(true);
		level1.removeFromParentAndCleanup(true);
		level2.removeFromParentAndCleanup(true);
		timerScore.setStateTimer(true);
		Globals.nCurrentScreen = Globals.GameScreen;
	
	}

	
	public void helpCallBack( Object sender ) {
		showHelp();
		
	}
	
	/**
	 * Freezes zoom, both menus and the timer while the help layer is shown at z 7. The anonymous
	 * listener sends the help screen's close event to closeHelp.
	 */
	private void showHelp() {
		ZoomLayer.enableZoom = false;
		btnHelp.setIsEnabled(false);
		gameMenu.setIsTouchEnabled(false);
		tilesMenu.setIsTouchEnabled(false);
		setIsTouchEnabled(false);
		timerScore.setStateTimer(false);
		helpScreen = new HelpScreen();
		helpScreen.setPosition(CGPoint.ccp(0,0));
		helpScreen.setOnCloseListener(new HelpScreen.OnCloseListener()  {

			@Override
			public void OnClose() {							
				closeHelp();								
			}
			
		});
		addChild(helpScreen,7);			
		helpScreen.showContent(true);		
		
	}

	/**
	 * Undoes showHelp. setIsTouchEnabled(false) targets this layer itself; tile and button taps
	 * still arrive through tilesMenu and gameMenu.
	 */
	public void closeHelp() {
		timerScore.setStateTimer(true);
		btnHelp.setIsEnabled(true);
		gameMenu.setIsTouchEnabled(true);
		tilesMenu.setIsTouchEnabled(true);
		setIsTouchEnabled(false);
		helpScreen.removeFromParentAndCleanup(true);
		Globals.nCurrentScreen = Globals.GameScreen;
		ZoomLayer.enableZoom = true;
	}


	public void levelsMenuCallBack( Object sender ) {	
		// Deleting the saved rows means leaving through the menu discards the board in progress.
		Globals.bGameScreenShowed = false;
		SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);		
		MahjongDlxFreeActivity.replaceSceneInLeft(LevelScreen.scene(nChapter));
	}

	/**
	 * The old button's position is read before it is removed so the replacement lands on the same
	 * spot. Silent mode forces music off whatever the toggle says. The off state uses the off
	 * image for both states, so the button keeps showing off.
	 */
	public void musicCallBack( Object sender ) {
		
		CGPoint position  =	 btnMusic.getPosition();	
		btnMusic.removeFromParentAndCleanup(true);
		Globals.bMusic = !Globals.bMusic;		
		if (Globals.SilentMode) Globals.bMusic = false;
		
		if (Globals.bMusic) {
			btnMusic = CCMenuItemImage.item("U_musicOnBtn.png","U_musicOffBtn.png", this, "musicCallBack" );
			ESMusicPlayer.startMusic();
		}
		else {
			btnMusic = CCMenuItemImage.item("U_musicOffBtn.png","U_musicOffBtn.png", this, "musicCallBack" );
			ESMusicPlayer.pauseMusic();
		}
				
		btnMusic.setPosition(position);
		pauseMenu.addChild(btnMusic,7);
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Music",Globals.bMusic);
		editor.commit();		
	}
	
	/**
	 * Same pattern as musicCallBack, persisted under "Sounds". Globals.bSounds gates the match,
	 * mismatch and win sounds.
	 */
	public void soundsCallBack( Object sender ) {
		
		CGPoint position  =	 btnSounds.getPosition();	
		btnSounds.removeFromParentAndCleanup(true);
		Globals.bSounds = !Globals.bSounds;
		
		if (Globals.SilentMode) Globals.bSounds = false;
		if (Globals.bSounds) 
			btnSounds = CCMenuItemImage.item("U_soundsOnBtn.png","U_soundsOffBtn.png", this, "soundsCallBack" );		
		else 
			btnSounds = CCMenuItemImage.item("U_soundsOffBtn.png","U_soundsOffBtn.png", this, "soundsCallBack" );
		
		btnSounds.setPosition(position);
		pauseMenu.addChild(btnSounds,7);
		
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Sounds",Globals.bSounds);
		editor.commit();		
		
	}
	
	/**
	 * Same pattern, persisted under "Clock", but not forced off by silent mode. It also shows or
	 * hides the timer display. The off button's selected image is the on image.
	 */
	public void clockCallBack( Object sender ) {
		
		CGPoint position  =	 btnClock.getPosition();	
		btnClock.removeFromParentAndCleanup(true);
		Globals.bClock = !Globals.bClock;
		
		if (Globals.bClock) {
			btnClock = CCMenuItemImage.item("U_clockBtnOn.png","U_clockBtnOff.png", this, "clockCallBack" );		
			timerScore.setVisible(true);
		}
		else {
			btnClock = CCMenuItemImage.item("U_clockBtnOff.png","U_clockBtnOn.png", this, "clockCallBack" );
			timerScore.setVisible(false);
		}
		
		btnClock.setPosition(position);
		pauseMenu.addChild(btnClock,7);
		settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("Clock",Globals.bClock);
		editor.commit();		
		
	}
	
	private void beginGame(Cursor cSavedInfo) {
		
		// With a cursor, column 3 is the elapsed time and columns 4–6 the board extents. readFile
		// then recomputes nCols, nRows and nLevels from the asset, and loadSavedGame replaces the
		// dealt slots with the saved tiles.
		if (cSavedInfo != null) {
			if (cSavedInfo.moveToFirst()) {			
				nCols = cSavedInfo.getInt(4);
				nRows = cSavedInfo.getInt(5);
				nLevels = cSavedInfo.getInt(6);
				timerScore.setStartTime(cSavedInfo.getInt(3));			
			}	
			// The cursor is closed even when it has no rows; in that case the timer keeps its
			// default start.
			cSavedInfo.close();
			readFile();
			loadSavedGame();
		}
		else {						
			// A fresh game starts at 0 s: build the face table, read the layout, then deal faces
			// at random.
			timerScore.setStartTime(0);
			initPictures();
			readFile();
			randomPictures();
		}
		// Both paths end by building the Tile nodes from tilesInfoArray.
		layoutPictures();

	}
		
	/**
	 * Builds the unshuffled face table. The first eight slots each get their own face, then every
	 * later face fills four consecutive slots.
	 */
	private void initPictures() {
		//initialize the pictures
		int cur_picture = 0;
		int t;
		// seasons share match group 0, flowers match group 1
		for (t = 0; t < 8; t++) {
			_pictures[t] = cur_picture; 
			_matches[t] = t / 4;
			cur_picture++;
		}
		cur_picture = 8;
		int cur_match = 2;
		// For example, slots 8–11 get face 8 and match 2, and slots 140–143 get face 41 and match
		// 35: 34 groups of four cover faces 8..41.
		for (t= 8; t < MAX_TILES_NUMBER; t+=4) {			
			for (int j = 0; j < 4; j++) {
				_pictures[t+j] = cur_picture;
				_matches[t+j] = cur_match;								
			}
			cur_picture++;
			cur_match++;
		}
	}


	/**
	 * Loads asset "<chapter>-<level>", for example chapter 1 level 3 opens "1-3". The first line
	 * is skipped as a header. Each later non-empty line holds "row col level" separated by spaces,
	 * and the running maxima become nRows, nCols and nLevels.
	 */
	private void readFile() {
		
		nRows = 0;
		nCols = 0;
		nLevels = 0;
		try{
			InputStream file = CCDirector.sharedDirector().getActivity().getAssets().open(nChapter+"-"+nLevel);		

			InputStreamReader reader = new InputStreamReader(file);
			BufferedReader buffreader = new BufferedReader(reader);

			// Discards the first line without parsing it.
			buffreader.readLine();

			while (true) {
				String line = buffreader.readLine();

				if (line == null)
					break;

				if (!(line.length() > 0)) {
					continue;
				}

				String temp = line.trim();
				// The line is split at its first and last spaces, so "12 4 0" gives row 12, column
				// 4, level 0. A line with fewer than three fields throws and ends the read early.
				int nFirstSpace = temp.indexOf(" ");
				int nLastSpace = temp.lastIndexOf(" ");
				String strRow = temp.substring(0,nFirstSpace );
				String strCol = temp.substring(nFirstSpace +1,nLastSpace );
				String strLevel = temp.substring(nLastSpace +1);
				int nRow = Integer.parseInt(strRow.replace(" ", ""));
				int nCol = Integer.parseInt(strCol.replace(" ", ""));
				// This local shadows the static nLevel only inside the loop.
				int nLevel = Integer.parseInt(strLevel.replace(" ", ""));

				if (nRows < nRow) {
					nRows = nRow;
				}
				if (nCols < nCol) {
					nCols = nCol;
				}
				if (nLevels < nLevel) {
					nLevels = nLevel;
				}
				// TileInfo's constructor takes column first, then row, then level.
				tilesInfoArray.add(new TileInfo(nCol,nRow,nLevel));
			}
			buffreader.close();
			reader.close();
			file.close();	
			System.gc();	
		}catch (Exception e) {
			String strEx = e.getMessage();				
			System.out.print(strEx);
		}
	}

	/**
	 * Returns an int in [start, end]. With n = end-start+1, ceil(random*n) gives 1..n and the
	 * modulo turns n into 0. For example, start 0 and end 3: random 0.3 gives ceil(1.2)=2, and
	 * random 0.9 gives ceil(3.6)=4, then 4 % 4 = 0.
	 */
	private int rand(int start, int end) {
		return start + (int)((Math.ceil(Math.random()*(end-start+1))) % (end-start+1));
	}

	/**
	 * Deals faces by shuffling slot indexes 0..ntiles-1 (Fisher–Yates with rand) and giving layout
	 * slot i the face and match of table slot permuted[i]. The set of faces is therefore fixed by
	 * ntiles; only where they land is random.
	 */
	private void randomPictures() {

		int ntiles = tilesInfoArray.size();
		int[] permuted_tiles = new int[ntiles];

		for (int i = 0; i < ntiles; i++)
			permuted_tiles[i] = i;
		for (int i = ntiles-1; i > 0; i--) {
			int j = rand(0, i);
			int tmp = permuted_tiles[i];
			permuted_tiles[i] = permuted_tiles[j];
			permuted_tiles[j] = tmp;
		}

		for (int i = 0; i < ntiles; i++){		  
			// Index i follows the order of the asset lines.
			tilesInfoArray.get(i).number = _pictures[permuted_tiles[i]];
			tilesInfoArray.get(i).match  = _matches[permuted_tiles[i]];		  
		}
		permuted_tiles = null;

	}

	/**
	 * Computes a scale and origin that fit the layout in the play area, then creates one Tile per
	 * slot. Layout coordinates use half-tile steps, which is why the tile count per axis is
	 * nCols/2+1; for example, nCols 28 gives 15 tiles across.
	 */
	private void layoutPictures() {
		
		int nZ;
		int nR;
		int nC;
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames("tiles.plist");		
		spriteSheetTiles = CCSpriteSheet.spriteSheet("tiles.png");
		nTilesCols = (nCols/2)+1;
		nTilesRows = (nRows/2)+1;		

		float nTileWidth = 82;
		float nTileHeight = 102;									
		// These first width and height values are overwritten by the fitting loop below.
		float width = (nTilesCols *nTileWidth) - (nTilesCols * 5);
		float heigth = (nTilesRows *nTileHeight) - (nTilesRows * 5);		
		
		float xSpacing = 35;
		float ySpacing = 45;
		float xScale = 1.00f;
		float yScale = 1.00f;
		float levelXSpacing = 5;
		float levelySpacing = 7;
		// shrink until the board fits the play area
		for (float fScale = 1.00f ; fScale >= 0.00f ; fScale -= .05f) {
			// Worked example with 15 columns, 8 rows and nLevels 4. At fScale 0.8 the width is
			// 2·28·15+20 = 860, which fits, but the height is 2·43.2·8+20 = 711.2 ≥ 700. At 0.75
			// the width is 807.5 and the height 668, so xScale 0.75 and yScale 0.9.
			xSpacing = 35 * fScale;
			ySpacing = 45 * (fScale*1.2f);
			width = ((2 * xSpacing)*nTilesCols) + (nLevels * levelXSpacing);
			// The height allowance also uses levelXSpacing (5 per level).
			heigth = ((2 * ySpacing)*nTilesRows) + (nLevels * levelXSpacing);			
			
			if (width < 890 && heigth < 700) {
				xScale = fScale;
				yScale = (fScale * 1.2f);
				break;
			}
		}		
		
		// Centres the board width in a 945-unit span, then shifts right by the level offset. With
		// the example above, (945-807.5)/2 + 20 = 88.75.
		float nX = ((945 - width)/2) + (nLevels * levelXSpacing);
		float nY = 740 - ((768 - heigth)/2) - (nLevels * levelySpacing);
		
		tilesMenu = CCMenu.menu();
		tilesMenu.setPosition(CGPoint.ccp(0,0));
		// The anchor is set to (1,1) while tiles are added and to the centre afterwards, so pinch
		// scaling in ZoomLayer works around the middle.
		tilesMenu.setAnchorPoint(CGPoint.ccp(1,1));
		
		addChild(tilesMenu,5);
		
		// Tiles are added by level upward, rows from highest down, and columns left to right.
		// Later children draw over earlier ones at the same z (the level), so lower and right-hand
		// tiles overlap their neighbours; relocateTile restores this order after an undo. Each
		// cell calls findTile, a linear scan.
		for (nZ = 0;nZ<=nLevels;nZ++) {
			for (nR = nRows;nR>=0;nR--) {
				for (nC = 0;nC<=nCols;nC++) {
					locateTile(nC,nR,nZ,nX,nY,xSpacing,ySpacing,levelXSpacing,levelySpacing,xScale,yScale);					
				}
			}
		}
		// The free set is computed right away, before the tiles finish flying in. The timer is
		// started here, and startTimerAfterTilesCallBack sets it running after the last fade.
		updateCollition();
		tilesMenu.setAnchorPoint(0.5f,0.5f);
		timerScore.startTimer();
		
	}

	/**
	 * Places one slot, if the layout has a tile there. The screen point is x = col·xSpacing + nX −
	 * level·5 and y = nY − (nRows−row)·ySpacing + level·7, so higher levels sit up and to the
	 * left. For example, column 4 at level 1 with the numbers above gives 105 + 88.75 − 5 =
	 * 188.75.
	 */
	private void locateTile(int nC,int nR,int nZ,float nX,float nY, float xSpacing, float ySpacing, float levelXSpacing, float levelySpacing,float xScale,float yScale) {
		CGPoint initPos = CGPoint.ccp(512,800);
		CGPoint finalPos = new CGPoint();
		int nIndex = findTile(nC,nR,nZ);	
		
		if (nIndex>=0) {
			int nCol = tilesInfoArray.get(nIndex).nCol;
			int nRow = tilesInfoArray.get(nIndex).nRow;
			int nZLevel = tilesInfoArray.get(nIndex).nLevel;
			
			float xPos = nCol * xSpacing + nX-(nZLevel * levelXSpacing);
			float yPos = nY -( (nRows - nRow) * ySpacing) + (nZLevel * levelySpacing);
			finalPos = CGPoint.ccp(xPos,yPos);
				
			String strImage = ivory_picture_name[tilesInfoArray.get(nIndex).number] + ".png";		
			// Tiles share one sprite for every state (see Tile), and taps call tilesCallBack on
			// this layer.
			Tile tmp = new Tile(CCSprite.sprite(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(strImage)),this, "tilesCallBack");
			tmp.setInfo(tilesInfoArray.get(nIndex).nCol,tilesInfoArray.get(nIndex).nRow,tilesInfoArray.get(nIndex).nLevel,strImage);	
			tmp.number =  tilesInfoArray.get(nIndex).number;
			tmp.match = tilesInfoArray.get(nIndex).match;			
			tmp.setScaleX(xScale);
			tmp.setScaleY(yScale);
			tmp.setPosition(initPos);
			// z equals the level, so upper levels always draw above lower ones.
			tilesMenu.addChild(tmp,nZLevel);			
			
			// Only the tile from the last TileInfo entry chains startTimerAfterTilesCallBack. All
			// tiles fly in from (512, 800) over the same 0.5 s, so it fires when the deal
			// animation ends.
			if (nIndex>=tilesInfoArray.size()-1) {
				tmp.runAction(CCMoveTo.action(.5f, finalPos));
				CCCallFuncN function = CCCallFuncN.action(this,"startTimerAfterTilesCallBack");
				tmp.runAction(CCSequence.actions(CCFadeIn.action(.5f),function));
			}
			else {
				tmp.runAction(CCMoveTo.action(.5f, finalPos));	
				tmp.runAction(CCFadeIn.action(.5f));
			}
			
		}
		
	}
	
	/**
	 * Runs once, when the opening deal animation has finished.
	 */
	public void startTimerAfterTilesCallBack( Object sender ) {
		timerScore.setStateTimer(true);
	}
	
	
	/**
	 * Recorre toda la coleccion de objetos cargada y obtiene
	 * una lista de objetos con los que se puede interactuar y
	 * que son visibles en ese momento
	 */
	public void updateCollition(){
	 // A tile is blocked sideways when a tile on its own level sits two columns left and another
	 // two columns right, with each side's row within one of its own (all nine row combinations
	 // are checked). It is blocked from above when any tile on the next level sits within one row
	 // and one column. For example, tile (row 4, col 6, level 0) with neighbours at (4,4,0) and
	 // (5,8,0) is blocked, and so is any tile under (3,7,1).
	 try {
		List<CCNode> list = tilesMenu.getChildren();
		// The list is rebuilt from scratch because removals, undo and reshuffle all change which
		// tiles are free.
		unblockArray.clear();
		for (int nIdx=0;nIdx<list.size();nIdx++) {
			Tile first = (Tile)list.get(nIdx);
			// Every tile is re-enabled first, so a tile freed since the last pass becomes tappable
			// again.
			first.setIsEnabled(true);
				
		if (   (findTileByLocation(first.nRow,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow-1,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow-1,first.nCol+2,first.nLevel))				
			|| (findTileByLocation(first.nRow+1,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow+1,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow+1,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow-1,first.nCol-2,first.nLevel) &&  findTileByLocation(first.nRow,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow+1,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow-1,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow+1,first.nCol-2,first.nLevel) &&  findTileByLocation(first.nRow-1,first.nCol+2,first.nLevel))
			|| (findTileByLocation(first.nRow-1,first.nCol-2,first.nLevel) && findTileByLocation(first.nRow+1,first.nCol+2,first.nLevel))
				)
			{
	            first.setIsEnabled(false);
			}				
			// Only tiles below the highest level can be covered; this skips lookups at level
			// nLevels+1.
			if (first.nLevel<nLevels) {        
			  if (findTileByLocation(first.nRow,first.nCol-1,first.nLevel+1)) {
				first.setIsEnabled(false);
			  }else if (findTileByLocation(first.nRow,first.nCol+1,first.nLevel+1)) {
				first.setIsEnabled(false);				  
			  }else if (findTileByLocation(first.nRow-1,first.nCol,first.nLevel+1)) {
				first.setIsEnabled(false); 		   
			  }else if (findTileByLocation(first.nRow+1,first.nCol,first.nLevel+1)) {
				first.setIsEnabled(false);
			  }else if (findTileByLocation(first.nRow-1,first.nCol-1,first.nLevel+1)) {
				first.setIsEnabled(false);
			  }else if (findTileByLocation(first.nRow-1,first.nCol+1,first.nLevel+1)) {
				first.setIsEnabled(false); 
			  }else if (findTileByLocation(first.nRow+1,first.nCol-1,first.nLevel+1)) {
				first.setIsEnabled(false);
			  }else if (findTileByLocation(first.nRow+1,first.nCol+1,first.nLevel+1)) {
				first.setIsEnabled(false);
			  }else if (findTileByLocation(first.nRow,first.nCol,first.nLevel+1)) {
				first.setIsEnabled(false);			   
			  }				
			}				
						
			if (first.isEnabled()) {
				unblockArray.add(first);
			}       		
		}		
	 }catch (Exception ex) {
		 Log.v("GameScreen","UpdateCollition: error en seleccion "+ex.getMessage());
	 }
	}
		
	/**
	 * Linear scan of the live menu children, so tiles removed from the menu no longer block
	 * anything. Argument order is row, column, level, unlike findTile.
	 */
	private boolean findTileByLocation(int Row,int Col,int Level) {
		boolean bResult = false;
		Tile tmp;
		List<CCNode> list = tilesMenu.getChildren();
		
		for(CCNode item: list) {
			tmp = (Tile)item;
			if (Level == tmp.nLevel && Row == tmp.nRow && Col == tmp.nCol) {
				bResult = true;
				break;
			}
		} 
		
		return bResult;
	}
	
	/**
	 * Returns the first tilesInfoArray index at that column, row and level, or -1; if the layout
	 * lists a position twice, only the first entry is ever placed.
	 */
	private int findTile(int Col,int Row,int Level) {
		int nResult = -1;
		for (int nIdx=0;nIdx<tilesInfoArray.size();nIdx++) {				
			if (tilesInfoArray.get(nIdx).nCol == Col  && tilesInfoArray.get(nIdx).nRow == Row && tilesInfoArray.get(nIdx).nLevel == Level) {
				nResult = nIdx;
				break;
			}
			
		}	
		return nResult;
	}
	
	public void tilesCallBack( Object sender ) {
	
		// Two-tap selection, ignored unless the game screen is current. The first tap tints blue
		// and is remembered. Tapping the same tile again untints and cancels. A different tile is
		// tinted and, when its 0.2 s tint ends, selectedCallBack judges the pair. The counter
		// returns to 0 in both cases.
		try {
			
			if (Globals.nCurrentScreen == Globals.GameScreen) {
				if (nCountSelTiles == 0) {
					nCountSelTiles = 1;
					firstSelectedTile =  (Tile)sender;
					firstSelectedTile.runAction(CCTintTo.action(.2f,new ccColor3B(0,153,255)));
				}
				else if (nCountSelTiles == 1) {
					secondSelectedTile =  (Tile)sender;
					int tag1,tag2;
					// The two taps are compared by hashCode() to tell a repeated tap from a new
					// tile.
					tag1 =  firstSelectedTile.hashCode();
					tag2 =  secondSelectedTile.hashCode();				
					if (tag1 == tag2) {
						firstSelectedTile.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));
					}else{					
						// Board taps stay off until selectedCallBack re-enables them, so a third
						// tap cannot land mid-judgement.
						tilesMenu.setIsTouchEnabled(false);	                       
						CCCallFuncN function = CCCallFuncN.action(this,"selectedCallBack");					
						CCSequence seq = CCSequence.actions(CCTintTo.action(.2f,new ccColor3B(0,153,255)),function);
						secondSelectedTile.runAction(seq);	                    		                    		
					}
					nCountSelTiles = 0;
				}
				
			}
			
			
		}catch(Exception ex) { 
			Log.v("GameScreen","TilesCallBack: error en seleccion "+ex.getMessage());
		}
	}
	
	public void setAlphaCallBack( Object sender ) {	    	
		// Sets the sender tile to half opacity (127 of 255).
		Tile obj = (Tile)sender;
		obj.setOpacity(127);	    		    	    	
	}
	
	public void selectedCallBack( Object sender ) {		

		// Matching rule: faces 0–3 match one another, faces 4–7 match one another, and from 8 up
		// only equal faces match; a face below 8 never matches one of 8 or more. For example, 2
		// with 0 matches, 9 with 9 matches, and 9 with 10 does not.
		boolean bRemove = false;
		int nTile1Image,nTile2Image;
			
		try {						
			nTile1Image = firstSelectedTile.number;
			nTile2Image = secondSelectedTile.number;
			if (nTile1Image < 8 && nTile2Image < 8) {
				if ((nTile1Image >= 0 && nTile1Image <=3) && (nTile2Image >= 0 && nTile2Image <=3)) {//Season Tiles
					bRemove = true;}
				else if ((nTile1Image >= 4 && nTile1Image <=7) &&(nTile2Image >= 4 && nTile2Image <=7)) {//Flower Tiles
					bRemove = true;}
			}
			else if ((nTile1Image >= 8) && (nTile2Image >= 8)) {  //Others Tiles			
				if (nTile1Image == nTile2Image) 
					bRemove = true;
				else 
					bRemove = false;		
			}
			if (bRemove)	{				
				if (Globals.bSounds)
					playSoundEffectByTile(nTile1Image,Globals.bXmassTheme);
				 
				// The pair is pushed before removal so undoCallBack can re-add these same Tile
				// objects.
				ArrayList<Tile> undoPair = new ArrayList<Tile>(2);
				undoPair.add(0, firstSelectedTile);
				undoPair.add(1, secondSelectedTile);
				undoTiles.add(undoPair);
				
				firstSelectedTile.setVisible(false);
				secondSelectedTile.setVisible(false);	
			
				// Removing from tilesMenu is what takes the tiles out of play; the board checks
				// all read the menu's children.
				firstSelectedTile.removeFromParentAndCleanup(true);
				secondSelectedTile.removeFromParentAndCleanup(true);								

				// With tiles left, the free set is recomputed, and if no free pair exists a
				// reshuffle starts on its own.
				if ( tilesMenu.getChildren().size() > 0 ) {
					updateCollition();
						boolean availablePairs = checkForAvailablePairs();
						if (!availablePairs)
								animPreReshuffle();	
				}
				else {
					// Empty board: the timer and both menus stop at once, and the win screen
					// appears 500 ms later.
					timerScore.setStateTimer(false);
					gameMenu.setIsTouchEnabled(false);
					tilesMenu.setIsTouchEnabled(false);
					
					// The Timer fires on its own thread, so the win screen work is queued onto the
					// GL view's thread through queueEvent.
					new Timer().schedule(new TimerTask() {								
						public void run() {
							CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable() {
								public void run() {
									showWinScreen();
								}
							});
						}
					}, 500);
				}

				
			}
			else {
				
				if (Globals.bSounds) 
					SoundEngine.sharedEngine().playEffect(CCDirector.theApp.getApplicationContext(), R.raw.asian_bad_tile);
				
				// On a mismatch both tiles return to white and nothing else changes.
				firstSelectedTile.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));
				secondSelectedTile.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));						
			}	

			// Runs after every outcome, including the win branch, where the menu is already empty.
			tilesMenu.setIsTouchEnabled(true);
			
		}catch (Exception ex) {
			 Log.v("GameScreen","SelectedCallBack: Error en seleccion "+ex.getMessage());
		}
	}

	private void findHint() {
		
		// The previous hint's tint is cleared first, so at most one hinted pair stays orange.
		if (tileHint1 != null)
			tileHint1.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));
		if (tileHint2 != null)
			tileHint2.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));			
	
		int nIdxHint1,nIdxHint2,nHint1Image,nHint2Image,nHint1 = -1,nHint2 = -1,unBlockSize;
		unBlockSize = unblockArray.size();			
		// Checks ordered pairs of free tiles with the same rule as selectedCallBack, skipping
		// pairs findHintSelected flags. break leaves only the inner loop, so the result is the
		// match found for the largest outer index that has one.
		for (nIdxHint1=0;nIdxHint1<unBlockSize;nIdxHint1++) {
			for (nIdxHint2=0;nIdxHint2<unBlockSize;nIdxHint2++) {
				if (nIdxHint1!=nIdxHint2 && !findHintSelected(unblockArray.get(nIdxHint1),unblockArray.get(nIdxHint2))) {
					nHint1Image = unblockArray.get(nIdxHint1).number;			
					nHint2Image = unblockArray.get(nIdxHint2).number;
					
					if (nHint1Image < 8) {
						if (nHint1Image >= 0 && nHint1Image <=3) {//Season Tiles
							if (nHint2Image >= 0 && nHint2Image <=3) {						
								nHint1 = nIdxHint1;
								nHint2 = nIdxHint2;							
								break ;
							}
						}
						else if (nHint1Image >= 4 && nHint1Image <=7) {//Flower Tiles
							if (nHint2Image >= 4 && nHint2Image <=7) {								
								nHint1 = nIdxHint1;
								nHint2 = nIdxHint2;							
								break ;
							}
						}
					}
					else if (nHint1Image >= 8) {  //Others Tiles
						if (nHint1Image == nHint2Image) {						
							nHint1 = nIdxHint1;
							nHint2 = nIdxHint2;							
							break ;
						}						
					}				
				}
			}			
		}
		System.gc();
		// Each shown hint is stored, tinted orange (255,125,98) and counted; the third one removes
		// the hint button.
		if (nHint1 > -1 && nHint2 > -1) {			
			hintCounter++;
			ArrayList<Tile> pairHintTiles = new ArrayList<Tile>();
			pairHintTiles.add(unblockArray.get(nHint1));
			pairHintTiles.add(unblockArray.get(nHint2));
			hintTilesList.add(pairHintTiles);

			tileHint1 = unblockArray.get(nHint1);
			tileHint2 = unblockArray.get(nHint2);				

			unblockArray.get(nHint1).runAction(CCTintTo.action(.2f,new ccColor3B(255,125,98)));
			unblockArray.get(nHint2).runAction(CCTintTo.action(.2f,new ccColor3B(255,125,98)));
			if (hintCounter==3) 
				btnHint.removeFromParentAndCleanup(true);				
		}		
	}
	
	
	/**
	 * True when hintTile1 is the first tile of any stored hint, or hintTile2 is the second tile of
	 * any stored hint (same object). For example, after hint (A,B), candidates (A,C) and (C,B) are
	 * skipped but (B,A) is not.
	 */
	private boolean findHintSelected(Tile hintTile1,Tile hintTile2) {
		boolean bResult = false;
		for (int nIndex=0;nIndex<hintTilesList.size();nIndex++) {					
			if (hintTile1 == hintTilesList.get(nIndex).get(0) || hintTile2 == hintTilesList.get(nIndex).get(1)) {
				bResult = true;
				break;
			}			
		}		
		return bResult;
	}
	
	
	/**
	 * True when some tile has a tile of a matching face directly on top of it (same row and
	 * column, next level). doAReshuffle uses this to deal again.
	 */
	private boolean checkForUpperTile() {
		boolean bResult = false;		
		for (CCNode item: tilesMenu.getChildren()) {
			Tile tmp = (Tile)item;			
			if (tmp.nLevel<nLevels)  {
				if ( findTileUp(tmp.nRow,tmp.nCol,tmp.nLevel+1,tmp.number)) {
					bResult = true;
					break;
				}
			}
		}	
		return bResult;
	}
	
	/**
	 * Same face rule as selectedCallBack, restricted to one exact position; a negative Number
	 * never matches.
	 */
	private boolean findTileUp(int Row,int Col,int Level,int Number) {
		boolean bResult = false;
		for (CCNode item: tilesMenu.getChildren()) {
			Tile tmp = (Tile)item;
			if (Number >= 0 && Number <= 7) {
				if ((Number >= 0 && Number <=3) && (tmp.number >= 0 && tmp.number<=3)) {
					if (Level == tmp.nLevel  && Row == tmp.nRow && Col == tmp.nCol ) {
						bResult = true;
						break;
					}
				}
				else if ((Number >= 4 && Number <=7) && (tmp.number >= 4 && tmp.number<=7)) {
					if (Level == tmp.nLevel  && Row == tmp.nRow && Col == tmp.nCol ) {
						bResult = true;
						break;
					}
				}				
			}
			else if (Number > 7) {
				if (tmp.number == Number) {
					if (Level == tmp.nLevel  && Row == tmp.nRow && Col == tmp.nCol ) {
						bResult = true;
						break;
					}
				}				
			}						
		}					
		return bResult;
	}
	
	
	/**
	 * Same scan as findHint without the hint history, returning at the first matching ordered
	 * pair. An empty list or a single free tile gives false.
	 */
	private boolean checkForAvailablePairs() {
		int nIdxHint1,nIdxHint2,nHint1Image,nHint2Image,unBlockSize;
		unBlockSize = unblockArray.size();			
		for (nIdxHint1=0;nIdxHint1<unBlockSize;nIdxHint1++) {
			for (nIdxHint2=0;nIdxHint2<unBlockSize;nIdxHint2++) {	
				if (nIdxHint1!=nIdxHint2) {
					nHint1Image = unblockArray.get(nIdxHint1).number;							
					nHint2Image = unblockArray.get(nIdxHint2).number;
					
					if (nHint1Image < 8) {
						if (nHint1Image >= 0 && nHint1Image <=3) {//Season Tiles
							if (nHint2Image >= 0 && nHint2Image <=3) {						
								return true;
							}
						}
						else if (nHint1Image >= 4 && nHint1Image <=7) {//Flower Tiles
							if (nHint2Image >= 4 && nHint2Image <=7) {								
								return true;
							}
						}
					}
					else if (nHint1Image >= 8) {  //Others Tiles
						if (nHint1Image == nHint2Image) {						
							return true;
						}						
					}				
				}
			}
			System.gc();
		}
		System.gc();
		return false;
	}
	
	
	private boolean checkIfReshuffleNeeded() {		
		// Reshuffling is needed exactly when no free pair exists.
		return !checkForAvailablePairs();
	}
	

	/**
	 * First half of a reshuffle. It locks input and snapshots every tile still in play into a new
	 * tilesInfoArray (position, face, scale and screen point). Then it flies the tiles to (512,
	 * 850) and moves the menu back to the origin, which also undoes any ZoomLayer pan. When that
	 * 0.5 s move ends, doAReshuffle runs.
	 */
	private void animPreReshuffle() {
		tilesMenu.setIsTouchEnabled(false);
		gameMenu.setIsTouchEnabled(false);
		btnReshuffle.setIsEnabled(false);
		Tile tmpTile;
		
		tilesInfoArray = null;
		tilesInfoArray = new ArrayList<TileInfo>(tilesMenu.getChildren().size());		
		// Starting at -1 lets the first tile set each maximum; on an empty menu they stay -1.
		nCols = -1;
		nRows = -1;
		nLevels = -1;

		for (CCNode item: tilesMenu.getChildren()) {
			tmpTile = (Tile)item;
		
			if (tmpTile.nLevel > nLevels)
				nLevels = tmpTile.nLevel;
			if (tmpTile.nCol > nCols)
				nCols = tmpTile.nCol;
			if (tmpTile.nRow > nRows)
				nRows = tmpTile.nRow;

			TileInfo tmpTileInfo = new TileInfo(tmpTile.nCol,tmpTile.nRow,tmpTile.nLevel);
			tmpTileInfo.number = tmpTile.number;
			tmpTileInfo.match = tmpTile.match;
			tmpTileInfo.strImage = tmpTile.strImage;
			tmpTileInfo.xScale = tmpTile.getScaleX();
			tmpTileInfo.yScale = tmpTile.getScaleY();
			// The current screen point is kept so the tiles can fly back to the same spots after
			// their faces are swapped.
			tmpTileInfo.locationPoint = tmpTile.getPosition(); 											
			tilesInfoArray.add(tmpTileInfo);			
			tmpTile.runAction(CCMoveTo.action(.5f, CGPoint.ccp(512,850)));
		}
		
		CCCallFuncN function = CCCallFuncN.action(this,"animPreReshufleCallBack");
		// The menu's own 0.5 s move doubles as the timer for starting doAReshuffle.
		CCSequence seq = CCSequence.actions(CCMoveTo.action(.5f, CGPoint.ccp(0.0f,0.0f)),function); 
		tilesMenu.runAction(seq);		
	}
	
	public void animPreReshufleCallBack( Object sender ) {
		 doAReshuffle();
	}
	
	private void doAReshuffle() {
		try {
		        
				// a reshuffle drops the undo history
				for(int nIndex = undoTiles.size()-1;nIndex>=0;nIndex--) {
					// Undone pairs are no longer restorable once faces move, so their Tile objects
					// are removed and disposed.
					try{
						Tile tmp0 = undoTiles.get(nIndex).get(0);
						Tile tmp1 = undoTiles.get(nIndex).get(1);
						tmp0.removeFromParentAndCleanup(true);
						tmp0.dispose();
						tmp1.removeFromParentAndCleanup(true);
						tmp1.dispose();
					}catch(Exception ex) {}
					
					ArrayList<Tile> tmp = undoTiles.get(nIndex);
					tmp.clear();
					tmp.trimToSize();
					undoTiles.remove(nIndex);}
				
				undoTiles.clear();
				undoTiles.trimToSize();
				undoTiles = null;
				undoTiles = new ArrayList<ArrayList<Tile>>();
		        
				// The timer stays stopped until repositionTilesCallBack runs after the tiles land.
				timerScore.setStateTimer(false);
					
	            TileInfo tileInfo1,tileInfo2;
	            int jIdx,tmpNumber;
	            String strImage;
	            Tile tmpTile;
	            // Equals the snapshot size, because the snapshot was taken from these same
	            // children.
	            int ntiles = tilesMenu.getChildren().size();           
	            
	            
	            
	            
	            // With more than 8 tiles, only the face numbers are shuffled across the snapshot
	            // slots (Fisher–Yates again). Positions, levels and scales stay where they were,
	            // and every Tile is rebuilt from the snapshot.
	            if (ntiles>8) {
	              for (int nIdx = ntiles-1; nIdx > 0; nIdx--) {	                 
	                  jIdx = rand(0, nIdx);
	                  tileInfo1 = tilesInfoArray.get(nIdx);
	                  tileInfo2 = tilesInfoArray.get(jIdx);
	                  
	                  tmpNumber = tileInfo1.number;	                  	                  		                  
	                  tileInfo1.number = tileInfo2.number;
	                  tileInfo2.number = tmpNumber;
	              }	
	              // The old Tile objects are dropped; new ones are created below from the
	              // snapshot.
	              tilesMenu.removeAllChildren(true);
	             
	              for (int nIndex=0;nIndex<tilesInfoArray.size();nIndex++) {	                  
	                 strImage = ivory_picture_name[tilesInfoArray.get(nIndex).number] + ".png";       		              
	                 tmpTile = new Tile(CCSprite.sprite(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(strImage)),this, "tilesCallBack");
	                 tmpTile.setInfo(tilesInfoArray.get(nIndex).nCol,tilesInfoArray.get(nIndex).nRow,tilesInfoArray.get(nIndex).nLevel,strImage);  	                   	                     
	                 tmpTile.number = tilesInfoArray.get(nIndex).number;
	                 tmpTile.setScaleX(tilesInfoArray.get(nIndex).xScale);
	                 tmpTile.setScaleY(tilesInfoArray.get(nIndex).yScale);
	                 tmpTile.setPosition(CGPoint.ccp(512,850));
	                 
	                 tilesMenu.addChild(tmpTile,tmpTile.nLevel);	   
	                 
	                 CCAction action;
	                 
	                 // Only the last rebuilt tile ends its flight with repositionTilesCallBack,
	                 // which unlocks input.
	                 if (nIndex==tilesInfoArray.size()-1) {
	                	 CCCallFuncN function = CCCallFuncN.action(this,"repositionTilesCallBack");	   
	                	 action = CCSequence.actions(CCMoveTo.action(.5f, tilesInfoArray.get(nIndex).locationPoint),function);
	                 }
	                 else {
	                	 action = CCMoveTo.action(.5f, tilesInfoArray.get(nIndex).locationPoint);
	                 }
	                 
	                 tmpTile.runAction(action);
	              }
	            }
	            else {
	            	// With 8 or fewer tiles, faces keep their order and the tiles are laid out in
	            	// two columns (column 10 at x 376, column 20 at x 564), with rows 5 to 7
	            	// apart. No tile is then within the side or overhead reach of another, so all
	            	// become free. Other counts, such as odd ones or zero, add no tiles back.
	            	tilesMenu.removeAllChildren(true);
	            	switch (tilesInfoArray.size()) {			
					case 8 :  // 8 tiles
		                        tileInfo1 = tilesInfoArray.get(0);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 24;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,600);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(1);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 24;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,600);
		                        locateTile(tileInfo2,false);
		                        tileInfo1 = tilesInfoArray.get(2);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 18;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,450);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(3);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 18;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,450);
		                        locateTile(tileInfo2,false);
		                        tileInfo1 = tilesInfoArray.get(4);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 12;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,300);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(5);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 12;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,300);
		                        locateTile(tileInfo2,false);
		                        tileInfo1 = tilesInfoArray.get(6);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 6;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,150);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(7);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 6;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,150);
		                        locateTile(tileInfo2,true);                           
							break;
						case 6:    // 6 tiles
							 tileInfo1 = tilesInfoArray.get(0);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 21;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,576);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(1);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 21;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,576);
		                        locateTile(tileInfo2,false);
		                        tileInfo1 = tilesInfoArray.get(2);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 14;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,384);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(3);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 14;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,384);
		                        locateTile(tileInfo2,false);
		                        tileInfo1 = tilesInfoArray.get(4);
		                        tileInfo1.nCol = 10;
		                        tileInfo1.nRow = 7;
		                        tileInfo1.locationPoint = CGPoint.ccp(376,192);
		                        locateTile(tileInfo1,false);  
		                        tileInfo2 = tilesInfoArray.get(5);
		                        tileInfo2.nCol = 20;
		                        tileInfo2.nRow = 7;
		                        tileInfo2.locationPoint = CGPoint.ccp(564,192);
		                        locateTile(tileInfo2,true);   
							break;
						case 4:   // 4 tiles
							tileInfo1 = tilesInfoArray.get(0);
	                        tileInfo1.nCol = 10;
	                        tileInfo1.nRow = 20;
	                        tileInfo1.locationPoint = CGPoint.ccp(376,512);
	                        locateTile(tileInfo1,false);
	                        tileInfo2 = tilesInfoArray.get(1);
	                        tileInfo2.nCol = 20;
	                        tileInfo2.nRow = 20;
	                        tileInfo2.locationPoint = CGPoint.ccp(564,512);
	                        locateTile(tileInfo2,false);
	                        tileInfo1 = tilesInfoArray.get(2);
	                        tileInfo1.nCol = 10;
	                        tileInfo1.nRow = 10;
	                        tileInfo1.locationPoint = CGPoint.ccp(376,256);
	                        locateTile(tileInfo1,false); 
	                        tileInfo2 = tilesInfoArray.get(3);
	                        tileInfo2.nCol = 20;
	                        tileInfo2.nRow = 10;
	                        tileInfo2.locationPoint = CGPoint.ccp(564,256);
	                        locateTile(tileInfo2,true);                  
							break;
						case 2:    // 2 tiles
							tileInfo1 = tilesInfoArray.get(0);
	                        tileInfo1.nCol = 10;
	                        tileInfo1.nRow = 15;
	                        tileInfo1.locationPoint = CGPoint.ccp(376,384);
	                        locateTile(tileInfo1,false);
	                        tileInfo2 = tilesInfoArray.get(1);
	                        tileInfo2.nCol = 20;
	                        tileInfo2.nRow = 15;
	                        tileInfo2.locationPoint = CGPoint.ccp(564,384);
	                        locateTile(tileInfo2,true);   
							break;
						default:                              
							break;
		            }

	                
	            }	                                
	            
	            // The new layout is checked straight away. If it still has no free pair, or a
	            // matching face sits directly on top of its partner, doAReshuffle runs again on
	            // the same snapshot.
	            updateCollition();
	            if (checkIfReshuffleNeeded()) {
	            	doAReshuffle();
	            	return;
	            }
	            else {
	            	if (checkForUpperTile()) {
	            		doAReshuffle();
	            	}            	
	            }
		} catch (Exception ex) {
			 Log.v("GameScreen","doAReshuffle: Error: "+ ex.getMessage());
		}

	}
	
	
	/**
	 * Builds one Tile from a snapshot entry at (512, 850) and flies it to the entry's
	 * locationPoint. The last tile of a small-board layout carries repositionTilesCallBack.
	 */
	private void locateTile(TileInfo tileInfo,boolean isLastTile) {	
		
		String strImage = ivory_picture_name[tileInfo.number] + ".png";       		              
        Tile tmpTile = new Tile(CCSprite.sprite(CCSpriteFrameCache.sharedSpriteFrameCache().getSpriteFrame(strImage)),this, "tilesCallBack");
        tmpTile.setInfo(tileInfo.nCol,tileInfo.nRow,tileInfo.nLevel,strImage);  	                   	                     
        tmpTile.number = tileInfo.number;
        tmpTile.setScaleX(tileInfo.xScale);
        tmpTile.setScaleY(tileInfo.yScale);
        tmpTile.setPosition(CGPoint.ccp(512,850));
        tilesMenu.addChild(tmpTile,tmpTile.nLevel);	   
	                 
        CCAction action;
        
	    if (isLastTile) {
	   	 	CCCallFuncN function = CCCallFuncN.action(this,"repositionTilesCallBack");	   
	   	 	action = CCSequence.actions(CCMoveTo.action(.5f,tileInfo.locationPoint),function);
	    }
	    else {
	   	 	action = CCMoveTo.action(.5f, tileInfo.locationPoint);
	    }
	    tmpTile.runAction(action);
	}
	
	public void repositionTilesCallBack( Object sender )
	{
		// End of a reshuffle: board and buttons accept input again and the timer resumes.
		tilesMenu.setIsTouchEnabled(true);
		gameMenu.setIsTouchEnabled(true); 
		timerScore.setStateTimer(true);
		btnReshuffle.setIsEnabled(true);
	}
	
	public void undoCallBack( Object sender ) {        
		// Does nothing with an empty stack. The newest pair is read first and popped only after
		// both tiles are back on the board.
		if (undoTiles.size()>0) {
			
			ArrayList<Tile> undoPair = undoTiles.get(undoTiles.size()-1); 
			
			Tile firstTile, secondTile;		
			// choose which tile of the pair goes back first
			if (undoPair.get(0).nCol < undoPair.get(1).nCol) {
				firstTile = undoPair.get(0);
				secondTile = undoPair.get(1);
			} else if (undoPair.get(0).nRow > undoPair.get(1).nRow){
				firstTile = undoPair.get(0);
				secondTile = undoPair.get(1);
			} else {
				firstTile = undoPair.get(1);
				secondTile = undoPair.get(0);
			}
			
			relocateTile(firstTile);			
			relocateTile(secondTile);
						
			undoTiles.remove(undoTiles.size()-1);
			// The restored tiles may block others again, so the free set is recomputed.
			updateCollition();
		}	
		
	}
	
	/**
	 * Puts a removed tile back at z equal to its level and resets visibility, enabled state, full
	 * opacity (255) and white tint.
	 */
	private void relocateTile(Tile tile) {		
		tilesMenu.addChild(tile,tile.nLevel);
		tile.setVisible(true);
		tile.setIsEnabled(true);
		tile.setOpacity(255);
		tile.runAction(CCTintTo.action(.2f,new ccColor3B(255,255,255)));
		
		int nLevelZ = tile.nLevel;		
		Tile tmpTile;		
		// re-add the neighbouring tiles so they are drawn above the restored one
		for (int nCol=tile.nCol;nCol<=nCols;nCol+=2)	{
			// From the restored tile's column rightwards and its row downwards, in steps of 2 on
			// the same level, each found tile is removed and re-added so it draws after the
			// restored one. A gap stops that column's row scan. For example, from (col 4, row 6)
			// it checks rows 4, 2, 0 in column 4, then column 6 from row 6.
			for (int nRow=tile.nRow;nRow>=0;nRow-=2) {
				if (!(nCol==tile.nCol && nRow==tile.nRow)){
					tmpTile = searchTileInMenu(nCol,nRow,nLevelZ);
					if (tmpTile == null) {
						break;		      
					}
					tmpTile.removeFromParentAndCleanup(true);
					tilesMenu.addChild(tmpTile,tmpTile.nLevel);            
				}
			}
			System.gc();
		}
		System.gc();
	}
		
	/**
	 * Same linear scan as findTileByLocation, but returns the tile itself, or null when that slot
	 * is empty.
	 */
	private Tile searchTileInMenu(int Col,int Row,int Level) {
		Tile tileResult = null;
		Tile tmpTile;					
		for (CCNode item: tilesMenu.getChildren()) {
			tmpTile	= (Tile)item;				                
			if (tmpTile.nCol == Col && tmpTile.nRow == Row && tmpTile.nLevel == Level) {
				tileResult = tmpTile;
				break;
			}
		}
		System.gc();
		return tileResult; 					
	} 

	/**
	 * Builds the win overlay: dim backdrop, panel, stars for the time band, elapsed time, and
	 * menu, level-again and next buttons. At nLevel 14 the next button uses the M_getFull images,
	 * and nextLevelCallBack then opens a store page instead of advancing.
	 */
	private void showWinScreen() {
		FlurryAgent.logEvent("Player Finished A Puzzle ");
		Globals.nCurrentScreen = Globals.WinScreen;
		timerScore.setStateTimer(false);
		gameMenu.setIsTouchEnabled(false);
		tilesMenu.setIsTouchEnabled(false);
		
		alphaBg = CCSprite.sprite("alphaBack.png");
		winScreenBg = CCSprite.sprite("U_finishScreen.png");
		
		star1 =  CCSprite.sprite("U_bigStar.png");
		star2 =  CCSprite.sprite("U_bigStar.png");
		star3 =  CCSprite.sprite("U_bigStar.png");
		
		btnMenuLevel =  CCMenuItemImage.item("U_menuBtn.png","U_menuBtn.png", this, "levelsMenuCallBack" );
		btnPlayAgain = CCMenuItemImage.item("U_playAgainBtn.png","U_playAgainBtn.png", this, "playAgainCallBack" );
		
		if (nLevel==14) {
			btnNext  = CCMenuItemImage.item("M_getFullUp.png","M_getFullDown.png", this, "nextLevelCallBack" );
			btnNext.setScale(.7f);
		}
		else {
			btnNext  = CCMenuItemImage.item("U_nextBtn.png","U_nextBtn.png", this, "nextLevelCallBack" );		
			btnNext.setScale(1f);
		}
		
		labelWinTimer = CCLabel.makeLabel("winTimer", CGSize.make(150, 40),CCLabel.TextAlignment.LEFT,"georgiaz.ttf", 30); 
		// Example: 125 s gives min 2 and seconds 5, shown as "02 : 05".
		int secondsPassed = timerScore.getTime();
		float totalMinutes = secondsPassed /60f;
		int min = (int)totalMinutes;			
		int seconds = secondsPassed%60;		
			
		labelWinTimer.setString((min<10?"0":"") + min + " : " + (seconds<10?"0":"") + seconds);
		
		alphaBg.setPosition(CGPoint.ccp(512,384));
		winScreenBg.setPosition(CGPoint.ccp(512,384));
		star1.setPosition(CGPoint.ccp(377,412));
		star2.setPosition(CGPoint.ccp(508,412));
		star3.setPosition(CGPoint.ccp(645,412));
		labelWinTimer.setPosition(CGPoint.ccp(662,322));
		btnMenuLevel.setPosition(CGPoint.ccp(362,220));
		btnPlayAgain.setPosition(CGPoint.ccp(512,220));
		btnNext.setPosition(CGPoint.ccp(662,220));
		menuWin = CCMenu.menu(btnMenuLevel,btnPlayAgain,btnNext);		
		menuWin.setPosition(CGPoint.ccp(0,0));		
		
		addChild(alphaBg,7);
		addChild(winScreenBg,7);
		// getStars reads the timer, which is already stopped, so every call here and in the star
		// callbacks returns the same count.
		switch (getStars())	{
			case 1: addChild(star1,7); break;
			case 2: addChild(star1,7); addChild(star2,7); break;
			case 3: addChild(star1,7); addChild(star2,7); addChild(star3,7); break;
			default : break;
		}
		// Stars start invisible and are faded in one by one by the animation chain.
		star1.setOpacity(0);
		star2.setOpacity(0);
		star3.setOpacity(0);
		addChild(labelWinTimer,7);
		addChild(menuWin,7);
		// The win menu stays untouchable until enableButtonsCallBack runs at the end of the star
		// animation.
		menuWin.setIsTouchEnabled(false);
		
		float time = 0.5f;
		alphaBg.runAction(CCFadeIn.action(time));
		winScreenBg.runAction(CCFadeIn.action(time));
		labelWinTimer.runAction(CCFadeIn.action(time));
		btnMenuLevel.runAction(CCFadeIn.action(time));
		btnPlayAgain.runAction(CCFadeIn.action(time));
		// Chain: after btnNext fades in, StartAnim1CallBack runs when at least one star was
		// earned; otherwise enableButtonsCallBack runs directly.
		CCCallFuncN function = CCCallFuncN.action(this,(getStars()>=1)?"StartAnim1CallBack":"enableButtonsCallBack");
		btnNext.runAction(CCSequence.actions(CCFadeIn.action(time),function));
		loadLastBestTime(Globals.Chapter,nLevel);
		// The time is saved when it beats the stored best or when no best exists (0).
		if (secondsPassed < nLastBestTime || nLastBestTime==0 )
			SQLiteDB.saveLevelInfo(SQLiteDB.db,nChapter,nLevel,getStars(),secondsPassed);
		if (Globals.bSounds) {
			SoundEngine.sharedEngine().playEffect(CCDirector.theApp.getApplicationContext(), R.raw.asian_end_game);
		}
	}
	
	/**
	 * Pops the first star from scale 0 to 1.5 and back to 1.0 over 0.6 s, then goes on to the
	 * second star, or ends the chain when only one star was earned.
	 */
	public void StartAnim1CallBack( Object sender ) {
		CCCallFuncN function = CCCallFuncN.action(this,(getStars()>1)?"StartAnim2CallBack":"enableButtonsCallBack");
		star1.setScale(0.0f);
		star1.runAction(CCFadeIn.action(.15f));
		star1.runAction(CCSequence.actions(CCScaleTo.action(.3f, 1.5f),CCScaleTo.action(.3f, 1.0f),function));
	}
	public void StartAnim2CallBack( Object sender ) {
		// Reached only with two or more stars; three continue to the third star and two end the
		// chain. This star peaks at 1.3 instead of 1.5.
		CCCallFuncN function = null;
		if (getStars()>2) {
			function = CCCallFuncN.action(this,"StartAnim3CallBack");
		}
		else if (getStars()==2){
			function = CCCallFuncN.action(this,"enableButtonsCallBack");
		}
		
		star2.runAction(CCFadeIn.action(.15f));
		star2.setScale(0.0f);
		star2.runAction(CCSequence.actions(CCScaleTo.action(.3f, 1.3f),CCScaleTo.action(.3f, 1.0f),function));
	}
	public void StartAnim3CallBack( Object sender ) {
		CCCallFuncN function = CCCallFuncN.action(this,"enableButtonsCallBack");		
		star3.setScale(0.0f);
		star3.runAction(CCFadeIn.action(.15f));
		star3.runAction(CCSequence.actions(CCScaleTo.action(.3f, 1.5f),CCScaleTo.action(.3f, 1.0f),function));
	}
	/**
	 * Wins with two or more stars raise GamesBestCounter, persisted as "GameCounter". At exactly 4
	 * the EnjoyGameDialog is shown instead of an ad. Both paths end by unlocking the win menu.
	 */
	public void enableButtonsCallBack( Object sender ) {
		if (getStars()>=2)	{
			Globals.GamesBestCounter++;
			settings = CCDirector.theApp.getSharedPreferences("MahjongDlx", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("GameCounter",Globals.GamesBestCounter);
			editor.commit();
			
			if (Globals.GamesBestCounter==4) {
				EnjoyGameDialog.ShowDialog();				
				menuWin.setIsTouchEnabled(true);
				return;
			}
		}
		showAds();
		menuWin.setIsTouchEnabled(true);
	}
	
	private int getStars() {
		// Bands in seconds: up to 300 gives 3 stars, 301–360 gives 2, 361–420 gives 1, and over
		// 420 gives 0. For example, 330 s earns 2.
		int nStars = 0;
		
		if (timerScore.getTime() <= 300) {
			nStars = 3;
		}else if (timerScore.getTime()>= 301 && timerScore.getTime() <= 360) {
			nStars = 2;
		}else if (timerScore.getTime() <= 420) {
			nStars = 1;
		}
		return nStars;		
	}
	
	public void playAgainCallBack( Object sender ) {
		// A null cursor forces a fresh deal of the same chapter and level.
		MahjongDlxFreeActivity.replaceSceneInLeft(scene(nLevel, nChapter, null));		
	}
	
	/**
	 * Below level 14 it advances and starts a fresh deal, clearing any saved board. At level 14 it
	 * opens a store page chosen by Store.CurrentStore; a store value not listed opens nothing.
	 * Above 14 nothing happens.
	 */
	public void nextLevelCallBack( Object sender ) 
	{	
		if (nLevel < 14) {
			nLevel++;
			SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);
			// Frees this instance's lists and textures before the next scene builds its own.
			freeMemory();
			Globals.Level = nLevel;
			Globals.Chapter = nChapter;
			MahjongDlxFreeActivity.replaceScene(GameScreen.scene(Globals.Level, Globals.Chapter, null));			
		}
		else if (nLevel == 14){
			FlurryAgent.logEvent("Get Full Version Touch ");
			Intent i = new Intent();  
			// Each case builds a view intent for the configured store and starts it from the
			// cocos2d activity.
			switch (Store.CurrentStore) {
				case Store.GOOGLE:
					i.setAction(Intent.ACTION_VIEW);  
					i.setData(Uri.parse("market://details?id=com.belrivan.mahjongdlx"));
					CCDirector.sharedDirector().getActivity().startActivity( i );
					break;
				case Store.AMAZON:
					i.setAction(Intent.ACTION_VIEW);  
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.mahjongdlx"));
					CCDirector.sharedDirector().getActivity().startActivity(i);	
					break;
				case Store.BARNESNOBLE:
					i.setAction("com.bn.sdk.shop.details");
					i.putExtra("product_details_ean","YOUR_NOOK_PRODUCT_EAN");
					CCDirector.sharedDirector().getActivity().startActivity(i);					
					break;
				case Store.SAMSUNG:
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.belrivan.mahjongdlx"));
					CCDirector.sharedDirector().getActivity().startActivity( i );
					break;
			}
					
		}
		
	}
	
	/**
	 * Static, so it can be called without an instance; it snapshots the current board into the
	 * tilegame table. Existing rows are deleted first. One INSERT…SELECT statement is then built
	 * with a SELECT per tile joined by UNION, for example "… SELECT 1,3,4,12,0,17,95 UNION SELECT
	 * 1,3,6,12,0,17,95". Every row repeats chapter, level and the elapsed time.
	 */
	public static void saveGame() {
		
		try {
		String strQuery = "INSERT INTO tilegame (chapter,level,col,row,levelz,imagenum, time) ";
        SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);
				
		boolean firstTime = true;						
        // With no tile menu the old rows are still deleted but nothing new is written. With an
        // empty menu the statement has no SELECT at all.
        if (tilesMenu != null) {
			for (CCNode item: tilesMenu.getChildren()) {				
				Tile tmp = (Tile)item;
				// Every tile after the first is prefixed with UNION.
				if (!firstTime) {
					strQuery += "UNION ";
					firstTime = false;
				}
				else {
					firstTime = false;	
				}
				
				strQuery += " SELECT " + nChapter + "," + nLevel +  "," + tmp.nCol + "," + tmp.nRow + "," + tmp.nLevel + "," + tmp.number + "," + timerScore.getTime() + " ";
				
			}
			SQLiteDB.saveTileGameBundle(SQLiteDB.db,strQuery);
        }

		}catch (Exception ex) {
		}
	}
	
	/**
	 * Reads the saved rows for this chapter and level, taking columns 3–6 as column, row, level
	 * and face; match stays 0. The rows are then deleted, so a saved board can be loaded only
	 * once. Exceptions are ignored, leaving whatever was added to the list before the failure.
	 */
	private void loadSavedGame() {
		try {
			Cursor cSvGame = SQLiteDB.getAllSavedGame(SQLiteDB.db, nChapter, nLevel);			
			TileInfo tmp;
			tilesInfoArray.clear();
			if (cSvGame.moveToFirst()) {
				do{						
					tmp  = new TileInfo(cSvGame.getInt(3),cSvGame.getInt(4),cSvGame.getInt(5));
					tmp.number = cSvGame.getInt(6);
					tilesInfoArray.add(tmp);					
				}while (cSvGame.moveToNext());								
			}
			cSvGame.close();
			
			cSvGame.deactivate();
			SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);
			
		}catch (Exception ex) {
		}
		
	}
    /**
     * Pinch-to-zoom and drag for the board, acting on GameScreen's static tilesMenu. It registers
     * as a touch delegate with priority 5 when constructed and removes itself in onExit. All three
     * handlers return false, and they act only while the game screen is current and enableZoom is
     * set.
     */
    public static class ZoomLayer extends CCLayer {
    	/**
    	 * firstTouchPoint and oldPoint are the finger (in GL coordinates) and the menu position
    	 * when a drag starts; oldDist and oldScale are the finger spacing and menu scale when a
    	 * pinch starts.
    	 */
    	private CGPoint firstTouchPoint;
        private CGPoint oldPoint;
        private float oldDist = 1.00f;
        private float newDist = 1.00f;
        private int zoomMode = PinchMode.NONE;
        private float oldScale = 1.00f;
        /**
         * Cleared by showHelp and set again by closeHelp and closePause, so the board cannot be
         * zoomed behind the help layer.
         */
        public static boolean enableZoom = true;
        protected ZoomLayer()
        {
        	CCTouchDispatcher.sharedDispatcher().addDelegate(this, 5);        	 
        }
        @Override
        public void onExit() {
        	super.onExit();
        	CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        }

        public static CCScene scene()
        {
       		// Adds another ZoomLayer at z 11 to the shared game scene, which exists only after
       		// GameScreen.scene has run.
       		scene.addChild(new ZoomLayer(),11);
            return scene;
        }
        @Override
        public CCNode addChild(CCNode child) {
        	return super.addChild(child);
        }

        // Zoom (pinch to zoom, drag to scroll)
        public boolean ccTouchesBegan(MotionEvent event) {
        	// A second finger going down starts a pinch from the current spacing and scale. The
        	// first finger starts a drag from its GL point and the menu's position. ACTION_MASK
        	// strips the pointer index from getAction().
        	try {
	        	if (Globals.nCurrentScreen == Globals.GameScreen && enableZoom) {
	                switch (event.getAction() & MotionEvent.ACTION_MASK) {
	                
		                case MotionEvent.ACTION_POINTER_DOWN:
		                	oldDist = spacing(event);               
		                	oldScale = tilesMenu.getScale();                	 
		                	zoomMode = PinchMode.ZOOM;                	  
		                	break;                
		                case MotionEvent.ACTION_DOWN:             	 
		                	zoomMode = PinchMode.DRAG;
		                	CGPoint p =  CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		                	firstTouchPoint = p;	              	
		                	oldPoint =  tilesMenu.getPosition();                
		                	break;  
		         }
	        }                   	
    	}catch (Exception ex) {    		
    		
    	}
        return false;
      }

      /**
       * Pinch: the new scale is oldScale × newDist/oldDist; the ×100 and /100 steps cancel. For
       * example, oldScale 1.2, oldDist 200 and newDist 300 give 1.8. Drag moves the board by the
       * finger's offset from its start, but only while zoomed in (scale > 1).
       */
      public boolean ccTouchesMoved(MotionEvent event) {
    	  if (Globals.nCurrentScreen == Globals.GameScreen && enableZoom) {
        	 if (event.getAction() == MotionEvent.ACTION_MOVE) {
                 
  	        	try {              
	                  switch (zoomMode) { 
		                  case PinchMode.ZOOM:
		                	  
			            			  newDist = spacing(event);
			                          // Spacings of 1 pixel or less are ignored.
			                          if (newDist > 1) {
			                        	    float newScale = newDist / oldDist;
			                        	    float oldPorcent = (newScale * 100) / 1;
			                        	    float realScale = (oldScale * oldPorcent) / 100;                            
			                        	    tilesMenu.setScale(realScale);	                            	    
			                          }                
			                          break;
		   
		                  case PinchMode.DRAG:	                	                	  
		                    if (tilesMenu.getScale() > 1) {
		                      CGPoint p =  CCDirector.sharedDirector().convertToGL(CGPoint.make(event.getX(), event.getY()));
		                      CGPoint newPoint = CGPoint.ccp( oldPoint.x + (p.x - firstTouchPoint.x) , oldPoint.y + (p.y - firstTouchPoint.y) );                	                              
		                      tilesMenu.setPosition(newPoint);                    
		                    }  
		                    break;                          
	                  }        
  	        	} catch ( Exception ex) {  	        		
  	        		Log.v("GameScreen","Error While zoom: " + ex.getMessage());      	} 
        	 }		      	    	
    	  }  
        return false;
      }

      /**
       * On release, a pinch is clamped to [1, 2.5] and animated there over 0.15 s; at 1 or below,
       * the board also slides back to the origin. For example, 3.1 becomes 2.5 and 0.8 becomes 1
       * and recentres. A drag stores the new position, and on the final finger up the board snaps
       * back when not zoomed in.
       */
      public boolean ccTouchesEnded(MotionEvent event) {
    	  if (Globals.nCurrentScreen == Globals.GameScreen && enableZoom) {
	        	try {  
	        		
	        		// Tile taps are re-enabled at the start of every release.
	        		tilesMenu.setIsTouchEnabled(true);
	        		setIsTouchTilesMenu();
	              
	              switch (zoomMode) {
		              case PinchMode.ZOOM :	                  
		            	  float realScale = tilesMenu.getScale();		            	  
		            	  if ( realScale  > 2.5f) {	  
		                	    realScale = 2.5f;		                	    
		                  }
		                  else if (realScale  < 1.00) {		                  
		                	  realScale = 1f;		                	  
		                  }
		              		                	  
		                  zoomMode = PinchMode.NONE;		                  
		                  if(event.getAction()==MotionEvent.ACTION_POINTER_1_UP) {
				                  tilesMenu.setIsTouchEnabled(true);
				                  setIsTouchTilesMenu();
				                  zoomMode = PinchMode.NONE;
		                  }
		                  if(event.getAction()==MotionEvent.ACTION_UP) {
		                		  zoomMode=PinchMode.DRAG;
		                  }		                  

		                  if (realScale <= 1) {
		                	  tilesMenu.runAction(CCMoveTo.action(0.15f,CGPoint.zero()));
		                  }
		                  
		                  tilesMenu.runAction( CCScaleTo.action( 0.15f, realScale )  );
	 
		                  oldScale = realScale;		                  
	                  break;
		                         	  
	              case PinchMode.DRAG : 	                 
	                oldPoint =  tilesMenu.getPosition();
	                zoomMode = PinchMode.NONE;	                
	                
		                if (event.getAction()== MotionEvent.ACTION_UP) {
		                	tilesMenu.setIsTouchEnabled(true);
		                	setIsTouchTilesMenu();		                	
		                	
		                	if (tilesMenu.getScale()<=1)	                		
		                		tilesMenu.runAction(CCMoveTo.action(0.15f,CGPoint.zero()));
		                	
		                	zoomMode = PinchMode.NONE;
		                }
		                if(event.getAction()==MotionEvent.ACTION_POINTER_DOWN) {	                		
		                	zoomMode=PinchMode.DRAG;		                	
		                }
	                
	                break;
	                
	              default : tilesMenu.setIsTouchEnabled(true); setIsTouchTilesMenu(); break;                          
	              }         
	        	} catch (Exception ex) {        		
	        		 Log.v("GameScreen","Error when leave zoom: "+ ex.getMessage());        		
	        	} 
    	  }
        return false;
      }

      /**
       * Enables tilesMenu touches; the loop repeats the same call once per child plus one.
       */
      public void setIsTouchTilesMenu() {
    		for( int n =0; n<=tilesMenu.getChildren().size(); n++) {
    			tilesMenu.setIsTouchEnabled(true);                    		  
    		}
      }

      /**
       * Distance between the first two pointers, for example dx 30 and dy 40 give 50. With only
       * one pointer getX(1) throws, which the callers catch.
       */
      private float spacing(MotionEvent event) 
      {
         float x = event.getX(0) - event.getX(1);
         float y = event.getY(0) - event.getY(1);
         return  FloatMath.sqrt(x * x + y * y);
      }
      
    }	
	
	/**
	 * Static so code without a GameScreen instance can stop or resume the current game's timer.
	 */
	public static void pauseTimer() {
		
		timerScore.setStateTimer(false);		
	}
	
	public static void restartTimer() {
		
		timerScore.setStateTimer(true);
	}
	
	/**
	 * Picks a sound by face group: seasons, flowers, each dragon, winds, circles, bamboos and
	 * characters, with anything outside 0–41 playing success. Both branches of every choice name
	 * the same resource, so the result depends only on the face.
	 */
	private void playSoundEffectByTile(int nImageID, boolean bXmasSounds) {
		
		int nSoundID;
		
		switch(nImageID) {
			case 0:
			case 1:
			case 2:
			case 3:
				nSoundID = (bXmasSounds?R.raw.asian_season_title:R.raw.asian_season_title); break;
			case 4:
			case 5:
			case 6:
			case 7:
				nSoundID = (bXmasSounds?R.raw.asian_flower_title:R.raw.asian_flower_title); break;
			case 8:
				nSoundID = (bXmasSounds?R.raw.asian_white_dragon:R.raw.asian_white_dragon); break;
			case 9:
				nSoundID = (bXmasSounds?R.raw.asian_red_dragon:R.raw.asian_red_dragon); break;
			case 10:
				nSoundID = (bXmasSounds?R.raw.asian_green_dragon:R.raw.asian_green_dragon); break;
			case 11:
			case 12:
			case 13:
			case 14:
				nSoundID = (bXmasSounds?R.raw.asian_wind_tile:R.raw.asian_wind_tile); break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
				nSoundID = (bXmasSounds?R.raw.asian_circle_tile:R.raw.asian_circle_tile); break;
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
				nSoundID = (bXmasSounds?R.raw.asian_bamboo_tile:R.raw.asian_bamboo_tile); break;
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
				nSoundID = (bXmasSounds?R.raw.asian_character_tile:R.raw.asian_character_tile); break;
			default:
				nSoundID = (bXmasSounds?R.raw.success:R.raw.success); break;
		
		}
			
		SoundEngine.sharedEngine().playEffect(CCDirector.theApp.getApplicationContext(), nSoundID);
	}

	/**
	 * Static counterpart of playReturnCallBack: it slides and fades the pause panel out. It
	 * expects the panel nodes built by showPauseDetails. alphaBg is created first when missing so
	 * the fades and removals have a node to act on.
	 */
	public static void closePauseDetails() {
		
		if (alphaBg == null) alphaBg = CCSprite.sprite("alphaBack.png"); // the pause panel has no alpha background of its own
		alphaBg.runAction(CCFadeOut.action(.5f));
		float timeMoveTo = 0.7f;
		pauseBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(512,1152)));
		pauseMenuBg.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-150,415)));
		chapter.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-230,600)));
		minus.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-180,600)));
		level1.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-120,600)));
		level2.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-70,600)));
		
		btnPlay.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-160,460)));
		btnMenuLevel.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-210,320)));
		btnPlayAgain.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-110,320)));
		btnMusic.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-200,210)));
		
		btnSounds.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-120,210)));
		btnClock.runAction(CCMoveTo.action(timeMoveTo, CGPoint.ccp(-160,140)));

		alphaBg.runAction(CCFadeOut.action(timeMoveTo));
		pauseBg.runAction(CCFadeOut.action(timeMoveTo));
		pauseMenuBg.runAction(CCFadeOut.action(timeMoveTo));
		chapter.runAction(CCFadeOut.action(timeMoveTo));
		minus.runAction(CCFadeOut.action(timeMoveTo));
		level1.runAction(CCFadeOut.action(timeMoveTo));
		level2.runAction(CCFadeOut.action(timeMoveTo));
		btnPlay.runAction(CCFadeOut.action(timeMoveTo));
		btnMenuLevel.runAction(CCFadeOut.action(timeMoveTo));
		btnPlayAgain.runAction(CCFadeOut.action(timeMoveTo));
		btnMusic.runAction(CCFadeOut.action(timeMoveTo));
		btnSounds.runAction(CCFadeOut.action(timeMoveTo));
		btnClock.runAction(CCFadeOut.action(timeMoveTo));
		
		// After the 0.7 s animation (1000 × 0.7 ms) the Timer thread queues the cleanup onto the
		// GL thread. The cleanup restores input, removes the panel, resumes the timer and returns
		// to the game screen.
		new Timer().schedule(new TimerTask() {
		     @Override
		     public void run() {
		    	 CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable() {
					public void run() {
						btnPause.setIsEnabled(true);
						gameMenu.setIsTouchEnabled(true);
						tilesMenu.setIsTouchEnabled(true);
						alphaBg.removeFromParentAndCleanup(true);
						pauseBg.removeFromParentAndCleanup(true);
						pauseMenuBg.removeFromParentAndCleanup(true);
						pauseMenu.removeFromParentAndCleanup(true);
						chapter.removeFromParentAndCleanup(true);
						minus.removeFromParentAndCleanup(true);
						level1.removeFromParentAndCleanup(true);
						level2.removeFromParentAndCleanup(true);
						timerScore.setStateTimer(true);
						Globals.nCurrentScreen = Globals.GameScreen;
					}
		    	 });
		     }
		}, (long)(1000f * timeMoveTo));
		
	}

	/**
	 * Column 2 of the level record is the best time. A null cursor or no row leaves nLastBestTime
	 * at 0, meaning no record.
	 */
	private void loadLastBestTime(int Chapter, int Level) {
		
		Cursor cLevelInfo = SQLiteDB.getLevelInfo(SQLiteDB.db, Chapter, Level);
		if (cLevelInfo!=null) {
			if (cLevelInfo.moveToFirst()) {					
				nLastBestTime	=  cLevelInfo.getInt(2);				
			} else {
				nLastBestTime = 0;
			}
			cLevelInfo.close();
			cLevelInfo.deactivate();
		} else {
			nLastBestTime = 0;
		}
	}
	
	/**
	 * Empties each list from its end, disposing every entry and ignoring per-entry exceptions.
	 * Hint and undo tiles are also removed from their parents. Afterwards tilesInfoArray,
	 * unblockArray and hintTilesList are null while undoTiles is a new empty list, so callers must
	 * recreate the first three (loadGameScreen does).
	 */
	public void freeMemory() {
		
		int nI;		
		if (tilesInfoArray != null) {
			for (nI=tilesInfoArray.size()-1;nI>=0;nI--) {				
				try{
					TileInfo tmp = tilesInfoArray.get(nI);					
					tmp.dispose();
					tilesInfoArray.remove(nI);
				}catch (Exception ex) {}
			}
			tilesInfoArray.clear();
			tilesInfoArray.trimToSize();
			tilesInfoArray = null;
		}

		if (unblockArray!=null) {
			for (nI=unblockArray.size()-1;nI>=0;nI--) {
				try{
					Tile tmp = unblockArray.get(nI);
					tmp.dispose();
					unblockArray.remove(nI);					
				}catch (Exception ex) {}				
			}
			unblockArray.clear();
			unblockArray.trimToSize();
			unblockArray = null;				
		}
		
		if (hintTilesList!=null) {
			for (nI=hintTilesList.size()-1;nI>=0;nI--) {
				try{
					Tile tmp0 = hintTilesList.get(nI).get(0);
					Tile tmp1 = hintTilesList.get(nI).get(1);
					tmp0.removeFromParentAndCleanup(true);
					tmp0.dispose();
					tmp1.removeFromParentAndCleanup(true);
					tmp1.dispose();
				}catch(Exception ex) {}
				ArrayList<Tile> tmp = hintTilesList.get(nI);					
				tmp.clear();
				tmp.trimToSize();
				hintTilesList.remove(nI);					
			}
			hintTilesList.clear();
			hintTilesList.trimToSize();
			hintTilesList = null;	
		}
		
		if (undoTiles!=null) {
			for(int nIndex = undoTiles.size()-1;nIndex>=0;nIndex--) {
				try{
					Tile tmp0 = undoTiles.get(nIndex).get(0);
					Tile tmp1 = undoTiles.get(nIndex).get(1);
					tmp0.removeFromParentAndCleanup(true);
					tmp0.dispose();
					tmp1.removeFromParentAndCleanup(true);
					tmp1.dispose();
				}catch(Exception ex) {}
				
				ArrayList<Tile> tmp = undoTiles.get(nIndex);
				tmp.clear();
				tmp.trimToSize();
				undoTiles.remove(nIndex);
			}
			
			undoTiles.clear();
			undoTiles.trimToSize();
			undoTiles = null;
			undoTiles = new ArrayList<ArrayList<Tile>>();
		}
		
		 
		 
		// Purging the shared texture cache means sprites reload their textures the next time they
		// are created.
		CCTextureCache.purgeSharedTextureCache();
		System.gc();
	}
	
	/**
	 * Shows the Kiip leaderboard when the game counter reaches 4, otherwise an ad. */
	private void showAds() {
		// GamesCounter cycles. Below 4 an ad is shown and the counter rises; at 4 the counter goes
		// back to 1 and a leaderboard score is saved; above 4 nothing happens. For example, 3
		// shows an ad and becomes 4, and the next win then resets it to 1.
		if (Globals.GamesCounter==4) {
			Globals.GamesCounter = 1;
			MahjongDlxFreeActivity.kiipManager.saveLeaderboard("C4P", 1000, null);		
		}
		else if (Globals.GamesCounter < 4){
			// The ad code runs on the activity's UI thread rather than the GL thread the game
			// callbacks use.
			CCDirector.sharedDirector().getActivity().runOnUiThread(
					   new Runnable() {
					     @Override
					     public void run() {
					    	// The store setting chooses between the Ads helper and the FlurryAgent
					    	// catalog, which opens only when it has ads.
					    	if (Store.CurrentStore == Store.AMAZON) {
					    		Ads.showInMobiAd();
					    	}
					    	else {
					    		if (FlurryAgent.getAppCircle().hasAds()) 
									FlurryAgent.getAppCircle().openCatalog(CCDirector.sharedDirector().getActivity(),"END_OF_GAME");
					    	}					    		
					     }
				    });
			Globals.GamesCounter++;
		}
		
		
	}

		
	/**
	 * Plain data for one board slot: layout coordinates, face number and match group. Reshuffle
	 * snapshots also carry the tile's scale and screen point. Being an inner class, each instance
	 * belongs to a GameScreen.
	 */
	class TileInfo {
		
		public TileInfo (int Col,int Row,int Level) {
			nRow = Row;
			nCol = Col;
			nLevel = Level;
		}
		
		public int 		nRow = 0,nCol = 0,nLevel = 0;
		public boolean 	bLocated = false;
		public CGPoint	locationPoint = new CGPoint();
		public int 		number = 0;
		public int 		match = 0;
		/**
		 * Private, but the enclosing GameScreen still reads and writes them when rebuilding tiles.
		 */
		private float   xScale = 1f,yScale = 1f;
		public String strImage = "";
		
		/**
		 * Resets the fields to defaults without freeing anything itself.
		 */
		public void dispose() {
			nRow = 0;
			nCol = 0;
			nLevel = 0;
			bLocated = false;
			locationPoint = new CGPoint();
			number = 0;
			match = 0;
		}
	}

	/**
	 * A board tile: a menu item that keeps its layout coordinates and face so the board logic can
	 * work directly on tilesMenu's children.
	 */
	class Tile extends CCMenuItemSprite {
		
		public int 		nRow = 0,nCol = 0,nLevel = 0;
		public boolean 	bLocated = false;		
		public int 		number = 0;
		public int 		match = 0;
		public String strImage = ""; 

		protected Tile(CCSprite Normal,CCNode t,String sel) {
			// The same sprite is used for normal, selected and disabled states, so a blocked tile
			// looks like a free one; taps call the selector named by sel on t.
			super(Normal, Normal, Normal, t, sel);
			
		}
		
		/**
		 * Sets position and image only; number and match are assigned separately by the callers.
		 */
		public void setInfo(int Col,int Row,int Level,String image) {
			nRow = Row;
			nCol = Col;
			nLevel = Level;		
			strImage = image;
		}
		
		/**
		 * Copies every field of a TileInfo, including face and match group.
		 */
		public void setInfo(TileInfo info) {
			nRow = info.nRow;
			nCol = info.nCol;
			nLevel = info.nLevel;		
			strImage = info.strImage;
			number = info.number;
			match = info.match;
		}
				
		/**
		 * Clears the fields and drops the image name; the node itself is left alone.
		 */
		public void dispose() {
			nRow = 0;
			nCol = 0;
			nLevel = 0;
			bLocated = false;		
			number = 0;
			match = 0;
			strImage = null;
		}
	}
}
