/*
 * Builds the chapter picker: a full-screen background plus a menu of four chapter buttons and a
 * back button, laid out in the 1024x768 design space that the scaled scene from getScene maps onto
 * the screen. Each chapter callback stores its number in Globals.Chapter, requests a garbage
 * collection and slides in the level screen for that chapter. The back button slides the main menu
 * in from the other side. Construction also records this screen in Globals.nCurrentScreen so the
 * activity's back-key handler knows where it is.
 */
package com.belrivan.mahjongdlxf;

import android.util.Log;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

public class ChaptersScreenLayer extends CCLayer {

	// CCSprites
	private CCSprite mainBg;

	// Menus
	private CCMenu mainMenu;
	private CCMenuItemImage mainRedDragonItem;
	private CCMenuItemImage mainGreenDragonItem;
	private CCMenuItemImage mainWhiteDragonItem;
	private CCMenuItemImage mainBlackDragonItem;
	private CCMenuItemImage mainBackItem;

	protected ChaptersScreenLayer() {
		Log.v("GameScreen", "ChapterScreen: Al Iniciar el Juego ");
		Log.v("GameScreen", "ChapterScreen: MemoriaTotal: "+ Runtime.getRuntime().totalMemory());
		Log.v("GameScreen", "ChapterScreen: MemoriaLibre: "+ Runtime.getRuntime().freeMemory());
		Log.v("GameScreen", "ChapterScreen: MemoriaUsada: "+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		
		Globals.nCurrentScreen = Globals.ChapterScreen;

		// Images
		mainBg = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("M_chaptersScreen.jpg"));
		mainBg.setPosition(CGPoint.ccp(BaseResolution.WIDTH/2, BaseResolution.HEIGHT/2));


		// Menu items
		mainRedDragonItem = CCMenuItemImage.item("M_redDragon.png", "M_redDragon.png", this, "redCallBack");
		mainGreenDragonItem = CCMenuItemImage.item("M_greenDragonBtn.png","M_greenDragonBtn.png", this, "greenCallBack");
		mainWhiteDragonItem = CCMenuItemImage.item("M_whiteDragonBtn.png","M_whiteDragonBtn.png", this, "whiteCallBack");
		mainBlackDragonItem = CCMenuItemImage.item("M_blackDragonBtn.png","M_blackDragonBtn.png", this, "blackCallBack");
		mainBackItem = CCMenuItemImage.item("U_backBtn.png", "U_backBtn.png", this, "backCallBack");

		// Items positions
		mainRedDragonItem.setPosition(347, 549);
		mainGreenDragonItem.setPosition(677, 549);
		mainWhiteDragonItem.setPosition(347, 219);
		mainBlackDragonItem.setPosition(677, 219);
		mainBackItem.setPosition(CGPoint.ccp(60, 60));


		// Menu with the items
		mainMenu = CCMenu.menu(mainRedDragonItem, mainGreenDragonItem, mainWhiteDragonItem, mainBlackDragonItem, mainBackItem);
		// The menu sits at the origin, so the item positions above are absolute layer coordinates.
		mainMenu.setPosition(CGPoint.ccp(0, 0));

		// Add Items to Scene
		this.addChild(mainBg, 0);
		// Z-order 5 keeps the buttons drawn above the background at 0.
		this.addChild(mainMenu, 5);

	}

	// Marks the scene transition as finished
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		Globals.EndTransition = true;

	}

	//  Callback by chapter 1
	public void redCallBack(Object sender) {
		// LevelScreen.scene reads this value, and so does the activity's back handler when it
		// returns to the same chapter's levels.
		Globals.Chapter = 1;
		System.gc();
		MahjongDlxFreeActivity.replaceSceneInLeft(LevelScreen.scene(Globals.Chapter));
	}

	// Callback by chapter 2
	public void greenCallBack(Object sender) {
		Globals.Chapter = 2;
		System.gc();
		MahjongDlxFreeActivity.replaceSceneInLeft(LevelScreen.scene(Globals.Chapter));
	}

	// Callback by chapter 3
	public void whiteCallBack(Object sender) {
		Globals.Chapter = 3;
		System.gc();
		MahjongDlxFreeActivity.replaceSceneInLeft(LevelScreen.scene(Globals.Chapter));
	}

	// Callback by chapter 4
	public void blackCallBack(Object sender) {
		Globals.Chapter = 4;
		System.gc();
		MahjongDlxFreeActivity.replaceSceneInLeft(LevelScreen.scene(Globals.Chapter));
	}

	// CallBack Back button
	public void backCallBack(Object sender) {
		System.gc();
		MahjongDlxFreeActivity.replaceSceneInRigth(MainMenuLayer.scene());
	}

	/**
	 * Each call builds a fresh layer on a new scaled scene, which the caller hands to one of the
	 * replaceScene methods.
	 */
	public static CCScene scene() {
		CCScene scene = MahjongDlxFreeActivity.getScene();
		CCLayer layer = new ChaptersScreenLayer();
		scene.addChild(layer);
		return scene;
	}


}
