/*
 * Builds a popup of help options inside a caller-supplied RelativeLayout and routes taps on its
 * rows to screens or actions of the grid activity. The constructor stores the activity and the
 * label list, and createHelpList must then run to build the header frame, a ListView backed by
 * helpAdapter, and the footer frame. Taps arrive in onItemClick, which matches the tapped label by
 * exact text. The label list, the adapter and the "notification" preferences are static or shared,
 * so every instance and adapter reads the same state.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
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
import org.sylenex.com.library.activity.LogTrace;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class HelpList implements AdapterView.OnItemClickListener {

	ListView helpList;
	public SylenexGridActivity mShelvesActivity;
	String prevSearchText;
	TextView listTitle;
	public static int downloads = 0;
	public static boolean download = true;
	/**
	 * Static, so constructing another HelpList replaces the labels that every helpAdapter and
	 * onItemClick read; rows and click handling stay in step only because both index this one
	 * list.
	 */
	private static ArrayList<String> data;
	/**
	 * Replaced by a new adapter on each createHelpList call, so it always refers to the most
	 * recently built popup.
	 */
	public static helpAdapter adapter;
	public static EditText ed;
	
	CommonFunctions CommonFunctions;

	/**
	 * Only stores references; no views exist until createHelpList is called with a parent layout.
	 */
	public HelpList(SylenexGridActivity sh, ArrayList<String> y_data) {
		mShelvesActivity = sh;
		data = y_data;
		CommonFunctions = new CommonFunctions(sh);
	}

	/**
	 * Builds the help popup (header, list and footer) inside the given layout.
	 * @param helplayout2
	 */
	public void createHelpList(RelativeLayout helplayout2) {
		try{
		// The width comes in pixels from the screen density, 320 or 450; the height is wrap
		// content (-2).
		int layout_width=setWidth();			
		RelativeLayout.LayoutParams helplayout2_params;
		helplayout2_params = new RelativeLayout.LayoutParams(
				layout_width,
		        -2);
		// Below 7 the popup is pinned to the parent's right edge; otherwise no horizontal rule is
		// added and it sits at the parent's left.
		if(CommonFunctions.calculateTabletDiagonal()<7)
			helplayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT );
		helplayout2.setLayoutParams(helplayout2_params);
		ImageView header = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams header_params;
	
			// -1 is match parent, so the top frame spans the popup's width; the list and footer
			// use the same 10 px left margin so all three line up.
			header_params = new RelativeLayout.LayoutParams(-1, -2);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		helplayout2.addView(header);
		// The list's BELOW rule refers to id 5 and the footer's to id 6; changing an id here
		// requires changing the matching rule.
		header.setId(5);
		// Passing null still marks the frame clickable, so taps on it are consumed instead of
		// reaching views underneath.
		header.setOnClickListener(null);

		if(SylenexApplication.deviceType==0){
			
		}
		
		RelativeLayout.LayoutParams helpList_params;
		helpList_params = new RelativeLayout.LayoutParams(-2,-2 );
		helpList_params.setMargins(10, 0, 0, 0);
		helpList_params.addRule(RelativeLayout.BELOW, 5);
		helpList = new ListView(mShelvesActivity);
		helpList.setLayoutParams(helpList_params);
		helpList.setCacheColorHint(Color.TRANSPARENT);
		helpList.setBackgroundColor(Color.WHITE);
		// The adapter reads the static label list, so the rows show whatever list the latest
		// constructor stored.
		adapter = new helpAdapter(mShelvesActivity);
		helpList.setAdapter(adapter);
		helplayout2.addView(helpList, helpList_params);
		helpList.setId(6);
		ImageView footer = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams footer_params;
			footer_params = new RelativeLayout.LayoutParams(-1, -2);
		footer_params.addRule(RelativeLayout.BELOW, 6);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		helplayout2.addView(footer, footer_params);
		// The listener is attached last; any exception while building is logged through CatchLog,
		// leaving a possibly partial popup in the layout.
		helpList.setOnItemClickListener(this);}catch (Exception e) {
			CommonFunctions.CatchLog("HelpList -  error in  createHelpList ", e);
		
		}
		

	}

	/**
	 * Called when an item of the list is clicked: removes the open views and opens the chosen option.
	 * 
	 */
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {
		try{
		   // Open views are closed and the year list is hidden before any option
		   // runs, even a label that matches nothing.
		   SylenexGridActivity.removeAllViews();
		   SylenexGridActivity.year.setVisibility(View.GONE);
		   SylenexGridActivity.helpflag=true;
		   //if click on help button
		   if (data.get(pos).equals("Help")) 
		   {
		      // Clears the popup flag before the help screen starts, while helpflag stays true.
		      SylenexGridActivity.helpPopupflag=false;
		      SylenexGridActivity.helpflag = true;
		      MyAnalytics.onEvent(mShelvesActivity,1,"Help","HelpView","BookShelf","","");
	          Intent intent = new Intent(mShelvesActivity, LibraryHelp.class);
	          mShelvesActivity.startActivity(intent);
		   }
		   //if click on login button
		   else if(data.get(pos).equals("Login"))
		   {
               Intent intent = new Intent(mShelvesActivity, 	org.sylenex.com.library.core.validateUser.class);
               mShelvesActivity.startActivity(intent);
               // The grid activity is finished after launching validation, so going back does not
               // return to this shelf.
               mShelvesActivity.finish();
		   }
		   //if click on setting button
		   else if(data.get(pos).equals("Settings"))
		   {
               Intent intent = new Intent(mShelvesActivity, LogTrace.class);
               mShelvesActivity.startActivity(intent);
		   }
		   //if click on contact help desk button
		   else if(data.get(pos).equals("Contact Help Desk"))
		   {
			   MyAnalytics.onEvent(mShelvesActivity, 1, "Help", "HelpDeskContact", "Bookshelf", "pubid", SylenexApplication.pub_id);
	           Intent i = new Intent(mShelvesActivity, ContactHelpDeskActivity.class);
			   // Tells the help-desk screen that it was opened from the menu.
			   i.putExtra("Src", "Menu");
		       mShelvesActivity.startActivity(i);
		   }
		   //if click on account button
		   else if(data.get(pos).equals("Account"))
		   {
			   // Stays inside the grid activity instead of starting a new screen.
			   SylenexGridActivity.callAccountList(1);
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
			// Any failure, such as an index outside the label list, is logged and the tap is
			// otherwise ignored.
			CommonFunctions.CatchLog("HelpList -  error in  onItemClick ", e);
		}
	}
	
	
	
	/**
	 * Static nested class, so it reads the outer static label list rather than any per-instance
	 * data.
	 */
	public static class helpAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;
		SharedPreferences mPreferences;  

		public helpAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Mode 0 is private mode; the key "status" holds the notification setting as a string
			// "1", "0", or is absent.
			mPreferences =context.getSharedPreferences("notification",0); 
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			final ViewHolder holder;
		     // Recycled rows reuse their holder, so each field set below must be set on every pass
		     // to clear values from the row's earlier position.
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
		     // Only the row whose label is exactly "Notification" shows the switch; all other rows
		     // hide it, though they still receive its listener.
		     if(holder.textLine.getText().equals("Notification")){
		    	 holder.notification_btn.setVisibility(View.VISIBLE);
		     }else{
		    	 holder.notification_btn.setVisibility(View.GONE);
		     }
		     // The on icon is the default, so an absent setting (parsed as -1) shows as on; only a
		     // stored "0" switches it to the off icon.
		     holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
		     int notification_status=Integer.parseInt(mPreferences.getString("status", "-1")); 
		     if(notification_status==1){
		    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_on);
		     }else if(notification_status==0){
		    	 holder.notification_btn.setBackgroundResource(R.drawable.notification_off);
		     }
		     //on, off button at notification list
		     holder.notification_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The setting is read again at tap time, not taken from getView, so it
					// reflects changes made since the row was drawn. Example: absent gives -1, so
					// "1" is stored, the icon shows on and notifications are turned on; the next
					// tap reads 1 and stores "0".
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
				     // Any other stored number matches no branch, and the commit then writes no
				     // change.
				     editor.commit();
				}
			});
		   

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; callers use the position instead.
			return 0;
		}

		@Override
		public int getCount() {
			// The row count follows the shared static list, so replacing it without notifying the
			// adapter can leave the ListView out of step.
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

	// popup width by screen density
	private int setWidth() {
        int screensize=0;
        DisplayMetrics displayMetrics =mShelvesActivity.getResources().getDisplayMetrics();
        // Extra-high and extra-extra-high densities get 450 px; high, medium, low, TV and unknown
        // densities all get 320 px. Example: an xhdpi screen gives a 450 px popup.
        switch(displayMetrics.densityDpi) 
        { 
             case DisplayMetrics.DENSITY_HIGH: 
            	 screensize=320; 
                     break; 
             case DisplayMetrics.DENSITY_LOW: 
            	 screensize=320; 
                     break; 
             case DisplayMetrics.DENSITY_MEDIUM: 
            	 screensize=320; 
                     break; 
             case DisplayMetrics.DENSITY_TV: 
           	 screensize=320; 
                    break;
             case DisplayMetrics.DENSITY_XHIGH: 
          	 screensize=450; 
                   break;
             case DisplayMetrics.DENSITY_XXHIGH: 
         	 screensize=450; 
                   break;
        
             default: 
            	 screensize=320;
        } 
        return screensize;
	}

	

}
