/*
 * Builds a popup panel with three image buttons (Facebook, Twitter, email) that share either the
 * current page's link or the app's link, depending on the static ShareList.flag set when the user
 * picks "Share Page" or "Share App" in ShareList. The constructor sizes the panel from
 * ViewerActivity.popupWidth, the screen width and the orientation, then nests relative layouts: a
 * transparent root, a centered container, a rounded gray box with a top frame, a white body
 * holding the "Share" title and a black strip of buttons, and a bottom frame. The root is kept in
 * the static mainlayout, which ShareList toggles, so each new instance replaces the one it
 * reaches. Twitter sharing first checks connectivity with isNetworkAvailable, email sharing hands
 * an HTML body to an ACTION_SEND chooser, and both log an event through MyAnalytics.
 */
package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wbtech.ums.MyAnalytics;

import org.melrodex.ui.viewer.ViewerActivity;
import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.sylenex.com.library.R;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.twitternew.Twitt;

public class ShareControl extends LinearLayout {

	/**
	 * Root of the most recently built panel; ShareList.onItemClick toggles its visibility to open
	 * or close the share popup.
	 */
	public static RelativeLayout mainlayout;
	CommonFunctions CommonFunctions;
	ViewerActivity va;
	/**
	 * Width in pixels shared by the inner containers (accountlayout2 through accountlayout5); set
	 * once by the constructor's orientation branch.
	 */
	int layout_width;
	Context c;
	RelativeLayout toolbar;

	public ShareControl(Context context, ViewerActivity act) {
		super(context);
		va = act;
		CommonFunctions = new CommonFunctions(va);
		c = context;

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		// Default arrow offset, which the narrow-screen branches override. Example: landscape,
		// popupWidth 500, screen width 800 (not above 801) gives marginLeft 400 and layout_width
		// (int)(500 * 0.6) = 300.
		int marginLeft = ViewerActivity.popupWidth - main.delListMarginDiff;

		int i = getResources().getConfiguration().orientation;

		if (i == Configuration.ORIENTATION_LANDSCAPE) {
			// Both thresholds are inclusive, and the (int) casts truncate: a popupWidth of 501 on
			// a wide landscape screen gives 501 * 0.35 = 175.35, so 175.
			if (ViewerActivity.currentScreenWidth <= 801) {

				marginLeft = ViewerActivity.popupWidth - 100;
				layout_width = (int) (ViewerActivity.popupWidth * 0.6);
			} else {
				layout_width = (int) (ViewerActivity.popupWidth * 0.35);
			}

		} else {
			// Portrait uses a lower cut-off of 600. Example: popupWidth 500 on a 720-wide portrait
			// screen keeps the default marginLeft and gives layout_width 275.
			if (ViewerActivity.currentScreenWidth <= 600) {

				marginLeft = ViewerActivity.popupWidth - 100;
				layout_width = (int) (ViewerActivity.popupWidth * 0.75);

			} else {
				layout_width = (int) (ViewerActivity.popupWidth * 0.55);

			}

		}
		// this is the root layout
		mainlayout = new RelativeLayout(act);
		RelativeLayout.LayoutParams root_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mainlayout.setLayoutParams(root_params);
		mainlayout.setBackgroundColor(Color.TRANSPARENT);

		// this is the account root
		RelativeLayout accountlayout = new RelativeLayout(va);
		RelativeLayout.LayoutParams accountlayout_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		accountlayout.setLayoutParams(accountlayout_params);
		accountlayout.setPadding(0, 0, 10, 0);
		accountlayout.setBackgroundColor(Color.TRANSPARENT);

		// this is the account list image layout
		RelativeLayout accountlayout2 = new RelativeLayout(va);
		RelativeLayout.LayoutParams accountlayout2_params = new RelativeLayout.LayoutParams(layout_width,
				LayoutParams.WRAP_CONTENT);
		// Centers the fixed-width container inside the full-size account layout, pushed down by
		// main.topMargin.
		accountlayout2_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		accountlayout2_params.topMargin = main.topMargin;
		accountlayout2.setLayoutParams(accountlayout2_params);
		accountlayout.addView(accountlayout2, accountlayout2_params);

		// up arrow image layout
		RelativeLayout.LayoutParams arrowUp_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int popup_mrgUp = main.topMargin;
		// Only the left margin is set, so marginLeft alone decides where the arrow sits
		// horizontally.
		arrowUp_params.setMargins(marginLeft, 0, 0, 0);
		ImageView up = new ImageView(va);
		up.setLayoutParams(arrowUp_params);
		up.setBackgroundResource(R.drawable.quickaction_arrow_up);
		// The numeric ids here and below (15, 16, 3013, 3014, 3010, 18, 3015, 3016) are what the
		// BELOW rules refer to. RelativeLayout resolves rules at layout time, so setting an id
		// after addView, as with the header, still takes effect.
		up.setId(15);
		up.setOnClickListener(null);

		// account list container
		RelativeLayout accountlayout3 = new RelativeLayout(va);
		RelativeLayout.LayoutParams accountlayout3_params = new RelativeLayout.LayoutParams(layout_width,
				LayoutParams.WRAP_CONTENT);
		accountlayout3_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		accountlayout3_params.addRule(RelativeLayout.BELOW, 15);
		accountlayout3.setLayoutParams(accountlayout3_params);
		accountlayout2.addView(accountlayout3, accountlayout3_params);
		accountlayout3.setBackgroundResource(R.drawable.rounded_gray_shape);

		// this is the top frame
		ImageView header = new ImageView(va);
		RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		header_params.addRule(RelativeLayout.BELOW, 15);
		header_params.setMargins(0, 0, 0, 0);
		header.setLayoutParams(header_params);
		header.setBackgroundResource(R.drawable.quickaction_top_frame);
		accountlayout3.addView(header, header_params);
		header.setId(16);
		header.setOnClickListener(null);

		// child layout
		RelativeLayout accountlayout4 = new RelativeLayout(va);
		RelativeLayout.LayoutParams accountlayout4_params = new RelativeLayout.LayoutParams(layout_width,
				LayoutParams.WRAP_CONTENT);
		accountlayout4_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		accountlayout4_params.addRule(RelativeLayout.BELOW, 16);
		accountlayout4.setLayoutParams(accountlayout4_params);
		accountlayout3.addView(accountlayout4, accountlayout4_params);
		accountlayout4.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		title_params.addRule(RelativeLayout.BELOW, 16);
		title_params.setMargins(0, 5, 0, 5);
		TextView title = new TextView(va);
		title.setLayoutParams(title_params);
		// setTextSize(float) takes scaled pixels, so the 15 or 18 from setFontSize is an sp value.
		title.setTextSize(setFontSize());
		title.setTextColor(Color.BLACK);
		title.setOnClickListener(null);
		title.setPadding(10, 0, 0, 5);
		title.setText("Share");
		title.setId(3013);
		accountlayout4.addView(title, title_params);

		accountlayout4.setId(3014);

		// accountlayout5 for buttons
		RelativeLayout accountlayout5 = new RelativeLayout(va);
		RelativeLayout.LayoutParams accountlayout5_params = new RelativeLayout.LayoutParams(layout_width,
				LayoutParams.WRAP_CONTENT);
		accountlayout5_params.addRule(RelativeLayout.BELOW, 3013);
		accountlayout5_params.setMargins(10, 0, 10, 0);
		accountlayout5.setLayoutParams(accountlayout5_params);
		accountlayout4.addView(accountlayout5, accountlayout5_params);
		// The black background fills the area around the three button images inside the white
		// body, separated from it by the 10-pixel side margins.
		accountlayout5.setBackgroundColor(Color.BLACK);
		accountlayout5.setId(3010);

		RelativeLayout.LayoutParams search_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		search_params.setMargins(5, 5, 5, 5);
		search_params.addRule(RelativeLayout.BELOW, 3014);
		ImageView btnfacebook = new ImageView(c);
		btnfacebook.setLayoutParams(search_params);
		btnfacebook.setImageResource(R.drawable.fb_49);
		accountlayout5.addView(btnfacebook, search_params);
		btnfacebook.setId(18);
		// Facebook sharing is handed entirely to the activity; the panel itself keeps no Facebook
		// state.
		btnfacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				va.loginToFacebook();
			}
		});

		RelativeLayout.LayoutParams twitter_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		twitter_params.setMargins(5, 5, 5, 5);
		twitter_params.addRule(RelativeLayout.BELOW, 18);
		ImageView btnTwitter = new ImageView(c);
		btnTwitter.setLayoutParams(twitter_params);
		btnTwitter.setImageResource(R.drawable.twitter_49);
		btnTwitter.setId(3015);
		accountlayout5.addView(btnTwitter, twitter_params);

		btnTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Twitt helper is created only when some network reports CONNECTED; otherwise
				// the user gets a toast and nothing is posted.
				if (isNetworkAvailable()) {

					Twitt tt = new Twitt(va,
							"YOUR_TWITTER_CONSUMER_KEY",
							"YOUR_TWITTER_CONSUMER_SECRET");

					// ShareList.flag holds the last menu choice: true posts the current page URL
					// from getTwitterUrl, false posts the app URL. Both texts start with a
					// newline.
					if (ShareList.flag) {

						tt.shareToTwitter("\n" + ViewerActivity.getTwitterUrl());

						// The final analytics argument is the shared URL, so the event records
						// which link was posted.
						MyAnalytics.onEvent(ViewerActivity.act, 1, "Share",
								"Share on Twiter", "Reading", "PageNo", ""
										+ ViewerActivity.getTwitterUrl());

					} else {

						tt.shareToTwitter("\n" + SylenexApplication.appUrl);

						MyAnalytics.onEvent(
								ViewerActivity.act,
								1,
								"Share",
								"Share on Twiter",
								"Reading",
								"PageNo",
								"" + SylenexApplication.appUrl);
					}
				} else {
					showToast("No Network Connection Available !!!");
				}
			}
		});
		RelativeLayout.LayoutParams mail_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mail_params.setMargins(5, 5, 5, 5);
		mail_params.addRule(RelativeLayout.BELOW, 3015);
		ImageView btnmail = new ImageView(c);
		btnmail.setLayoutParams(mail_params);
		btnmail.setImageResource(R.drawable.mail_49);
		btnmail.setPadding(0, 0, 0, 10);
		btnmail.setId(3016);
		accountlayout5.addView(btnmail, mail_params);

		btnmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The same intent is filled differently by the flag below; its MIME type and
				// chooser are set only after both branches.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, "");
				

				// Page sharing puts the app name in the subject and the current page URL in the
				// body.
				if (ShareList.flag) {
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"A page from "+SylenexApplication.appName+" - SyleNex");
					
					

					String prefix = "<p><b>I thought you would enjoy this page from "+SylenexApplication.appName+"</b></p>";
					String link = "<a>" +
					ViewerActivity.getTwitterUrl() + "</a>";

					String postfix = "<small><p></p></small>";

					// Html.fromHtml turns the markup into styled text, so the recipient sees a
					// bold opening line, an instruction paragraph, the link and an empty small
					// paragraph rather than raw tags.
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
							Html.fromHtml(
									prefix+"<p>Click below link to see the Page.</p>" + link  + postfix));

					MyAnalytics.onEvent(ViewerActivity.act, 1, "Share",
							"Share Email", "Reading", "PageNo", ""
									+ ViewerActivity.getTwitterUrl());

				} else {

					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_SUBJECT,
									" Try this App - "+SylenexApplication.appName+" From SyleNex");

					String store_name = "Google Play";
					// developer id 3 is the Amazon store build
					if(SylenexApplication.devid == 3 )
						store_name = "Amazon";
					
					// The app body mirrors the page body, but its instruction line names the store
					// chosen just above and its link is SylenexApplication.appUrl.
					String prefix = "<p><b>Do try this app - "+SylenexApplication.appName+"</b></p>";
					String posfix1 = "<p>Click below link to see on "+store_name+".</p>";
					String link = "<a>" + SylenexApplication.appUrl
							+ "</a>";
					String postfix = "<small><p></p></small>";
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									Html.fromHtml(
										prefix+posfix1+ link +postfix));

					MyAnalytics.onEvent(ViewerActivity.act, 1, "Share",
							"Share Email", "Reading", "PageNo", ""
									+ SylenexApplication.appUrl);
				}

				// The message/rfc822 type limits the chooser to apps that handle email messages.
				emailIntent.setType("message/rfc822");

				// The chooser is launched from the static ViewerActivity.act, not from va, so a
				// current activity must be set there when the button is tapped.
				ViewerActivity.act.startActivity(Intent.createChooser(
						emailIntent, "Choose an Email client :"));
			}
		});

		ImageView left_line = new ImageView(va);
		RelativeLayout.LayoutParams left_params = new RelativeLayout.LayoutParams(6,
				SylenexGridActivity.popupHeight);
		left_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		left_params.addRule(RelativeLayout.BELOW, 3014);
		left_params.setMargins(0, 0, 0, 0);
		left_line.setLayoutParams(left_params);
		left_line.setBackgroundColor(Color.WHITE);
		// this is the right line
		ImageView right_line = new ImageView(va);
		RelativeLayout.LayoutParams right_params = new RelativeLayout.LayoutParams(6,
				SylenexGridActivity.popupHeight);
		right_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		right_params.addRule(RelativeLayout.BELOW, 3014);
		right_params.setMargins(0, 0, 0, 0);
		right_line.setLayoutParams(right_params);
		right_line.setBackgroundColor(Color.WHITE);
		// this is the footer
		ImageView footer = new ImageView(va);
		// Added last, below the white body (id 3014), so it closes the rounded box.
		RelativeLayout.LayoutParams footer_params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		footer_params.addRule(RelativeLayout.BELOW, 3014);
		footer_params.setMargins(0, 0, 0, 0);
		footer.setLayoutParams(footer_params);
		footer.setBackgroundResource(R.drawable.quickaction_bottom_frame);
		footer.setOnClickListener(null);
		accountlayout3.addView(footer, footer_params);

		// Only accountlayout is attached to the root here; addView below then places the root
		// inside this LinearLayout.
		mainlayout.addView(accountlayout, accountlayout_params);
		accountlayout.setVisibility(View.VISIBLE);

		// adding the share layout to current control
		addView(mainlayout);

	}

	/**
	 * Scans every network the ConnectivityManager reports and returns true at the first one in the
	 * CONNECTED state. It returns false when the manager or the array is null, or when no entry is
	 * connected.
	 */
	public boolean isNetworkAvailable() {
		boolean lnetworkfound = false;

		ConnectivityManager cm = (ConnectivityManager) va
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// connected if any of the known networks is in the CONNECTED state
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}

			}
		}

		return lnetworkfound;
	}

	private void showToast(String txt) {
		Toast.makeText(va, txt, Toast.LENGTH_LONG).show();
	}

	/**
	 * Picks a title size from screen density. Low, medium and density value 213 give 18; high and
	 * every other density fall to 15. Example: a 240 dpi screen matches DENSITY_HIGH and returns
	 * 15.
	 */
	public int setFontSize() {
		int size = 15;
		DisplayMetrics dm = va.getResources().getDisplayMetrics();
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			size = 18;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			size = 18;
			break;
		case 213:
			size = 18;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			size = 15;
			break;
		default:
			size = 15;
			break;
		}

		return size;
	}
}
