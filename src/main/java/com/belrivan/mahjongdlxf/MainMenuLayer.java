/*
 * Builds the main menu as a cocos2d layer: a background, a menu of play, about, social,
 * reset-score and optional more-games buttons, plus modal overlays for credits, a saved-game
 * prompt and a reset-score alert. Each overlay disables touch on the main menu while it is shown,
 * and the callback that removes the overlay turns touch back on. Globals.nCurrentScreen records
 * which screen is on top. Buttons and actions call back by method name, so the public callback
 * names must match the strings passed to CCMenuItemImage.item and CCCallFuncN.action.
 */
package com.belrivan.mahjongdlxf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.flurry.android.FlurryAgent;
import com.evsavio.android.EvsaVio;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.types.CGPoint;

public class MainMenuLayer extends CCLayer
{
	
	private CCMenuItemImage mainPlayItem;
	/**
	 * Static so the static closeCredits can reach it; each new MainMenuLayer overwrites this field
	 * and mainMenu, so both refer to the most recently built menu.
	 */
	private static CCMenuItemImage mainCreditsItem;
	private CCMenuItemImage mainMoreGamesItem;
	private CCMenuItemImage btnFacebook;
	private CCMenuItemImage btnTwitter;

	private static CCMenu mainMenu;
	private static CCSprite alphaBg;
	private CCSprite mainBg;
	private static CCSprite creditScreenBG;
	private static CCMenuItemImage creditMenuClose;
    private static CCMenu creditsMenu;
    private CCMenuItemImage cancelSavedGame;
    private CCMenuItemImage continueSavedGame;
    private CCMenu savedGameMenu;
    private CCSprite savedGameScreenBG;
    private CCSprite savedGameText;
    private ResetScoreAlert resetAlertScreen; 
    private CCMenuItemImage btnResetScore;
    
    
	/**
	 * Builds and adds the menu before checking for a saved game, because showGameSavedScreen
	 * disables touch on mainMenu and so needs it to exist.
	 */
	protected MainMenuLayer()
	{
		Globals.nCurrentScreen = Globals.MainScreen;
		
		// Background
		mainBg = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("M_mainScreen.png"));
		// 512,384 is the centre of a 1024x768 layout; the overlays are centred on the same point.
		mainBg.setPosition(CGPoint.ccp(512, 384));

		//Menu
		mainPlayItem = CCMenuItemImage.item("U_playBtn.png", "U_playBtn.png", this, "playCallBack");
		mainCreditsItem = CCMenuItemImage.item("U_aboutBtn.png", "U_aboutBtn.png", this, "creditsCallBack");
		mainMoreGamesItem = CCMenuItemImage.item("U_moreBtn.png", "U_moreBtn.png", this, "moreGamesCallBack");
		btnFacebook = CCMenuItemImage.item("facebook32.png","facebook32.png",this, "facebookCallBack");
		btnTwitter = CCMenuItemImage.item("twitter32.png","twitter32.png",this, "twitterCallBack");
		// Unlike the other buttons, reset score has separate up and down images.
		btnResetScore =  CCMenuItemImage.item("U_resetScoreBtnUp.png", "U_resetScoreBtnDwn.png", this, "ResetScoreCallBack");

		//Position
		mainPlayItem.setPosition(CGPoint.ccp(512, 190));
		mainCreditsItem.setPosition(CGPoint.ccp(894, 190));
		mainMoreGamesItem.setPosition(CGPoint.ccp(130, 190));
			
		btnFacebook.setPosition(CGPoint.ccp(50, 730));
		btnFacebook.setScale(1.4f);
		btnTwitter.setPosition(CGPoint.ccp(130, 730));
		btnTwitter.setScale(1.4f);
		btnResetScore.setPosition(CGPoint.ccp(974, 718));
		
		mainMenu = CCMenu.menu(
				mainPlayItem,
				mainCreditsItem,
				btnFacebook,
				btnTwitter,
				btnResetScore
				);
		
		// The more-games item is always created and positioned, but it only joins the menu when
		// this store flag is set.
		if(Store.btnMoreESGames)
		{   mainMenu.addChild(mainMoreGamesItem);}
		// With the menu at the origin, item positions are read as layer coordinates.
		mainMenu.setPosition(CGPoint.ccp(0, 0));

		// add background sprite
		addChild(mainBg, 0);

		// add the menu
		addChild(mainMenu, 5);
		//looking for a save game
		if (SQLiteDB.lookingForASavedGame(SQLiteDB.db))
		{
			showGameSavedScreen();
		}
		if (Globals.bMusic && !Globals.SilentMode)
			ESMusicPlayer.startMusic();
		if(Globals.bSounds)
		{
			// Only sets the flag the first time sounds are enabled; nothing is played here.
			if(!Globals.bSoudsPlayed)
			{Globals.bSoudsPlayed =true;}
		}
		this.setIsTouchEnabled(true);
	}
	
	public void displayReward()
	{
		Intent intent = EvsaVio.getDisplayRewardIntent();
		// A null intent means there is no reward to show, so nothing is launched.
		if (intent != null)
		{ CCDirector.sharedDirector().getActivity().startActivity(intent); }
	}
	
	@Override
	public void onEnterTransitionDidFinish()
	{
		super.onEnterTransitionDidFinish();
		// The reward screen is opened only here, once the transition into this scene has fully
		// finished.
		Globals.EndTransition = true;
		displayReward();
	}

	public void playCallBack(Object sender)
	{
		// The new scene is stored on the activity before the one-second slide-in starts.
		MahjongDlxFreeActivity.currentScene = ChaptersScreenLayer.scene();
		CCDirector.sharedDirector().replaceScene(
				CCMoveInLTransition.transition(1f, 
						MahjongDlxFreeActivity.currentScene) );
	}

	public void creditsCallBack(Object sender)
	{
		showCredits();
	}

	public void moreGamesCallBack(Object sender)
	{
		// Logs an analytics event, then opens the page for the store chosen by Store.CurrentStore;
		// for any other store value the event is logged but nothing opens.
		FlurryAgent.logEvent("More ExampleStudio Games Touch "); 
		Intent i = new Intent();
		switch (Store.CurrentStore)
		{
		case Store.GOOGLE:
			{
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://market.android.com/developer?pub=ExampleStudio"));
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
		case Store.AMAZON:
			{
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.example.mahjong&showAll=1"));
				CCDirector.sharedDirector().getActivity().startActivity(i);
				break;
			}
			case Store.BARNESNOBLE:
			{
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.barnesandnoble.com/s/examplestudio?keyword=examplestudio&store=allproducts"));
				CCDirector.sharedDirector().getActivity().startActivity(i);				
				break;
			}
		}
	}

	public void facebookCallBack(Object sender)
	{
		FlurryAgent.logEvent("Goto Facebook Touch ");
		String url = "http://www.facebook.com/ExampleStudio";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		CCDirector.sharedDirector().getActivity().startActivity(i);
	}
	
	public void twitterCallBack(Object sender)
	{
		FlurryAgent.logEvent("Goto Twitter Touch ");
		String url ="http://twitter.com/#!/examplestudio";
		 Intent i = new Intent(Intent.ACTION_VIEW);
		 i.setData(Uri.parse(url));
		 CCDirector.sharedDirector().getActivity().startActivity(i);
	}
	
	public void ResetScoreCallBack(Object sender)
	{
		 // Disabling the button and the whole menu stops a second tap from stacking another alert;
		 // the close listener turns both back on.
		 btnResetScore.setIsEnabled(false);
		 mainMenu.setIsTouchEnabled(false);
		 resetAlertScreen = new ResetScoreAlert();
    	 resetAlertScreen.setPosition(CGPoint.getZero());
    	 resetAlertScreen.setOnCloseListener(new ResetScoreAlert.OnClickListener()
		 {
			 @Override
			public void OnClick(int EventResult)
			{
				 // Scores are wiped only for YES; any other result just closes the alert.
				 if(EventResult == OnClickEventResult.YES)
				 { SQLiteDB.resetAllScores();}
				
				 Globals.nCurrentScreen = Globals.MainScreen;
				 btnResetScore.setIsEnabled(true);
				 mainMenu.setIsTouchEnabled(true);
				}
			});
    	 addChild(resetAlertScreen);
	}
	
	public static CCScene scene()
	{
		// The scene comes from the activity, and a new layer is added to it each time this is
		// called.
		CCScene scene= MahjongDlxFreeActivity.getScene();
		CCLayer layer= new MainMenuLayer();
		scene.addChild(layer);
		return scene;	
	}
		

	private void showCredits()
	{
		// Disabling the about button and the menu stops a second credits overlay from opening
		// until alphaHiddenCallBak re-enables them.
		Globals.nCurrentScreen = Globals.CreditsScreen;
		mainCreditsItem.setIsEnabled(false);
		mainMenu.setIsTouchEnabled(false);
		alphaBg = CCSprite.sprite("alphaBack.png");
		alphaBg.setPosition(CGPoint.ccp(512, 384));
		addChild(alphaBg, 7);
		alphaBg.runAction(CCFadeIn.action(0.5f));
		creditScreenBG = CCSprite.sprite("aboutScreenEn.png");
		creditMenuClose = CCMenuItemImage.item("M_closeBtnUp.png", "M_closeBtnDown.png", this, "closeCallBack");
		creditsMenu = CCMenu.menu(creditMenuClose);
		// start off screen and slide in
		creditScreenBG.setPosition(CGPoint.ccp(512, 1152));
		creditMenuClose.setPosition(CGPoint.ccp(747, 1453));
		creditsMenu.setPosition(CGPoint.ccp(0, 0));
		addChild(creditScreenBG, 7);
		addChild(creditsMenu, 7);
		creditScreenBG.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(512, 384)));
		creditMenuClose.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(747, 685)));

	}

	public void closeCallBack(Object sender)
	{
		creditScreenBG.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(512, 1152)));
		creditMenuClose.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(747, 1453)));
		// The call function runs after the 0.5 second fade, which outlasts the 0.3 second
		// slide-out. Nodes are therefore removed only once every animation has finished.
		CCCallFuncN alphaHiddenAction = CCCallFuncN.action(this, "alphaHiddenCallBak");
		alphaBg.runAction(CCSequence.actions(CCFadeOut.action(0.5f), alphaHiddenAction));
	}

	public void alphaHiddenCallBak(Object sender)
	{
		// Removes all three credits nodes and restores the main menu, reversing what showCredits
		// set up.
		alphaBg.removeFromParentAndCleanup(true);
		creditScreenBG.removeFromParentAndCleanup(true);
		creditsMenu.removeFromParentAndCleanup(true);
		mainCreditsItem.setIsEnabled(true);
		mainMenu.setIsTouchEnabled(true);
		Globals.nCurrentScreen = Globals.MainScreen;
		
	}
	
	public void showGameSavedScreen()
	{
		// Unlike showCredits, this prompt leaves Globals.nCurrentScreen unchanged.
		mainMenu.setIsTouchEnabled(false);
		alphaBg = CCSprite.sprite("alphaBack.png");
		alphaBg.setPosition(CGPoint.ccp(512, 384));
		addChild(alphaBg, 7);
		alphaBg.runAction(CCFadeIn.action(0.5f));
		savedGameScreenBG = CCSprite.sprite("M_savedGameBox.png");
		savedGameText = CCSprite.sprite("M_savedGameBoxText.png");
		cancelSavedGame = CCMenuItemImage.item("M_cancelUpPop.png", "M_cancelDownPop.png", this, "cancelSavedGameCallBack");
		continueSavedGame = CCMenuItemImage.item("M_continueUpPop.png", "M_continueDownPop.png", this, "continueSavedGameCallBack");
		savedGameMenu = CCMenu.menu(cancelSavedGame, continueSavedGame);
		addChild(savedGameScreenBG, 7);
		addChild(savedGameText, 7);
		addChild(savedGameMenu, 7);
		savedGameScreenBG.setPosition(CGPoint.ccp(512, 384));
		savedGameText.setPosition(CGPoint.ccp(512, 400));
		cancelSavedGame.setPosition(CGPoint.ccp(512, 330));
		// Continue sits above cancel, at 415 against 330.
		continueSavedGame.setPosition(CGPoint.ccp(512, 415));
		savedGameMenu.setPosition(CGPoint.ccp(0, 0));
		savedGameScreenBG.runAction(CCFadeIn.action(0.5f));
		savedGameText.runAction(CCFadeIn.action(0.5f));
		cancelSavedGame.runAction(CCFadeIn.action(0.5f));
		continueSavedGame.runAction(CCFadeIn.action(0.5f));
		
		
	}
	
	public void cancelSavedGameCallBack(Object sender)
	{
		hideSevedGameScreen();
		// Cancelling discards the saved game by clearing the saved tile rows.
		SQLiteDB.deleteAllRowsTileGame(SQLiteDB.db);
	}
	
	public void continueSavedGameCallBack(Object sender)
	{
		hideSevedGameScreen();
		
		Cursor cSavedGameInfo = SQLiteDB.getSavedStats(SQLiteDB.db);// get the info of the saved game to load the screen of the game
		// An empty cursor means there is nothing to resume, so it is closed here. Otherwise it is
		// passed on to GameScreen.scene.
		if(cSavedGameInfo.moveToFirst())
		{
			int chapter;
			int level;
			// the last row holds the chapter and level to resume
			do
			{
				chapter = cSavedGameInfo.getInt(1);
				level = cSavedGameInfo.getInt(2);
			}while (cSavedGameInfo.moveToNext());
			CCDirector.sharedDirector().replaceScene(
					CCMoveInLTransition.transition(1f, GameScreen.scene(level, chapter, cSavedGameInfo)) );
		}
		else
		{
			cSavedGameInfo.close();
		}
	}
	
	private void hideSevedGameScreen()
	{
		savedGameScreenBG.runAction(CCFadeOut.action(0.5f));
		savedGameText.runAction(CCFadeOut.action(0.5f));
		cancelSavedGame.runAction(CCFadeOut.action(0.5f));
		continueSavedGame.runAction(CCFadeOut.action(0.5f));
		CCCallFuncN gameScreenHiddenAction = CCCallFuncN.action(this, "gameScreenHiddenCallBak");
		// Removal is chained to the backdrop's 0.5 second fade, which matches the other fades, so
		// every element has faded before it is removed.
		alphaBg.runAction(CCSequence.actions(CCFadeOut.action(0.5f), gameScreenHiddenAction));
		
	}
	
	public void gameScreenHiddenCallBak(Object sender)
	{
		alphaBg.removeFromParentAndCleanup(true);
		savedGameScreenBG.removeFromParentAndCleanup(true);
		savedGameText.removeFromParentAndCleanup(true);
		cancelSavedGame.removeFromParentAndCleanup(true);
		continueSavedGame.removeFromParentAndCleanup(true);
		// Returns touch to the main menu, which showGameSavedScreen disabled.
		mainMenu.setIsTouchEnabled(true);
	}
	
	/**
	 * A static version of closeCallBack for callers without an instance. It needs showCredits to
	 * have run so that the static credits fields are set. A 500 ms timer stands in for the
	 * action-sequence callback, matching the 0.5 second fade.
	 */
	public static void closeCredits()
	{
		creditScreenBG.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(512, 1152)));
		creditMenuClose.runAction(CCMoveTo.action(0.3f, CGPoint.ccp(747, 1453)));
		alphaBg.runAction(CCFadeOut.action(0.5f));
		
		Timer targetTimer = new Timer();
		targetTimer.schedule(new TimerTask() {			
			@Override
			public void run()
			{
				// The timer fires on its own thread, so the scene-graph changes are queued onto
				// the OpenGL view's thread.
				CCDirector.sharedDirector().getOpenGLView().queueEvent(new Runnable() {
					public void run()
					{
						alphaBg.removeFromParentAndCleanup(true);
						creditScreenBG.removeFromParentAndCleanup(true);
						creditsMenu.removeFromParentAndCleanup(true);
						mainCreditsItem.setIsEnabled(true);
						mainMenu.setIsTouchEnabled(true);
						Globals.nCurrentScreen = Globals.MainScreen;
					}
				});
			}
		}, 500);
	}
	
	
}
