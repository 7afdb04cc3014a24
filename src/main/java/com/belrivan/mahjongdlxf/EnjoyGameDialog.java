/*
 * Shows a yes/no prompt asking the player to rate the game. Yes opens, through an ACTION_VIEW
 * intent, the rating page of the store selected by Store.CurrentStore; No simply closes the
 * dialog.
 */
package com.belrivan.mahjongdlxf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.cocos2d.nodes.CCDirector;

public class EnjoyGameDialog {
	
	public static void ShowDialog() {
		
		// Android dialogs must be created on the UI thread, so the whole build is posted there
		// with runOnUiThread, whichever thread calls ShowDialog.
		CCDirector.sharedDirector().getActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
        		
            	AlertDialog.Builder myDialog = new AlertDialog.Builder(CCDirector.theApp);
        		myDialog.setTitle("Enjoying Mahjong Deluxe HD Free? Please rate it.");
        		myDialog.setPositiveButton("Yes", 
        					new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialoginterface, int i) {
        						   String url = "";
            				
        						   Intent intent = new Intent();  
        						   intent.setAction(Intent.ACTION_VIEW);  
        							
        						   // Store rating page for the current store
        						   switch(Store.CurrentStore){
        						   	case Store.GOOGLE:
        						   		url = "market://details?id=com.belrivan.mahjongdlxf";
        						   		break;
        								
        						   	case Store.AMAZON:
        						   		url = "http://www.amazon.com/gp/mas/dl/android?p=com.belrivan.mahjongdlxf";
        						   		break;
               	    			
        						   	case Store.BARNESNOBLE:
        						   		url = "http://www.barnesandnoble.com/reviews/Mahjong-Deluxe-HD%2FExample-Studio/1109435238?sort=2";
        						   		break;
        						   }
        						   intent.setData(Uri.parse(url));
        						   CCDirector.sharedDirector().getActivity().startActivity(intent);
        						}
        					});
        		
        		// An empty listener still gives the dialog its No button, and pressing it only
        		// dismisses the dialog.
        		myDialog.setNegativeButton("No",
        					new DialogInterface.OnClickListener() {
        						public void onClick(DialogInterface dialoginterface, int i) {
        						
        						}
        					});
        		
        		myDialog.show();
        		
        		
            }
        });
		
		
	}
	
}
