/*
 * Shows an elapsed-time clock as four digit sprites and a colon sprite, and counts the seconds
 * itself. startTimer schedules timer once per second through cocos2d's name-based scheduling. Each
 * tick adds one to secondsPassed while bTimerEnable is true, then redraws the digits through
 * setTime. setStateTimer freezes or resumes counting without unscheduling, while stopTimer removes
 * the schedule entirely. setStartTime seeds the count, but the digits change only on the next tick
 * or an explicit setTime.
 */
package com.belrivan.mahjongdlxf;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.types.CGPoint;

public class CCTimeScore extends CCNode{
	// Timer
	private int secondsPassed;
	private Boolean bTimerEnable = true;
	
	// Numbers time
	private CCSprite minuteDec = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
	private CCSprite minuteUnit = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
	private CCSprite secondDec = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
	private CCSprite secondUnit = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
	private CCSprite dots = CCSprite.sprite(CCTextureCache.sharedTextureCache().addImage("UT_dots.png"));
	
	public CCTimeScore () {
		minuteDec.setScale(1.5f);
		minuteUnit.setScale(1.5f);
		secondDec.setScale(1.5f);
		secondUnit.setScale(1.5f);
		dots.setScale(1.5f);
		
		minuteDec.setPosition(CGPoint.zero());
		// Sprites are chained 17 units apart (34/2 in integer math), left to right as minutes,
		// colon, seconds, relative to this node's own position.
		minuteUnit.setPosition(CGPoint.ccp((minuteDec.getPosition().x + (34/2)), 0));
		dots.setPosition(CGPoint.ccp(minuteUnit.getPosition().x + (34/2), 0));
		secondDec.setPosition(CGPoint.ccp(dots.getPosition().x + (34/2), 0));
		secondUnit.setPosition(CGPoint.ccp(secondDec.getPosition().x + (34/2), 0));
		
		this.addChild(minuteDec);
		this.addChild(minuteUnit);
		this.addChild(secondDec);
		this.addChild(secondUnit);
		this.addChild(dots);
	}


	// Clock Time
	public void clearTimer() {
		minuteDec.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
		minuteUnit.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));

		secondDec.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));
		secondUnit.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num00.png"));

	}
	
	public void setTime(int nSeconds) {
		float totalMinutes = (float) nSeconds / 60;
		int m = (int) totalMinutes;
		int segs = nSeconds % 60;
		// Minutes above 99 do not fit two digits, so from 6000 seconds on the display keeps its
		// last value while counting goes on. Example: 125 seconds gives m = 2 and segs = 5, so the
		// textures become UT_num00, UT_num02, UT_num00 and UT_num05.
		if (m <= 99) {
			minuteDec.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num0" + (m / 10) + ".png"));
			minuteUnit.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num0" + (m % 10) + ".png"));

			secondDec.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num0" + (segs / 10) + ".png"));
			secondUnit.setTexture(CCTextureCache.sharedTextureCache().addImage("UT_num0" + (segs % 10) + ".png"));
		}

	}
	

	// Handle timer actions
	public void startTimer() {
	    try{
	    	bTimerEnable = true;
	    	// Calls timer(float) by name every 1.0 seconds, so renaming that method breaks the
	    	// schedule.
	    	schedule("timer", 1.0f);
	    }catch(Exception e){
	    	
	    }
	}


	public void setStateTimer(boolean LbtimerEnable) {
	   bTimerEnable = LbtimerEnable;
	}


	public void stopTimer() {
		try{
	    	unschedule("timer");
		}catch(Exception e){
	    	
	    }
	}

	public void setStartTime(int Lseconds) {
		secondsPassed = Lseconds;
	}

	public int getTime() {
		return secondsPassed;
	}

	public void timer (float time) {
		if (bTimerEnable){  
			secondsPassed++;
			setTime(secondsPassed);
		}
	}		

}
