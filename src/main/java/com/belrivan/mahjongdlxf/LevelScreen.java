/*
 * Builds the level-select layer for one chapter: a chapter background, a back button, optional buy
 * and cross-promotion buttons chosen by Store flags, and a grid of up to fourteen level buttons
 * labelled with number sprites, earned stars and best time read from the database. The constructor
 * opens a cursor of the chapter's level rows, fillLevels draws every button from it, and the
 * cursor is closed right after, so the per-level lookups only work during construction. Selecting
 * a level disables the menus, records the level and chapter in Globals, and replaces the scene
 * with the game. The other buttons open store pages through Android intents and log Flurry events.
 */
package com.belrivan.mahjongdlxf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class LevelScreen extends CCLayer{
	private CCMenuItemImage levelBackItem;
	private CCMenuItemImage btnBuyFull;
	private CCMenuItemImage btnGetApp1;
	private CCMenuItemImage btnGetApp2;
	private CCMenu levelMenu;
	private CCSprite levelBg;
	/**
	 * Indexed [column][row]; seven columns by two rows hold the fourteen levels.
	 */
	private BtnLevel[][] btnLevelGrid;
	private int nLevelChapter = 0;
	/**
	 * Rows are read as column 0 = level number, column 1 = stars, column 2 = best time in seconds.
	 */
	private Cursor resultChapterInfo;
	
	/**
	 * Level button that carries its level number, so the shared selectLevelCallBack can tell which
	 * level was tapped.
	 */
	class BtnLevel extends CCMenuItemImage {
		private int nLevel = 0;
		private int nStars = 0;
		private CGPoint cgPosition;
		/**
		 * The same image serves as the normal, selected and disabled state, so pressing or
		 * disabling the button does not change how it looks.
		 */
		protected BtnLevel(String normal, CCNode t, String sel, int Level, CGPoint Position, int Stars) {
			super(CCSprite.sprite(normal), CCSprite.sprite(normal), CCSprite.sprite(normal), t, sel);
			nLevel = Level;
			cgPosition = Position;
			nStars = Stars;
		}
		
		public void setLevel(int Level) {
			nLevel = Level;
		}
		
		/**
		 * Draws stars 20 points apart and 20 points below the stored position; only values 1 to 3
		 * draw anything.
		 */
		public void setStars(int Stars) {
			nStars = Stars;
			CCSprite star1 = CCSprite.sprite("U_smallStar.png");
			CCSprite star2 = CCSprite.sprite("U_smallStar.png");
			CCSprite star3 = CCSprite.sprite("U_smallStar.png");
			switch (nStars) {
				case 1: {
					star1.setPosition(CGPoint.ccp(cgPosition.x - 20, cgPosition.y - 20));
					addChild(star1, 7);
					break;
				}
				case 2: {
					star1.setPosition(CGPoint.ccp(cgPosition.x - 20, cgPosition.y - 20));
					star2.setPosition(CGPoint.ccp(cgPosition.x, cgPosition.y - 20));
					addChild(star1, 7);
					addChild(star2, 7);
					break;
				}
				case 3: {
					star1.setPosition(CGPoint.ccp(cgPosition.x - 20, cgPosition.y - 20));
					star2.setPosition(CGPoint.ccp(cgPosition.x, cgPosition.y - 20));
					star3.setPosition(CGPoint.ccp(cgPosition.x + 20, cgPosition.y - 20));
					addChild(star1, 7);
					addChild(star2, 7);
					addChild(star3, 7);
					break;
				}
			}
		}
		
		public void setLocation(CGPoint Position) {
			cgPosition = Position;
			setPosition(Position);
			addChild(this, 5);
		}
	}
	
	/**
	 * Globals.Chapter and the current-screen marker are set before any sprite is built, so other
	 * code sees this screen's chapter from the start.
	 */
	protected LevelScreen(int levelChapter) {
		Globals.Chapter = levelChapter;
		Globals.nCurrentScreen = Globals.LevelScreen;
		
		nLevelChapter = levelChapter;
		String strLevelChapterBg = "";
		// Only chapters 1 to 4 have a background image.
		switch (levelChapter) {
			case 1:{
				strLevelChapterBg = "U_levelScreenCh1.jpg";
				break;
			}
			case 2: {
				strLevelChapterBg = "U_levelScreenCh2.jpg";
				break;
			}
			case 3: {
				strLevelChapterBg = "U_levelScreenCh3.jpg";
				break;
			}
			case 4: {
				strLevelChapterBg = "U_levelScreenCh4.jpg";
				break;
			}
		}
		
		levelBg = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage(strLevelChapterBg));
		levelBg.setPosition(CGPoint.ccp(512, 768/2));
		levelBackItem = CCMenuItemImage.item("U_backBtn.png", "U_backBtn.png", this, "backLevelCallBack");
		levelBackItem.setPosition(CGPoint.ccp(60, 60));
		btnBuyFull = CCMenuItemImage.item("M_getFullDown.png", "M_getFullUp.png", this, "buyFullCallBack");
		btnBuyFull.setPosition(CGPoint.ccp(930, 100));
		
		// Chapters 1 and 3 show one pair of promotion buttons, and every other chapter shows the
		// other pair. The callbacks repeat the same test, so the image and the opened page always
		// agree.
		if(Globals.Chapter == 1 || Globals.Chapter == 3){
			btnGetApp1 = CCMenuItemImage.item("U_UHcircleAdUp.png", "U_UHcircleAdDown.png", this, "getApp1CallBack");
			btnGetApp2 = CCMenuItemImage.item("U_WScircleAdUp.png", "U_WScircleAdDown.png", this, "getApp2CallBack");
		} else {
			btnGetApp1 = CCMenuItemImage.item("U_getBarnyardUp.png", "U_getBarnyardDown.png", this, "getApp1CallBack");
			btnGetApp2 = CCMenuItemImage.item("U_FFRcircleAdUp.png", "U_FFRcircleAdDown.png", this, "getApp2CallBack");
		}
		btnGetApp1.setPosition(CGPoint.ccp(750, 100));
		btnGetApp2.setPosition(CGPoint.ccp(570, 100));
		// The back button is always present; the buy and promotion buttons are added only when
		// their Store flags are set.
		levelMenu = CCMenu.menu(levelBackItem);
		if(Store.btnGetFull){
			levelMenu.addChild(btnBuyFull);
		}
		
		if(Store.btnFirstAd){
			levelMenu.addChild(btnGetApp1);
		}
		if(Store.btnSecondAd){
			levelMenu.addChild(btnGetApp2);
		}
		levelMenu.setPosition(CGPoint.ccp(0, 0));
		addChild(levelBg, 0);
		addChild(levelMenu, 5);
		
		btnLevelGrid = new BtnLevel[7][2];
		resultChapterInfo = SQLiteDB.getChapterInfo(SQLiteDB.db, levelChapter);
		fillLevels();
		// The cursor is closed here, so getLevelInfo must not be called after construction.
		resultChapterInfo.close();
	}
	
	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		// Flags that the scene transition has finished, for code that reads Globals.EndTransition.
		Globals.EndTransition = true;
	}
	
	public void backLevelCallBack(Object sender) {
		try {
			System.gc();
			// Any failure building or switching to the chapters scene is only logged, leaving this
			// screen in place.
			MahjongDlxFreeActivity.replaceSceneInLeft(ChaptersScreenLayer.scene());
		} catch (Exception e) {
			Log.v("GameScreen", "LevelScreen: Error " + e.getMessage());
		}
	}
	
	public void buyFullCallBack(Object sender) {
		FlurryAgent.logEvent("Get Full Version Touch ");
		Intent i = new Intent();
		// Opens the full-version page for the current store; a store value without a case does
		// nothing.
		switch (Store.CurrentStore) {
			case Store.GOOGLE: {
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("market://details?id=com.belrivan.mahjongdlx"));
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.AMAZON: {
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.mahjongdlx"));
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.BARNESNOBLE: {
				i.setAction("com.bn.sdk.shop.details");
				i.putExtra("product_details_ean", "2940043886408");
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
		}
	}
	
	public void getApp1CallBack(Object sender) {
		if(Globals.Chapter == 1 || Globals.Chapter == 3){
			FlurryAgent.logEvent("Get Doodle Hangman HD Free Touch ");
		} else {
			FlurryAgent.logEvent("Get Barnyard Mahjong HD Free Touch ");
		}
		Intent i = new Intent();
		// Only the GOOGLE and AMAZON cases open a page here; for any other store value only the
		// Flurry event is logged.
		switch (Store.CurrentStore) {
			case Store.GOOGLE: {
				String barnyard = "market://details?id=com.belrivan.barnyardmahjonghdf";
				String doodle = "market://details?id=com.belrivan.doodlehangmanff";
				
				i.setAction(Intent.ACTION_VIEW);
				if(Globals.Chapter == 1 || Globals.Chapter == 3){
					i.setData(Uri.parse(doodle));				
				} else {
					i.setData(Uri.parse(barnyard));
				}
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.AMAZON: {
				String barnyard = "http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.barnyardmahjonghdf";
				String doodle = "http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.doodlehangmanff";
				
				i.setAction(Intent.ACTION_VIEW);
				if(Globals.Chapter == 1 || Globals.Chapter == 3){
					i.setData(Uri.parse(doodle));				
				} else {
					i.setData(Uri.parse(barnyard));
				}
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
		}
	}
	
	public void getApp2CallBack(Object sender) {
		if(Globals.Chapter == 1 || Globals.Chapter == 3){
			FlurryAgent.logEvent("Get Ultimate Wordsearch HD HD Free Touch ");
		} else {
			FlurryAgent.logEvent("Get Fantastic 4 In A Row HD Free Touch ");
		}
		Intent i = new Intent();
		switch (Store.CurrentStore) {
			case Store.GOOGLE: {
				String fourinarow = "market://details?id=com.belrivan.fourinarowhdff";
				String wordsearch = "market://details?id=com.belrivan.wordsearchfree";
				
				i.setAction(Intent.ACTION_VIEW);
				if(Globals.Chapter == 1 || Globals.Chapter == 3){
					i.setData(Uri.parse(wordsearch));				
				} else {
					i.setData(Uri.parse(fourinarow));
				}
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.AMAZON: {
				String fourinarow = "http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.fourinarowhdff";
				String wordsearch = "http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.wordsearchfree";
				
				i.setAction(Intent.ACTION_VIEW);
				if(Globals.Chapter == 1 || Globals.Chapter == 3){
					i.setData(Uri.parse(wordsearch));				
				} else {
					i.setData(Uri.parse(fourinarow));
				}
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.BARNESNOBLE: {
				i.setAction("com.bn.sdk.shop.details");
				i.putExtra("product_details_ean", "2940043888426");
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
		}
	}
	
	public static CCScene scene(int levelChapter) {
		// Globals.Chapter receives the raw value, and the constructor then overwrites it with the
		// clamped chapter, so 0 or negative ends up as 1.
		Globals.Chapter = levelChapter;
		if (levelChapter <= 0)
			levelChapter = 1;
		CCScene scene = MahjongDlxFreeActivity.getScene();
		CCLayer layer = new LevelScreen(levelChapter);
		scene.addChild(layer);
		return scene;
	}
	
	/**
	 * Lays buttons out 142 points apart from x = 85 and rows 195 points apart from y = 640. Level
	 * 1 sits at (85,640), level 7 at (937,640), and level 8 at (80,445) after the x reset. The
	 * third pass of the row loop adds nothing because the counter has passed 14.
	 */
	private void fillLevels() {
		int nCounter = 1;
		int nRow;
		int nCol;
		float nX = 85;
		float nY = 640;
		// Replaces the menu reference: the first menu, holding the back and store buttons, stays
		// on screen, and levelMenu now holds only the level buttons.
		levelMenu = CCMenu.menu();
		for (nRow = 0; nRow < 3; nRow++) {
			for (nCol = 0; nCol < 7; nCol++) {
				if (nCounter <= 14) {
					try {
						CGPoint position = CGPoint.ccp(nX, nY);
						btnLevelGrid[nCol][nRow] = new BtnLevel("U_levelBtn.png", 
								this, "selectLevelCallBack",
								nCounter, position, 2);
						btnLevelGrid[nCol][nRow].setPosition(position);
						levelMenu.addChild(btnLevelGrid[nCol][nRow], 5);
						int[] levelInfo = getLevelInfo(nCounter);
						setStars(levelInfo[0], position);
						setLevel(nCounter, position);
						setBestTime(levelInfo[1], position);
						nCounter++;
						nX += 142;
					}catch (Exception e) {
						// On any failure the rest of that row is skipped, and the next row starts
						// with the same counter.
						break;
					}
				}
			}
			nX = 80;
			nY -= 195;
		}
		levelMenu.setPosition(CGPoint.ccp(0, 0));
		addChild(levelMenu, 5);
	}
	
	/**
	 * Scans the cursor from its first row for a matching level number. If none matches, or the
	 * cursor is empty, it returns {0, 0}, which draws no stars and no time.
	 */
	private int[] getLevelInfo(int nLevel) {
		int[] levelInfo = new int[2];
		if (resultChapterInfo.moveToFirst()) {
			do {
				int level = resultChapterInfo.getInt(0);
				if (level == nLevel) {
					levelInfo[0] = resultChapterInfo.getInt(1);
					levelInfo[1] = resultChapterInfo.getInt(2);
					return levelInfo;
				}
			} while (resultChapterInfo.moveToNext());
		}
		return levelInfo;
	}
	
	public void selectLevelCallBack(Object sender) {
		// Disables every button so a second tap cannot start another scene change before the game
		// scene replaces this one.
		setTouchMenu(false);
		BtnLevel btnLevel = (BtnLevel)sender;
		int level = btnLevel.nLevel;
		Globals.Level = level;
		Globals.Chapter = nLevelChapter;
		MahjongDlxFreeActivity.replaceScene(GameScreen.scene(level, nLevelChapter, null));
	}
	
	/**
	 * Stars sit 46 points apart and 56 points below the button centre; any count other than 1 to 3
	 * draws none.
	 */
	public void setStars(int Stars, CGPoint position) {
		CCSprite star1 = CCSprite.sprite("U_smallStar.png");
		CCSprite star2 = CCSprite.sprite("U_smallStar.png");
		CCSprite star3 = CCSprite.sprite("U_smallStar.png");
		switch (Stars) {
			case 1: {
				star1.setPosition(CGPoint.ccp(position.x - 45, position.y - 56));
				addChild(star1, 7);
				break;
			}
			case 2: {
				star1.setPosition(CGPoint.ccp(position.x - 45, position.y - 56));
				star2.setPosition(CGPoint.ccp(position.x + 1, position.y - 56));
				addChild(star1, 7);
				addChild(star2, 7);
				break;
			}
			case 3: {
				star1.setPosition(CGPoint.ccp(position.x - 45, position.y - 56));
				star2.setPosition(CGPoint.ccp(position.x + 1, position.y - 56));
				star3.setPosition(CGPoint.ccp(position.x + 47, position.y - 56));
				addChild(star1, 7);
				addChild(star2, 7);
				addChild(star3, 7);
				break;
			}
		}
	}
	
	public void setLevel(int Level, CGPoint position) {
		// Example: level 7 loads "U_num07.png" centred 25 points above the button. Level 14 loads
		// "U_num01.png" at x - 20 and "U_num04.png" at x + 20.
		if (Level < 10) {
			CCSprite numLevel = CCSprite.sprite("U_num0" + Level + ".png");
			numLevel.setPosition(CGPoint.ccp(position.x, position.y + 25));
			numLevel.setScale(0.6f);
			addChild(numLevel, 7);
		} else if (Level >= 10) {
			if (Level >= 10 && Level < 20) {
				int nUnity = Level - 10;
				CCSprite numLevel1 = CCSprite.sprite("U_num01.png");
				numLevel1.setPosition(CGPoint.ccp(position.x - 20, position.y + 25));
				numLevel1.setScale(0.6f);
				addChild(numLevel1, 7);
				
				CCSprite numLevel2 = CCSprite.sprite("U_num0" + nUnity + ".png");
				numLevel2.setPosition(CGPoint.ccp(position.x + 20, position.y + 25));
				numLevel2.setScale(0.6f);
				addChild(numLevel2, 7);
			} else if (Level >= 20) {
				int nUnity = Level - 20;
				CCSprite numLevel1 = CCSprite.sprite("U_num02.png");
				numLevel1.setPosition(CGPoint.ccp(position.x - 15, position.y + 25));
				numLevel1.setScale(0.6f);
				addChild(numLevel1, 7);
				
				CCSprite numLevel2 = CCSprite.sprite("U_num0" + nUnity + ".png");
				numLevel2.setPosition(CGPoint.ccp(position.x + 25, position.y + 25));
				numLevel2.setScale(0.6f);
				addChild(numLevel2, 7);
			}
		}
	}
	
	private void setBestTime(int nTime, CGPoint position) {
		if (nTime > 0) {
			// Example: 125 s gives totalMinutes 2.08, so min = 2 and seconds = 5, shown as
			// "02:05"; a time of 0 or less draws no label.
			float totalMinutes = (float) nTime / 60;
			int min = (int) totalMinutes;
			int seconds = nTime % 60;
			String strTime = ((min < 10 ? "0" : "") + min) + ":"
					+ ((seconds < 10 ? "0" : "") + seconds);
			CCLabel tmpTime = CCLabel.makeLabel("00:00", CGSize.make(100, 25),
					CCLabel.TextAlignment.CENTER, "georgiaz.ttf", 20);
			tmpTime.setString(strTime);
			tmpTime.setPosition(CGPoint.ccp(position.x, position.y - 20));
			this.addChild(tmpTime, 7);
		}
	}
	
	public void setTouchMenu(boolean bEnable) {
		// Casts every child of the level menu, so that menu must contain only menu-item images.
		for (CCNode item : levelMenu.getChildren()) {
			((CCMenuItemImage)item).setIsEnabled(bEnable);
		}
		levelBackItem.setIsEnabled(bEnable);
		btnBuyFull.setIsEnabled(bEnable);
		btnGetApp1.setIsEnabled(bEnable);
		btnGetApp2.setIsEnabled(bEnable);
	}

}
