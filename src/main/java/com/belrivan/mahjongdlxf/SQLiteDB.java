/*
 * Opens the game's SQLite store and holds static query helpers. The chapterinfo table keeps stars
 * and time for each chapter and level. The tilegame table keeps one row per tile of a saved board.
 * onCreate makes both tables and seeds chapterinfo with four chapters of fourteen levels, 56 rows.
 * The helpers take a database handle, except resetAllScores, which uses the static db field, so
 * that field must be set first. Cursors that are returned are left open for the caller to close.
 */
package com.belrivan.mahjongdlxf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDB extends SQLiteOpenHelper {

    /**
     * Shared handle used by resetAllScores and by callers such as PauseLayer.
     */
    public static SQLiteDatabase db;
	String sqlCreate = "CREATE TABLE chapterinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, chapter INTEGER, " +
						"level  INTEGER, stars INTEGER, time  INTEGER)";


	public SQLiteDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Any exception from the three steps is caught and dropped, so onCreate returns normally even
	 * if a later step did not run.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
  
		  try{
			  db.execSQL(sqlCreate);
	
			  SQLiteDB.populateChapterInfo(db);
			  SQLiteDB.createGameTable(db);
		  }catch(Exception e){
			  
		  }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only a move to version 2 does anything: it adds levels 11 to 14 for chapters 1 to 4,
		// which is 16 rows; oldVersion is not read.
		if(newVersion ==2){
			for(int nChapter=1; nChapter <= 4; nChapter++ ){
		  		  for(int nLevel=11; nLevel <= 14; nLevel++){
		  		   
		  		      String strQuery = "INSERT INTO chapterinfo (chapter, level, stars, time) " +
		  		   					 						"VALUES("+ nChapter +"," + nLevel + ",0,0)";
		  		      db.execSQL(strQuery);
		  		  }
		  	}
		}

 
	}
	
	@Override
	public void close() {

		super.close();
	}


	/**
	 * Inserts 4 × 14 = 56 rows, one per chapter and level, all with zero stars and time.
	 */
	public static void populateChapterInfo(SQLiteDatabase db){
		for(int nChapter=1; nChapter <= 4; nChapter++ ){
		  		  for(int nLevel=1; nLevel <= 14; nLevel++){
		  		   
		  		      String strQuery = "INSERT INTO chapterinfo (chapter, level, stars, time) " +
		  		   					 						"VALUES("+ nChapter +"," + nLevel + ",0,0)";
		  		      db.execSQL(strQuery);
		  		  }
		  	}
		System.gc();
	}

	/**
	 * For each chapter from 1 to nNumChapters, counts its rows and adds levels 1 to 10 when it has
	 * four or fewer.
	 */
	public static void populateNewChapterInfo(SQLiteDatabase db, int nNumChapters){

		   for(int nNewChapter=1; nNewChapter <= nNumChapters; nNewChapter++ ){

			  String strQuery = "SELECT COUNT(id) AS levels FROM chapterinfo WHERE chapter="+ nNewChapter;

			  Cursor c = db.rawQuery(strQuery, null);
			  int nResult =0;

	          if (c.moveToFirst())
	        	  nResult = c.getInt(0);
	          
	          c.deactivate();
	          c.close();
			// For example, a chapter with 0 rows gets 10 new rows, while chapter 1 with 14 rows is
			// skipped.
			if(nResult <= 4 ){
				for(int nLevel=1; nLevel <= 10; nLevel++){

	  		      String strTemp = "INSERT INTO chapterinfo (chapter, level, stars, time) " +
	  		   					 						"VALUES("+ nNewChapter +"," + nLevel + ",0,0)";
	  		      db.execSQL(strTemp);
	  		  }
				
			}
		}
		   
		System.gc();
	}
	
	/**
	 * Overwrites stars and time for the matching row; if no row matches, nothing changes.
	 */
	public static void saveLevelInfo(SQLiteDatabase db, int nChapter,int nLevel, int Stars, int Seconds){
		
		String strQuery = "UPDATE chapterinfo SET stars= "+ Stars + ", time= " + Seconds + 
						  " WHERE chapter="+ nChapter +" AND level="+ nLevel;
	    db.execSQL(strQuery);
	}
	/**
	 * Returns every level row of the chapter; the caller closes the cursor.
	 */
	public static Cursor getChapterInfo(SQLiteDatabase db, int nChapter){

		 Cursor c = db.rawQuery("SELECT level, stars, time FROM chapterinfo WHERE chapter="+nChapter,null);
		 return c;
		 
	}
	
	/**
	 * Called from onCreate after chapterinfo is seeded; there is no IF NOT EXISTS, so a second
	 * call throws.
	 */
	public static void createGameTable(SQLiteDatabase db){
		 
		String strQuery = "CREATE TABLE tilegame(id INTEGER PRIMARY KEY AUTOINCREMENT, chapter INTEGER, " +
						  "level  INTEGER, col INTEGER, row  INTEGER, levelz INTEGER, imagenum  INTEGER, time INTEGER)";	                		

		db.execSQL(strQuery);								   					 

	}
	
	public static void saveTileGame( SQLiteDatabase db, int chapter, int level, int col, int row, int levelZ, int imagenum, int time ){
		
		try{
			String strQuery = "INSERT INTO tilegame (chapter,level,col,row,levelz,imagenum, time) " +
							  " VALUES("+ chapter +","+ level +","+ col +","+ row +","+ levelZ +","+ imagenum +","+ time +")";
			db.execSQL(strQuery);								   					 
		}catch(Exception ex){
			String strE = ex.getMessage();
			System.out.print(strE);
		}
		System.gc();
	}
	
	/**
	 * Runs whatever statement it is given; an error message is printed to standard output and not
	 * passed on.
	 */
	public static void saveTileGameBundle( SQLiteDatabase db, String strQuery ){
		
		try{
			db.execSQL(strQuery);								   					 
		}catch(Exception ex){
			String strE = ex.getMessage();
			System.out.print(strE);
		}
	}

	public static void deleteAllRowsTileGame(SQLiteDatabase db){
		 
		String strQuery = "DELETE FROM tilegame";
	    db.execSQL(strQuery);
	}
	
	/**
	 * True when tilegame holds at least one row.
	 */
	public static boolean lookingForASavedGame(SQLiteDatabase db){
		
		String strQuery = "SELECT COUNT(id) as counts FROM tilegame";

		boolean result = false;
		int nResult =0;
		  
		Cursor c = db.rawQuery(strQuery,null);

		if (c.moveToFirst())
			nResult = c.getInt(0);
			
		c.deactivate();
		c.close();

		if(nResult > 0)
			result = true;

		return result;

	}
	
	/**
	 * Returns one row per chapter with its tile count and its largest col, row and levelz, or null
	 * when tilegame is empty.
	 */
	public static Cursor getSavedStats(SQLiteDatabase db){
		
		Cursor c = null;
		String strQuery = "SELECT COUNT(id) as  total, chapter, level, time, " +
						  "MAX(col) AS MaxCol, MAX(row) AS MaxRow, MAX(levelz) AS MaxZ FROM tilegame " +
						  " GROUP BY chapter";

		c = db.rawQuery(strQuery,null);
		// A cursor that is returned is already on its first row.
		if (!c.moveToFirst()){
			c.deactivate();
			c.close();
			c = null;
		}
		
		return c;
	}
	
	/**
	 * Returns every saved tile of the given chapter and level; the caller closes the cursor.
	 */
	public static Cursor getAllSavedGame(SQLiteDatabase db, int Chapter, int nLevel){
		
		Cursor cSavedGame = db.rawQuery("SELECT id, chapter, level, col, row, levelz, imagenum, time " +
								    	"FROM tilegame WHERE chapter="+Chapter+" AND level="+nLevel,null);
		return cSavedGame;
	}
	
	public static Cursor getLevelInfo(SQLiteDatabase db, int nChapter, int nLevel){

		 Cursor c = db.rawQuery("SELECT level, stars, time FROM chapterinfo WHERE chapter="+nChapter+" AND level="+nLevel, null);
		 return c;
		 
	}
	
	/**
	 * Sets stars and time to zero on every chapterinfo row, using the static db field.
	 */
	public static void resetAllScores(){
		
		String strQuery = "UPDATE chapterinfo SET stars=0, time=0 ";
	    db.execSQL(strQuery);
	}

}
