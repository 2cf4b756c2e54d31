/*
 * Builds a right-aligned popup menu of shelf options inside a caller-supplied RelativeLayout and
 * dispatches taps on its rows to actions of the grid activity. The constructor stores the activity
 * and a static label list, and createMenuList must then run to add the header frame, a
 * fixed-height ListView backed by menuAdapter, and the footer. onItemClick resets the grid's open
 * views before matching the tapped label by exact text. The adapter draws each label and, on the
 * "Notification" row, a switch whose state lives in the shared "notification" preferences as the
 * string "1" or "0".
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylenex.rss.rssfeed.RssReaderActivity;
import com.wbtech.ums.MyAnalytics;

import java.util.ArrayList;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class MenuList implements AdapterView.OnItemClickListener {

	ListView menuList;
	public SylenexGridActivity mShelvesActivity;
	String prevSearchText;
	TextView listTitle;
	public static int downloads = 0;
	public static boolean download = true;
	/**
	 * Static and separate from HelpList's list; each new MenuList overwrites it for every
	 * menuAdapter and click handler.
	 */
	private static ArrayList<String> data;
	/**
	 * Overwritten on each createMenuList call, so it points at the adapter of the latest popup.
	 */
	public static menuAdapter adapter;
	public static EditText ed;
	
	CommonFunctions CommonFunctions;

	/**
	 * Stores references only; the popup views are created later by createMenuList.
	 */
	public MenuList(SylenexGridActivity sh, ArrayList<String> y_data) {
		mShelvesActivity = sh;
		data = y_data;
		CommonFunctions = new CommonFunctions(sh);
	}

	/**
	 * Builds the menu popup (header, list and footer) inside the given layout.
	 * @param menulayout2
	 */
	public void createMenuList(RelativeLayout menulayout2) {
		try{
		// Width comes from SylenexGridActivity.popupWidth. Unlike HelpList, the menu is always
		// aligned to the right edge.
		RelativeLayout.LayoutParams menulayout2_params = new RelativeLayout.LayoutParams(
				 SylenexGridActivity.popupWidth,
		        -2);
		// Alignment is unconditional here, while HelpList adds it only on smaller screens.
		menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		menulayout2.setLayoutParams(menulayout2_params);
		ImageView header = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams header_params;
	
			header_params = new RelativeLayout.LayoutParams(-1, -2);
			
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		menulayout2.addView(header);
		// The list's BELOW rule uses id 20 and the footer's uses 21; these ids differ from
		// HelpList's 5 and 6, and any change must keep each rule and its id matched.
		header.setId(20);
		
		// The list height is fixed at 30 px less than the popup height, so with a popupHeight of
		// 400 the list is 370 px tall and scrolls when rows exceed that.
		RelativeLayout.LayoutParams menuList_params= new RelativeLayout.LayoutParams(-2,SylenexGridActivity.popupHeight-30);
		menuList_params.setMargins(10, 0, 0, 0);
		menuList_params.addRule(RelativeLayout.BELOW, 20);
		menuList = new ListView(mShelvesActivity);
		menuList.setLayoutParams(menuList_params);
		menuList.setCacheColorHint(Color.TRANSPARENT);
		menuList.setBackgroundColor(Color.WHITE);
		// The adapter reads the static label list, so it shows whatever list the newest
		// constructor stored.
		adapter = new menuAdapter(mShelvesActivity);
		menuList.setAdapter(adapter);
		menulayout2.addView(menuList, menuList_params);
		menuList.setId(21);
		//footer of menu list
		ImageView footer = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams footer_params;
			footer_params = new RelativeLayout.LayoutParams(-1, -2);
		footer_params.addRule(RelativeLayout.BELOW, 21);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		menulayout2.addView(footer, footer_params);
		// Any exception while building is logged with CatchLog, and views already added stay in
		// the layout.
		menuList.setOnItemClickListener(this);}catch (Exception e) {
			CommonFunctions.CatchLog("MenuList -  error in  createMenuList ", e);
		
		}
		
	
	}

	/**
	 * Called when an item of the list is clicked: removes the open views and opens the chosen option.
	 * 
	 */
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {
		try{
		// Set before the open views are removed, so that code runs with the menu flag already
		// true.
		SylenexGridActivity.menuflag = true;
		SylenexGridActivity.removeAllViews();
		SylenexGridActivity.year.setVisibility(View.GONE);
		//if click on archives option
		if(data.get(pos).equals("Archives"))
		{
			// showYearList gets 0 when the year view is visible and 1 otherwise; Delete, Download
			// and Search pass their flags the same way.
			if(SylenexGridActivity.year.getVisibility()==View.VISIBLE)
			{
				SylenexGridActivity.showYearList(0);
			}
     	    else
    	    {
   			SylenexGridActivity.showYearList(1);
    	    }  	 
		}
		//if click on sync options
		else if(data.get(pos).equals("Sync"))
		{
			Log.i("CommonFunctions.isSampleIssue()="+CommonFunctions.isSampleIssue(),"CommonFunctions.isSampleIssue()");
			// Sample issues skip syncing entirely; otherwise the installation path with a trailing
			// slash goes both to the SyncCovers constructor and to execute.
			if(!CommonFunctions.isSampleIssue()) {
				String PATH = SylenexApplication.installationPath+"/";
				SyncCovers sc = new SyncCovers(mShelvesActivity,PATH,"no");
    			sc.execute(PATH);
				
				
			}
		}
		//if click on help options
		else if(data.get(pos).equals("Help"))
		{
			MyAnalytics.onEvent(mShelvesActivity,1,"Help","HelpView","BookShelf","","");
            Intent intent = new Intent(mShelvesActivity, LibraryHelp.class);
            mShelvesActivity.startActivity(intent);
		}
		//if click on delete options
		else if(data.get(pos).equals("Delete"))
		{
			if(SylenexGridActivity.year.getVisibility()==View.VISIBLE)
			{
				SylenexGridActivity.showDeleteList(0);
			}
     	    else
    	    {
   			SylenexGridActivity.showDeleteList(1);
    	    }  
		}
		//if click on download options
		else if(data.get(pos).equals("Download"))
		{
			if(SylenexGridActivity.year.getVisibility()==View.VISIBLE)
			{
				SylenexGridActivity.showDownloadList(0);
			}
     	    else
    	    {
   			SylenexGridActivity.showDownloadList(1);
    	    }    		
		}
		// if click on Search options
		else if(data.get(pos).equals("Search"))
		{
			if(SylenexGridActivity.year.getVisibility()==View.VISIBLE)
			{
				SylenexGridActivity.showSearchList(0);
			}
     	    else
    	    {
   			   SylenexGridActivity.showSearchList(1);
    	    }    		
		}
		// if click on Account options
		else if(data.get(pos).equals("Account"))
		{
			   // Handled inside the grid activity; no new screen is started here.
			   SylenexGridActivity.callAccountList(1);
		    }
		//if click on contact help desk
		else if(data.get(pos).equals("Contact Help Desk"))
		{
			   MyAnalytics.onEvent(mShelvesActivity,1,"Help","HelpDeskContact","Bookshelf","pubid",SylenexApplication.pub_id);
		       Intent i = new Intent(mShelvesActivity, ContactHelpDeskActivity.class);			
			   // Marks the help-desk screen as opened from the menu.
			   i.putExtra("Src", "Menu");
			   mShelvesActivity.startActivity(i);
		}
		// if click on Login options
		else if(data.get(pos).equals("Login"))
		{
			Intent intent = new Intent(mShelvesActivity, org.sylenex.com.library.core.validateUser.class);
	        mShelvesActivity.startActivity(intent);
	        // The grid activity finishes after starting validation, so back navigation does not
	        // return to it.
	        mShelvesActivity.finish();
			
		   }
		//if click on News options
		   else if(data.get(pos).equals("News"))
		   {
			   MyAnalytics.onEvent(mShelvesActivity,1,"News","News","Bookshelf","","");
		       Intent i = new Intent(mShelvesActivity,RssReaderActivity.class);
		       mShelvesActivity.startActivity(i);
		   }
		  //if click on store options
		   else if(data.get(pos).equals("Store"))
		   {
			  SylenexApplication.downloadStore(1, mShelvesActivity);	
		   }
		}catch (Exception e) {
			// Errors such as a position outside the label list are logged, and the tap then has no
			// further effect.
			CommonFunctions.CatchLog("MenuList -  error in  onItemClick ", e);
		}
		
		
	}
	
	
	
	/**
	 * Same row and switch logic as HelpList's adapter, but it reads this class's own static label
	 * list.
	 */
	public static class menuAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		SharedPreferences mPreferences;
		

		public menuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Shares the "notification" preferences file with HelpList's adapter, so toggling in
			// either popup changes what both show.
			mPreferences =context.getSharedPreferences("notification",0); 
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
		     final ViewHolder holder;
		     // Only a fresh row is inflated and given a holder; a recycled row returns its stored
		     // holder.
		     if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.help_adapter, null);
				holder = new ViewHolder();
				holder.textLine = (TextView) convertView
						.findViewById(R.id.helpTextLine);
				holder.notification_btn = (ImageView) convertView
						.findViewById(R.id.onoff_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		     holder.textLine.setText(data.get(position));
		     // Only a row labelled exactly "Notification" shows the switch; the listener below is
		     // still attached to every row's hidden button.
		     if(holder.textLine.getText().equals("Notification")){
		    	 holder.notification_btn.setVisibility(View.VISIBLE);
		     }else{
		    	 holder.notification_btn.setVisibility(View.GONE);
		     }
		     // The on icon is set first, so an absent setting (default "-1") displays as on; only
		     // a stored "0" shows off.
		     holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
		     int notification_status=Integer.parseInt(mPreferences.getString("status", "-1")); 
		     if(notification_status==1){
		    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
		     }else if(notification_status==0){
		    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_off);
		     }
		     holder.notification_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The setting is re-read on each tap so it does not depend on when the row was
					// drawn. Example: a stored "1" parses to 1, so "0" is written, the icon
					// switches to off and notifications are turned off.
					int notification_status=Integer.parseInt(mPreferences.getString("status", "-1")); 
					SharedPreferences.Editor editor = mPreferences.edit();
					
					Log.i("notification_status="+notification_status,"888");
				     if(notification_status==-1){
				    	 editor.putString("status","1");  
				    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
				    	 SylenexGridActivity.toogleNotification(true);
				     }else  if(notification_status==1){
				    	 editor.putString("status","0");  
				    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_off);
				    	 SylenexGridActivity.toogleNotification(false);
				     }else  if(notification_status==0){
				    	 editor.putString("status","1");    
				    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
				    	 SylenexGridActivity.toogleNotification(true);
				     }
				     // A stored number other than -1, 0 or 1 matches no branch, so the commit then
				     // writes nothing new.
				     editor.commit();
				}
			});
		   

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row gives id 0, so only positions identify rows.
			return 0;
		}

		@Override
		public int getCount() {
			// Counts the shared static list; replacing it without notifying the adapter can leave
			// the list view out of step.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		static class ViewHolder {
			TextView textLine;
			ImageView notification_btn;
		}

		
	}

}
