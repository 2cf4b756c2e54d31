package org.melrodex.ui.viewer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.core.PageIndex;
import org.melrodex.ui.viewer.ViewerActivity;
import org.melrodex.ui.viewer.ViewerActivityController;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class PageBottomToolbarControls extends LinearLayout{
	
	Context c;	// Reference to the context
	ViewerActivity activity;
	RelativeLayout toolbar;	//Bottom toolbar containing the page controls
	public static ViewerActivity v1;	// Reference to ViewerActivity
	public static RelativeLayout mainlayout1;	// Root layout containing the bottom toolbar
	public static boolean contentFlag;
	public static TextView pageNo;		// TextView containing the current page number
	public static String folderName;
	public static String folderNameString;
	public static PdfMenuList pdfmenuList=null; // Reference to Table of contents layout
	public static String NOP;	// Total number of pages in the document
	CommonFunctions mCommonFunctions; 
	public static SharedPreferences mPreferences;  /* Used to store the current page Number in preferences*/


	public PageBottomToolbarControls(Context context,ViewerActivity act) {
		super(context);
		
		activity = act;
		setOrientation(LinearLayout.HORIZONTAL);
        setGravity (Gravity.BOTTOM) ;
		c = context;
		v1 = act;
		
		/*Create an instance of CommonFunctions  */
		mCommonFunctions = new CommonFunctions(act);
		
		
		//Create the root layout
		mainlayout1 = new RelativeLayout(context);
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
		
		mainlayout1.setLayoutParams(root_params);
		mPreferences=act.getSharedPreferences("togglePage", Context.MODE_PRIVATE); /* Get Share Preferences instance */
		setToolBar();
        
        addView(mainlayout1);
		
	}
	
	public void setToolBar()
	{
		
		getfolderNameStr();
		
		toolbar = new RelativeLayout(c);
		RelativeLayout.LayoutParams toolbar_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,		//Width of the toolbar
                RelativeLayout.LayoutParams.WRAP_CONTENT);		//Height of the toolbar
		toolbar_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 	// Set toolbar at bottom 
		toolbar.setLayoutParams(toolbar_params);
		toolbar.setBackgroundResource(R.drawable.bg_black_bottom);		// Set background of the toolbar
		
		//Button for Back
		ImageView arrow = new ImageView(c);	// Arrow Icon
		RelativeLayout.LayoutParams arrow_params = new RelativeLayout.LayoutParams(80, 30);
		arrow_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	// Align arrow to the left side of the screen
		arrow_params.setMargins(10, 10, 10, 10);
		arrow.setLayoutParams(arrow_params);
		arrow.setPadding(0, 10, 0, 0);
		arrow.setImageResource(R.drawable.left_arrow);	// Set Left arrow Icon
		arrow.setId(2016);
		
	    Log.i("CurrentPage="+ViewerActivity.currentPageIndex,"777");
		arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				togglePage();
			}
		});
		
		//Add text for pageNo
		pageNo = new TextView(c);
		RelativeLayout.LayoutParams pageNo_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
		pageNo_params.addRule(RelativeLayout.RIGHT_OF, 2016);
		pageNo_params.setMargins(10, 10, 10, 10);
		pageNo.setLayoutParams(pageNo_params);
		pageNo.setPadding(0, 5, 5, 5);
		pageNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				PageViewToolbarControls.hideAllPopups();
				ViewEffects.toggleControlsWithoutAnimation(PageNoList.pageNolayout);
			}
		});
		
		//Add pageNo TextView and Arrow Icon to toolbar
		toolbar.addView(arrow);
		toolbar.addView(pageNo);
		
		//Add Notes Button
				ImageView btnAddNotes = new ImageView(c);
				RelativeLayout.LayoutParams btnAddNotes_params = new RelativeLayout.LayoutParams(
		                RelativeLayout.LayoutParams.WRAP_CONTENT,
		                RelativeLayout.LayoutParams.WRAP_CONTENT);
				btnAddNotes_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnAddNotes.setLayoutParams(btnAddNotes_params);
				btnAddNotes.setPadding(5, 5, 5, 5);
				btnAddNotes.setImageResource(R.drawable.add_notes);	// Add Note Icon
				btnAddNotes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v)
					{
						PageViewToolbarControls.hideAllPopups();
						checkAndShowLayout();
						ViewEffects.toggleControlsWithoutAnimation(
								AddNotesLayout.addNoteslayout);
					}
				});
				
		// Add the toolbar to main bottom toolbar layout
		toolbar.addView(btnAddNotes);
		toolbar.setOnClickListener(null);
		mainlayout1.addView(toolbar);
	}
	
	/* hides the popups of the bottom toolbar*/
	public static void hideAllBottomPopups() {
		ViewEffects.hideWithoutAnimation(PageNoList.pageNolayout);
		ViewEffects.hideWithoutAnimation(AddNotesLayout.addNoteslayout);
	}
	
	
	/*****************************************************************************
	 * Method to get the folder name from the issue table in database
	 *****************************************************************************/
	public void getfolderNameStr()
	{
		SQLiteDatabase db;
        /* Code to store folder name to pass it to page layout*/
        db = SylenexApplication.openDatabase();
        String rawSearchQuery = "select IssueFolderPath, FileNameStr, NumberOfPages from IssueInfo where IssueFolderPath=?";
              
        Cursor cr = db.rawQuery(rawSearchQuery, new String[] { String.valueOf(ViewerActivity.pdfFolderName) });
        if (Build.VERSION.SDK_INT < 11)
	{
	activity.startManagingCursor(cr);
	}
        
        while (cr.moveToNext())
        {
	                folderName = cr.getString(0);
            
            folderNameString=cr.getString(1);
            NOP=cr.getString(2);
        }
        cr.close();
        SylenexApplication.closeDatabase(db);
	}
	
	/* Method to toggle to the last viewed page*/
	public void togglePage()
	{
		Log.i("prevPage"+mPreferences.getInt("prevPage", 2), "777" );
		Log.i("currPage"+mPreferences.getInt("currPage", 2), "777" );
		
		/* If the current page is the stored current page, go to the stored previous page,
		 * otherwise go to the stored current page. */
		
		if(ViewerActivity.act.getResources().getConfiguration().orientation == 
    			Configuration.ORIENTATION_LANDSCAPE && 
    			ViewerActivity.PageMode == 2)	// double page mode in Landscape mode			
		{
			if(ViewerActivityController.currentPageNo == mPreferences.getInt("currPage", 2))
			{
				int prev = mPreferences.getInt("prevPage", 2);
				ViewerActivityController.iContoller.goToPage(prev-2, 0f, 0f);
				
			}
			else
			{
				int curr = mPreferences.getInt("currPage", 2);
				Log.i("current page="+curr, "121121");
				ViewerActivityController.iContoller.goToPage(curr-2, 0f, 0f);
	    	}
		}
		else	//single page mode or portrait mode
		{
			if(ViewerActivityController.currentPageNo == mPreferences.getInt("currPage", 2))
				ViewerActivityController.iContoller.goToPage(mPreferences.getInt("prevPage", 2)-1);
			else
				ViewerActivityController.iContoller.goToPage(mPreferences.getInt("currPage", 2)-1);
		}
	}

 	
	/* Updates TextView pageNo with the current page and stores it in preferences */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void updatePageText(PageIndex newIndex1)
    {
	    Log.i("v="+ViewerActivityController.newIndex1.viewIndex, "778");
	    PageNoList.PageNoHolder sh = PageNoList.data.get(ViewerActivityController.newIndex1.viewIndex);
	    Log.i("actual page no="+sh.mPageTitle, "778");
	    pageNo.setText("Page " + sh.mPageTitle + "/" +NOP );
	    
	    /* To store the pageno in preferences*/
	    SharedPreferences.Editor editor = mPreferences.edit();
	    	int prevPage = mPreferences.getInt("prevPage", -1);
	    	int currPage = mPreferences.getInt("currPage", -1);
	    	
	    	//If preference is empty, make both prevPage and currPage value same to the current opened Page    	
	   
	    if(prevPage == -1 && currPage == -1)
	    {
	    editor.putInt("prevPage", sh.mPageNo);
	    	editor.putInt("currPage", sh.mPageNo);
	    	}
	    	else	//else, save curr page value to prev page value and save current page value to curr page value   
	    {
	    	editor.putInt("prevPage", mPreferences.getInt("currPage", 1));
	    	editor.putInt("currPage", sh.mPageNo);
	    }
	    	
	  //Commit all the changes into preference file
	    editor.apply(); 
	    
	    Log.i("prev Page="+mPreferences.getInt("prevPage", -1), "777" );
	    Log.i("curr Page="+mPreferences.getInt("currPage", -1), "777" );
    }
    
    public void checkAndShowLayout()
	{
		SQLiteDatabase db ;
		
		/* Get the cursor for the table UserNotes matching the current page from the database*/
		db = SylenexApplication.openDatabase();
	        String q = "select * from UserNotes where PageNo="+ViewerActivityController.currentPageNo+" and IssueFolderPath=?";
	    Cursor c = db.rawQuery(q, new String[] { ViewerActivity.pdfFolderName });
		if(c.getCount() >= 1)
		{
			
			AddNotesLayout.showNoteList();
		}
		else
		{
			AddNotesLayout.showAddNotes(false);
		}
		c.close();
		SylenexApplication.closeDatabase(db);
	}
}
