/*
 * Supplies page thumbnails to an adapter view: each item is a new TextView with the page title and
 * the page's thumbnail image above it. The constructor picks the thumbnail folder from the old or
 * new installation path through CommonFunctions.getCorrectPath. getView builds each file name from
 * the holder's name prefix and a zero-padded page number, falls back to a blank drawable and
 * scales the image to a fixed size. It then sets right padding by the item's position parity and
 * the viewer's page mode. convertView is never reused, so every call creates a fresh view.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Vector;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    String imgpath ;
    int d_width;
	int d_height;
	int fontSize;
    
    /**
     * Positions index this vector directly, and getCount returns its size.
     */
    private Vector<ThumbControl.ThumbHolder> data;

    public ImageAdapter(Context c,String path,Vector<ThumbControl.ThumbHolder> v) 
    {
    	mContext = c;
    	
         String old_path = SylenexApplication.old_installationPath + "/Pages/"+path+"/thumb/";  // Path for old installation of client
	  	   String new_path = SylenexApplication.installationPath + "/" + SylenexApplication.pub_id +"/Pages/"+path+"/thumb/"; // Path for the new installation of client
	  	   // Both candidate paths end in /thumb/, so file names are appended to the result
	  	   // directly.
	  	   String path_readingthumb =  CommonFunctions.getCorrectPath(old_path,new_path,"testpath");    // Path of the folder containing page thumbs.
	  	   imgpath = path_readingthumb;
    	
    	data = v;
    	setLayoutValues();
    }
    
    /*** Returns the number of images **/
    public int getCount() 
    {
        return  data.size();
    }
    
    public Object getItem(int position) {
        // Returns the position itself, not the holder.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    
   
    // create a new TextView showing the page thumb for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ThumbControl.ThumbHolder rd=data.get(position);
    	int pageNo=rd.mPageNo;
    	String pageNoString;
   		// Pads to four digits: 7 becomes "0007", 42 becomes "0042" and 123 becomes "0123". Values
   		// above 999 only get one leading zero, so 1234 becomes "01234".
   		if(pageNo<=9)
		{
			pageNoString="000"+pageNo;
		}
		else if(pageNo>9 && pageNo<=99)
		{
			pageNoString="00"+pageNo;
		}
		else
		{
			pageNoString="0"+pageNo;
		}
		TextView tv =new TextView(mContext);
		// The path is folder + mFileNameStr + padded number + ".jpg". createFromPath returns null
		// when the file is missing or can't be decoded, which triggers the blank fallback.
		BitmapDrawable dr = (BitmapDrawable)BitmapDrawable.createFromPath(imgpath +rd.mFileNameStr+pageNoString+".jpg");
		if (dr == null) // no thumbnail file: the blank one
			dr = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.thumb_blank);
		Bitmap bitmap = ((BitmapDrawable)dr).getBitmap();
		Log.i("getWidth=="+bitmap.getWidth(),"Height=="+bitmap.getHeight());
		// Fixed pixel size, not scaled by density; in PageMode 1 the width doubles to 224, giving
		// 224×150.
		d_width=112;
		d_height=150;
        if (ViewerActivity.PageMode == 1)
        d_width = d_width * 2;
		Drawable d = new BitmapDrawable(mContext.getResources(),Bitmap.createScaledBitmap(bitmap, d_width, d_height, true));
		
		//Set Layout Values
    	tv.setTextColor(Color.WHITE);
    	tv.setText(rd.mPageTitle);
    	tv.setGravity(Gravity.CENTER);
    	tv.setTextSize(fontSize);
    	// Placing the drawable in the top slot puts the image above the title text.
    	tv.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
    	// With pageZero 1, even positions get no padding and odd ones get 9 px on the right;
    	// pageZero 0 reverses this. For example, pageZero 1 with position 3 gives right padding 9.
    	// PageMode 1 then overrides both cases with 9 px for every item.
    	if(ViewerActivity.pageZero==1)
		{
			if((position % 2) == 0)
				{
					tv.setPadding(0, 0, 0, 0);
				}
			else
					tv.setPadding(0, 0, 9, 0);
		}
    	if(ViewerActivity.pageZero==0)
		{
			if((position % 2) != 0)
				{
					tv.setPadding(0, 0, 0, 0);
				}
			else
					tv.setPadding(0, 0, 9, 0);
		}
        if (ViewerActivity.PageMode == 1)
        {
          tv.setPadding(0, 0, 9, 0);
         }
		return tv;
    }
/*****************************************************************************
 * Set layout dimentions according to screen densities
 *****************************************************************************/
    public void setLayoutValues()
    {
    	// Every density branch, including the default, sets 18, so fontSize is always 18;
    	// setTextSize treats it as scaled pixels.
    	int densityDpi=mContext.getResources().getDisplayMetrics().densityDpi;
    	switch (densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			fontSize=18;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			fontSize=18;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			fontSize=18;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			fontSize=18;
			break;
		default:
			fontSize=18;
			break;
		}
    }
}
