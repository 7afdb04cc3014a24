/*
 * Integer codes for the buttons a popup reports to its click listener.
 */
package com.belrivan.mahjongdlxf;

class OnClickEventResult
{
	public final static int OK 			= 1;
	public final static int CANCEL		= 2; 
	public final static int CONTINUE 	= 3;
	public final static int NEW_GAME 	= 4;
	public final static int YES 		= 5;
	public final static int NO 			= 6;
}
