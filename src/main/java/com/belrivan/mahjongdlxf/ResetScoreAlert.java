/*
 * A yes-or-no box over a dimmed background, centred at 512,384 and faded in over half a second
 * when built. Both buttons and the back key lead to closeAlertCallBack. That method fades the
 * nodes out, reports YES or NO to the click listener, and, once the No button's fade ends, removes
 * the alert from its parent. The constructor also marks the current screen in Globals as the reset
 * alert.
 */
package com.belrivan.mahjongdlxf;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemSprite;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

public class ResetScoreAlert  extends CCNode {

	/**
	 * Must be set through setOnCloseListener before any button or the back key is pressed, since
	 * closeAlertCallBack calls it directly.
	 */
	private OnClickListener onClickListener;
    private CCSprite Background;
    private CCSprite ScreenAlert;
    private CCMenuItemSprite btnYes,btnNo;
	private CCMenu menu;
    
    public ResetScoreAlert(){
    	
    	Globals.nCurrentScreen = Globals.ResetAlert;
    	
    	this.loadUIContent();
    }
    
    private void loadUIContent() {
    	
    	
    	Background = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("alphaBack2.png"));
    	ScreenAlert = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("U_resetonScoresBox.png"));
    	
    	btnYes =  CCMenuItemSprite.item( CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("U_okCheckBtnUp.png")), 
    								     CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("U_okCheckBtnDown.png")), 
    								     this, "closeAlertCallBack");

    	btnNo =  CCMenuItemSprite.item( CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("U_cancelMarkBtnUp.png")), 
				  						CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("U_cancelMarkBtnDown.png")), 
				  						this, "closeAlertCallBack");
    	menu = CCMenu.menu(btnYes,btnNo);
    	
    	// Background and box share the same centre; the buttons sit 100 units left and right of
    	// it, a little lower.
    	Background.setPosition(CGPoint.ccp(512,384));
    	ScreenAlert.setPosition(CGPoint.ccp(512,384));
    	
    	btnYes.setPosition(CGPoint.ccp(412,350));
    	btnNo.setPosition(CGPoint.ccp(612,350));
    	
    	menu.setPosition(CGPoint.getZero());
    	
    	this.addChild(Background);
    	this.addChild(ScreenAlert);
    	this.addChild(menu);
    	
    	float fTime = 0.5f; 
    	
    	Background.runAction(CCFadeIn.action(fTime));
    	ScreenAlert.runAction(CCFadeIn.action(fTime));
    	
    	btnYes.runAction(CCFadeIn.action(fTime));
    	btnNo.runAction(CCFadeIn.action(fTime));
    	
    	// The back key is replaced with a handler that acts like pressing No.
    	MahjongDlxFreeActivity.setOnBackListener( new MahjongDlxFreeActivity.OnBackListener() {

			@Override
			public void OnBack() {
				
				ResetScoreAlert.this.closeAlertCallBack(ResetScoreAlert.this.btnNo);
			}   		
    	});
		
    }
    /**
     * Shared by both buttons; the sender decides which result is reported.
     */
    public void closeAlertCallBack(Object sender){
    	
    	float fTime = 0.5f; 
    	
    	Background.runAction(CCFadeOut.action(fTime));
    	ScreenAlert.runAction(CCFadeOut.action(fTime));
    	
    	btnYes.runAction(CCFadeOut.action(fTime));
    	
    	// Only btnNo gets the follow-up step: all fades last the same 0.5 seconds, so one callback
    	// after its fade is enough to remove the whole alert.
    	CCSequence seq = CCSequence.actions(CCFadeOut.action(fTime),CCCallFuncN.action(this, "AfterCloseCallback"));
    	btnNo.runAction(seq);
    	
    	// The listener hears the result at once, before the fade ends; the back-key path passes
    	// btnNo and so reports NO.
    	if(sender.equals(btnYes))
			onClickListener.OnClick(OnClickEventResult.YES);
		else
			onClickListener.OnClick(OnClickEventResult.NO);
    }
    /**
     * Runs after the fade and detaches this node with its children.
     */
    public void AfterCloseCallback(Object sender){
    	
    	this.removeFromParentAndCleanup(true);
    	
    }
    public void setOnCloseListener(OnClickListener eventListener) {
    	onClickListener = eventListener;
	}
	public interface OnClickListener { 
		public void OnClick(int nButton);
	};
}
