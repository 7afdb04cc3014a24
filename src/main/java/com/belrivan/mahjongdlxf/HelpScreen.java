/*
 * Builds a help overlay layer whose sprites start hidden, fades them in or out on request, and
 * lets the player drag two stacked help-text images up and down. Touch began records the drag
 * origin and both pages' positions, touch moved shifts both pages by the drag distance within
 * fixed bounds, and touch ended stores the new positions as the base for the next drag. Closing
 * fades everything out and then calls the registered listener. The sprite and close-button fields
 * are static, so each new instance replaces the ones held by the previous instance.
 */
package com.belrivan.mahjongdlxf;

import android.view.MotionEvent;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class HelpScreen extends CCLayer{
	/**
	 * Static, so shared across instances and reassigned by every loadHelp call.
	 */
	private static CCSprite helpBg;
	private static CCSprite alphaBg;
	private static CCSprite helpBgText;
	private static CCMenuItemImage btnCloseMenu;
	private CCMenu helpMenu;
	private static CCSprite helpText1;
	private static CCSprite helpText2;

	private OnCloseListener onCloseListener;
	
	/**
	 * Page positions captured when a touch begins; each drag is measured relative to these.
	 */
	private CGPoint oldHelpText1Point;
	private CGPoint oldHelpText2Point;
	/**
	 * Stays null until the first touch begins; a move before that throws, and the exception is
	 * swallowed.
	 */
	private CGPoint firstTouchPoint;
	
	/**
	 * The layer is built fully hidden; showContent(true) must be called to reveal it.
	 */
	protected HelpScreen() {
		Globals.nCurrentScreen = Globals.HelpScreen;
		loadHelp();
    }
	
	public static CCScene scene() {
		CCScene scene = MahjongDlxFreeActivity.getScene();
		CCLayer layer = new HelpScreen();
		scene.addChild(layer);
		return scene;
	}

	private void loadHelp() {
		setIsTouchEnabled(true);
		alphaBg = CCSprite.sprite("helpScreenBack.png");
		helpBg = CCSprite.sprite("helpScreen.png");
		helpBgText = CCSprite.sprite("M_helpTitleText.png");
		// The selector string is resolved by name, so it must match the public
		// closeHelpCallBack(Object) method.
		btnCloseMenu = CCMenuItemImage.item("M_closeBtnUp.png", "M_closeBtnDown.png", this, "closeHelpCallBack");
		helpMenu = CCMenu.menu(btnCloseMenu);
        alphaBg.setPosition(CGPoint.ccp(512, 768/2));
        helpBg.setPosition(CGPoint.ccp(512, 768/2));
		helpBgText.setPosition(CGPoint.ccp(512, 680));
		btnCloseMenu.setPosition(CGPoint.ccp(960, 710));
		// With the menu at the origin, the close button's position is in layer coordinates.
		helpMenu.setPosition(CGPoint.ccp(0, 0));
		helpText1 = CCSprite.sprite("MahjongDeluxHelpText_01.png");
		helpText2 = CCSprite.sprite("MahjongDeluxHelpText_02.png");
		oldHelpText1Point = CGPoint.ccp(0, 0);
		oldHelpText2Point = CGPoint.ccp(0, 0);
		helpText1.setPosition(CGPoint.ccp(512, 240));
		// The second page sits exactly 1000 points below the first, so the two images stack as one
		// continuous column.
		helpText2.setPosition(CGPoint.ccp(512, -760));
		addChild(alphaBg, 7);
		addChild(helpText1, 7);
		addChild(helpText2, 7);
		// All children share z-order 7, so insertion order decides drawing: the background, title
		// and menu are drawn above the two text pages.
		addChild(helpBg, 7);
		addChild(helpBgText, 7);
		addChild(helpMenu, 7);
		alphaBg.setVisible(false);
		helpBg.setVisible(false);
		helpBgText.setVisible(false);
		helpText1.setVisible(false);
		helpText2.setVisible(false);
		btnCloseMenu.setVisible(false);
	}

	/**
	 * True makes every element visible and fades it in over 0.8 s; false only fades out, leaving
	 * the visible flags set.
	 */
	public void showContent(boolean bPause){
		float timeFade = 0.8f;
		if(bPause) {
            alphaBg.setVisible(true);
            helpBg.setVisible(true);
            helpBgText.setVisible(true);
            helpText1.setVisible(true);
            helpText2.setVisible(true);
            btnCloseMenu.setVisible(true);
            alphaBg.runAction(CCFadeIn.action(timeFade));
            helpBg.runAction(CCFadeIn.action(timeFade));
			helpBgText.runAction(CCFadeIn.action(timeFade));
			helpText1.runAction(CCFadeIn.action(timeFade));
			helpText2.runAction(CCFadeIn.action(timeFade));
			btnCloseMenu.runAction(CCFadeIn.action(timeFade));
		}else{
            alphaBg.runAction(CCFadeOut.action(timeFade));
            helpBg.runAction(CCFadeOut.action(timeFade));
			helpBgText.runAction(CCFadeOut.action(timeFade));
			helpText1.runAction(CCFadeOut.action(timeFade));
			helpText2.runAction(CCFadeOut.action(timeFade));
			btnCloseMenu.runAction(CCFadeOut.action(timeFade));
        } 
	}

	public void closeHelpCallBack(Object sender){
		// Disabled first so a second tap cannot start another close sequence while the fade runs.
		btnCloseMenu.setIsEnabled(false);
		closeHelp();
	}
	
	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		try {
			if(helpText1 != null && helpText2 != null){
				CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
				// Example: pages at 240 and -760, finger dragged up 300 points, gives 540 and
				// -460.
				float fNewYPoint1 = oldHelpText1Point.y + (touchPoint.y - firstTouchPoint.y);
				float fNewYPoint2 = oldHelpText2Point.y + (touchPoint.y - firstTouchPoint.y);
				// Scroll the help pages only within their vertical bounds
				if(!(fNewYPoint1 < 240 || fNewYPoint1 > 1575)) {
                    CGPoint newPoint = CGPoint.make(512, fNewYPoint1);
					helpText1.setPosition(newPoint);
				}
				// Both ranges span 1335 points and are 1000 apart, matching the starting offset,
				// so the pages stay in step and stop together.
				if(!(fNewYPoint2 < -760 || fNewYPoint2 > 575)) {
					CGPoint newPoint = CGPoint.make(512, fNewYPoint2);
					helpText2.setPosition(newPoint);
				}
			}
		} catch (Exception e) {
			
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		try {
			if(helpText1 != null){
				CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
				// Saving the origin and both positions here makes each move an absolute offset
				// from the drag start rather than an accumulated delta.
				firstTouchPoint = touchPoint;
				oldHelpText1Point = helpText1.getPosition();
				oldHelpText2Point = helpText2.getPosition();
			}
		} catch (Exception e) {
			
		}
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		try {
			if(helpText1 != null){
				// Stores the final positions so the next drag continues from where this one left
				// off.
				oldHelpText1Point = helpText1.getPosition();
				oldHelpText2Point = helpText2.getPosition();
			}
		} catch (Exception e) {
			
		}
		return true;
	}
	
	public void closeHelp(){
		float timeFade = 0.2f;
        alphaBg.runAction(CCFadeOut.action(timeFade));
        helpBg.runAction(CCFadeOut.action(timeFade));
		helpBgText.runAction(CCFadeOut.action(timeFade));
		helpText1.runAction(CCFadeOut.action(timeFade));
		helpText2.runAction(CCFadeOut.action(timeFade));
		// Chained after the button's fade, so the listener fires only once the 0.2 s fade has
		// finished.
		CCCallFuncN closeHelpAction = CCCallFuncN.action(this, "closeHelpSchedule");
		btnCloseMenu.runAction(CCSequence.actions(CCFadeOut.action(timeFade), closeHelpAction));
	}
	
	public void closeHelpSchedule(Object sender) {
		// setOnCloseListener must have been called before the close button is used, or this
		// throws.
		onCloseListener.OnClose();
	}
	
	public void setOnCloseListener(OnCloseListener eventListener) {
		onCloseListener = eventListener;
	}
	
	public interface OnCloseListener {
		public void OnClose();
	}
}
