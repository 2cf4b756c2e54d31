/*
 * Builds a small popup list with two entries, "Share Page" and "Share App", and sends a tap on
 * either to the share panel. The constructor creates the static root menulayout, then
 * createMenuList adds an arrow, a top frame, a ListView backed by the static menuAdapter over the
 * static data array, and a bottom frame, attaches the root and hides it. A tap hides the list,
 * records the choice in the static flag that ShareControl's buttons read, hides the search
 * keyboard and toggles ShareControl.mainlayout. Since the root, adapter and flag are static, other
 * views reach whichever instance was built last.
 */
package org.melrodex.ui.viewer.views;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.R;
import org.sylenex.com.library.core.main;

public class ShareList extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * True after "Share Page", false after "Share App"; ShareControl's Twitter and email handlers
	 * read it to choose between the page URL and the app URL.
	 */
	public static boolean flag;
	
	RelativeLayout.LayoutParams menulayout_params;
	public static boolean download = true;
	public ViewerActivity mShelvesActivity;
	public static RelativeLayout menulayout;
	public static menuAdapter adapter;
	final String[] menu_items = new String[] { "Share Page", "Share App" };
	/**
	 * Row texts for the adapter. onItemClick matches on these exact strings, so renaming an entry
	 * here also changes which branch a tap takes.
	 */
	static private String[] data = new String[] { "Share Page", "Share App" };

	ListView menuList;
	public static int downloads = 0;
	CommonFunctions CommonFunct;
	BookmarkList bookmarklist;
	public static EditText ed;

	TextView listTitle;
	String prevSearchText;

	public ShareList(Context c, ViewerActivity sh) {
		super(c);
		mShelvesActivity = sh;
		menulayout = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams menulayout_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		menulayout.setLayoutParams(menulayout_params);
		menulayout.setPadding(0, 0, 10, 0);
		menulayout.setBackgroundColor(Color.TRANSPARENT);
		CommonFunct = new CommonFunctions(sh);
		createMenuList();
	}

	public void createMenuList() {
		int share_mrg = main.share_mrg;
		RelativeLayout menulayout2 = new RelativeLayout(mShelvesActivity);
		RelativeLayout.LayoutParams menulayout2_params = new RelativeLayout.LayoutParams(
				300, LayoutParams.WRAP_CONTENT);

		// Devices under 7 inches on the diagonal anchor the 300-pixel box to the right edge.
		// Larger ones anchor it left with a 100-pixel inset, and addView below applies these
		// params in both cases.
		if (CommonFunct.calculateTabletDiagonal() < 7) {
			menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			menulayout2.setLayoutParams(menulayout2_params);

		} else {
			menulayout2_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			menulayout2_params.leftMargin = 100;
		}
		menulayout.addView(menulayout2, menulayout2_params);

		int popup_marginRight = share_mrg;
		int popup_mrgUp = main.topMargin;

		int Density = mShelvesActivity.getResources().getDisplayMetrics().densityDpi;
		// On extra-high and extra-extra-high density screens, the arrow's left and top margins
		// become 200 and 70 instead of main.share_mrg and main.topMargin.
		if (Density == DisplayMetrics.DENSITY_XHIGH
				|| Density == DisplayMetrics.DENSITY_XXHIGH) {
			popup_marginRight = 200;
			popup_mrgUp = 70;

		}

		// arrow up image layout
		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		arrowUp_params.setMargins(popup_marginRight, popup_mrgUp, 0, 0);
		// Small devices replace those margins: the arrow aligns right with a 10-pixel right margin
		// and keeps only the top offset.
		if (CommonFunct.calculateTabletDiagonal() < 7) {
			arrowUp_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			arrowUp_params.setMargins(0, popup_mrgUp, 10, 0);

		}
		ImageView up = new ImageView(mShelvesActivity);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		menulayout2.addView(up);
		// Ids 19, 20 and 21 chain arrow, header, list and footer vertically through their BELOW
		// rules.
		up.setId(19);

		// this is the top frame
		ImageView header = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW, 19);
		header_params.setMargins(10, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		menulayout2.addView(header);
		header.setId(20);

		// for the share options list
		RelativeLayout.LayoutParams menuList_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		menuList_params.setMargins(10, 0, 0, 0);
		menuList_params.addRule(RelativeLayout.BELOW, 20);

		menuList = new ListView(mShelvesActivity);
		menuList.setLayoutParams(menuList_params);
		// A cache color hint of 0 turns off the list's scroll cache color, so the white background
		// stays while scrolling.
		menuList.setCacheColorHint(0);
		menuList.setBackgroundColor(Color.WHITE);
		adapter = new menuAdapter(mShelvesActivity);
		menuList.setAdapter(adapter);
		menulayout2.addView(menuList, menuList_params);
		menuList.setId(21);

		// this is the footer of the share list
		ImageView footer = new ImageView(mShelvesActivity);
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 21);
		footer_params.setMargins(10, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		menulayout2.addView(footer, footer_params);

		addView(menulayout);
		// The list starts hidden and appears only when something toggles menulayout.
		menulayout.setVisibility(GONE);

		menuList.setOnItemClickListener(this);
	}

	// adapter code starts here
	public static class menuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public menuAdapter(Context context) {
			// Cache the LayoutInflater

			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		/** The number of items in the list is determined by the number of entries in data. */
		@Override
		public int getCount() {
			// The row count follows the static data array, so every instance of the adapter shows
			// the same two rows.
			return data.length;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; onItemClick relies on the position, not the id.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		/** Make a view to hold each row. */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unnecessary calls to findViewById

			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is
			// no need to reinflate it. We only inflate a new View when there is
			// none to reuse.
			if (convertView == null) {
				// Each row is inflated from year_adapter and shows only its textLine view.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list is hidden before branching, so any tap closes it. Example: position 1 reads
		// "Share App", sets flag to false and opens the share panel in app mode.
		menulayout.setVisibility(GONE);
		if (data[position].equals("Share Page")) {
			flag = true;
	        
			// The keyboard is hidden before the share panel is toggled, so a search field left
			// open does not cover it.
			SearchControls.s_control.hideKeyBoard();
			ViewEffects.toggleControlsWithoutAnimation(ShareControl.mainlayout);
		} else if (data[position].equals("Share App")) {
			flag = false;
			SearchControls.s_control.hideKeyBoard();
			ViewEffects.toggleControlsWithoutAnimation(ShareControl.mainlayout);

		} else if (data[position].equals("Bookmark")) {
			SearchControls.s_control.hideKeyBoard();
			ViewEffects
					.toggleControlsWithoutAnimation(BookmarkList.searchlayout);

			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(SearchControls.s_control);

		} else if (data[position].equals("Search")) {
			ViewEffects.toggleControlsWithoutAnimation(SearchControls.s_control);

			ViewEffects.hideWithoutAnimation(ThumbControl.mainlayout);
			ViewEffects.hideWithoutAnimation(BookmarkList.searchlayout);

			if (SearchControls.s_control.getVisibility() == View.GONE)
				SearchControls.s_control.hideKeyBoard();

		} else if (data[position].equals("Content")) {
			// All toolbar popups are closed before the content page is requested.
			PageViewToolbarControls.hideAllPopups();
			PageViewToolbarControls.getContentPage();

		}

	}

}
