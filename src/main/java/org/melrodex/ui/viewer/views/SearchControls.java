package org.melrodex.ui.viewer.views;

import android.content.Context;
import android.widget.EditText;
import android.widget.RelativeLayout;

public class SearchControls extends RelativeLayout {
	public static EditText m_edit;
	public static SearchControls s_control;

	public SearchControls(Context context) {
		super(context);
	}

	public void hideKeyBoard() {
	}
}
