/*
 * Builds a year picker inside a given RelativeLayout: a header image, a white ListView of year
 * labels and a footer image, stacked by view ids. The year labels live in a static array that the
 * static adapter reads, so the constructor must run before createYearList, and each new YearList
 * replaces the labels for any adapter already built. A tap stores the chosen label in
 * SylenexGridActivity's static fields, hides the picker, updates the year text, sends an analytics
 * event and calls setupViews so the grid is rebuilt for that year.
 */
package org.sylenex.com.library.core;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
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

import com.wbtech.ums.MyAnalytics;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;

public class YearList implements AdapterView.OnItemClickListener {
	/**
	 * Static so the static yearAdapter can read it; the list rows map one-to-one, by position,
	 * onto this array.
	 */
	private static String[] data;
	public SylenexGridActivity mShelvesActivity;
	public static boolean download = true;
	public static int downloads = 0;
	public static yearAdapter adapter;
	ListView yearList;
	public static EditText ed;
	TextView listTitle;
	String prevSearchText;
	org.sylenex.com.library.CommonFunctions CommonFunctions;

	/**
	 * Replaces the shared label array, so an adapter that already exists shows the new labels the
	 * next time it is redrawn.
	 */
	public YearList(SylenexGridActivity sh, String[] y_data) {
		mShelvesActivity = sh;
		data = y_data;
		CommonFunctions = new org.sylenex.com.library.CommonFunctions(sh);
	}

	/**
	 * Any exception while building is logged, and the layout keeps whatever views were added
	 * before it.
	 */
	public void createYearList(RelativeLayout yearlayout2) {
		try {
			int layout_width = 180;
			int listHeight = 250;
			DisplayMetrics dm;
			dm = mShelvesActivity.getResources().getDisplayMetrics();
			// Sizes are raw pixel values picked by screen density: extra-high and 480 dpi get 250
			// wide and 350 high; medium, low and any other density keep 180 by 250.
			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_XHIGH: {
				layout_width = 250;
				listHeight = 350;
			}
				break;
			case DisplayMetrics.DENSITY_LOW:
				break;
			case DisplayMetrics.DENSITY_MEDIUM: {
				layout_width = 180;
				listHeight = 250;
			}
				break;
			case 480: {
				layout_width = 250;
				listHeight = 350;
			}
				break;
			default:
				break;
			}

			yearlayout2.setBackgroundColor(Color.TRANSPARENT);

			RelativeLayout.LayoutParams yearlayout2_params = new RelativeLayout.LayoutParams(
					layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// The picker is pinned to the parent's right edge only when calculateTabletDiagonal
			// returns less than 7; otherwise it takes the layout's default position.
			if (CommonFunctions.calculateTabletDiagonal() < 7)
				yearlayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			yearlayout2.setLayoutParams(yearlayout2_params);

			// TOP Image of year list
			ImageView header = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			header_params.setMargins(10, 0, 0, 0);
			header.setLayoutParams(header_params);
			header.setBackgroundResource(R.drawable.quickaction_top_frame);
			yearlayout2.addView(header);
			// Id 2 is the anchor for the list's BELOW rule; RelativeLayout resolves rules at
			// layout time, so setting the id after addView still works.
			header.setId(2);
			header.setOnClickListener(null);

			// Adding yearlist
			RelativeLayout.LayoutParams yearList_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, listHeight);
			yearList_params.setMargins(10, 0, 0, 0);
			yearList_params.addRule(RelativeLayout.BELOW, 2);

			yearList = new ListView(mShelvesActivity);
			yearList.setLayoutParams(yearList_params);
			yearList.setCacheColorHint(Color.TRANSPARENT);

			yearList.setPadding(0, 0, 6, 0);
			yearList.setBackgroundColor(Color.WHITE);
			// The adapter lives in a static field, so each call to createYearList replaces the one
			// held there.
			adapter = new yearAdapter(mShelvesActivity);
			yearList.setAdapter(adapter);
			yearlayout2.addView(yearList, yearList_params);
			// Id 3 is the anchor for the footer's BELOW rule.
			yearList.setId(3);

			// BOTTOM Image of year list
			ImageView footer = new ImageView(mShelvesActivity);
			RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			footer_params.addRule(RelativeLayout.BELOW, 3);
			footer_params.setMargins(10, 0, 0, 0);
			footer.setLayoutParams(footer_params);
			footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
			footer.setOnClickListener(null);
			yearlayout2.addView(footer, footer_params);
			// Registered last, so if an earlier step throws, the list has no click handler.
			yearList.setOnItemClickListener(this);
		} catch (Exception e) {
			CommonFunctions.CatchLog("YearList -  error in  createYearList ", e);
		}

	}

	/**
	 * The tapped position indexes data directly; the year must be stored before setupViews runs,
	 * since the rebuild happens only after the grid is cleared and the picker is hidden.
	 */
	@Override
	public void onItemClick(AdapterView<?> ad, View v, int pos, long arg3) {

		try {
			SylenexGridActivity.removeAllViews();
			SylenexGridActivity.year.setVisibility(View.GONE);
			SylenexGridActivity.yearflag = true;
			SylenexGridActivity.currentYearSelected = data[pos];

			// "All" is shown with two leading spaces; any other label is shown as is, e.g. tapping
			// "2012" sets the text to "2012".
			if (SylenexGridActivity.currentYearSelected.equals("All"))
				SylenexGridActivity.yearText.setText("  "
						+ SylenexGridActivity.currentYearSelected);
			else
				SylenexGridActivity.yearText
						.setText(SylenexGridActivity.currentYearSelected);
			
			MyAnalytics.onEvent(mShelvesActivity, 1, "ArchiveViewed", "ArchiveViewed", "BookShelf", "Archive Year selection", SylenexGridActivity.currentYearSelected);
			mShelvesActivity.setupViews();
		} catch (Exception e) {
			CommonFunctions.CatchLog("YearList -  error in  onItemClick ", e);
		}
	}

	/**
	 * Reads the outer class's static array, so data must be set and non-null before the list asks
	 * for its count, or getCount throws.
	 */
	public static class yearAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public yearAdapter(Context context) {

			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return data.length;
		}

		@Override
		public Object getItem(int position) {

			return data[position];
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0; onItemClick relies on the position alone.
			return 0;
		}

		/**
		 * Recycles convertView: a new row is inflated and its TextView cached in a ViewHolder tag
		 * only once, then reused rows just get new text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.year_adapter, null);
				holder = new ViewHolder();
				holder.textLine = (TextView) convertView
						.findViewById(R.id.textLine);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textLine.setText(data[position]);
			return convertView;
		}

		static class ViewHolder {
			TextView textLine;

		}
	}

}
