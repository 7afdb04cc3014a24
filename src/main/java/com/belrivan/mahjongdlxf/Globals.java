/*
 * Process-wide mutable state that every screen shares through static fields. It includes the
 * screen-ID constants that the activity's back-key handler compares against nCurrentScreen.
 */
package com.belrivan.mahjongdlxf;

class Globals {
	
	// Mode
	public static boolean bXmassTheme = false;

	
	// Universal Screen
	public static final int SplashScreen = 0;
	public static final int MainScreen = 1;
	public static final int ChapterScreen = 2;
	public static final int LevelScreen = 3;
	public static final int GameScreen = 4;
	public static final int HelpScreen = 5;
	public static final int PauseScreen = 6;
	public static final int CreditsScreen = 7;
	public static final int WinScreen = 8;
	public static final int ResetAlert = 9;
	
	//  Universal music
	public static boolean bGameScreenShowed = false;
	/**
	 * Starts false, so the first onResume after launch does not start music; onResume and
	 * onConfigurationChanged then set it true.
	 */
	public static boolean bPlaySongResume = false;
	/**
	 * Overwritten from the saved Music preference on every onStart, with true as the default.
	 */
	public static boolean bMusic = true;
	
	//  Universal sounds
	public static boolean bSounds = true;
	public static boolean bSoudsPlayed = false;
	
	// Time
	public static boolean bClock = true;
	
	//  Universal Transition
	public static int nCurrentScreen = 0;
	
	//  Universal data game
	public static int Chapter = 0;
	public static int Level = 0;
	public static boolean fromLockScreen = false;
	public static boolean SilentMode = false;
	
	public static boolean EndTransition = true;

	// Universal Counter
	public static int GamesCounter = 1;
	public static int GamesBestCounter = 0;
	
	// Current Device 
	public static int CurrentDevice = 0;  

}
