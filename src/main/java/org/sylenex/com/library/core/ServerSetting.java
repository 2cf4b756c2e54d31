/*
 * Activity with two fields that edit the ServerSetting rows: Type 0 holds the local path and Type
 * 1 the remote one. Each field is prefilled from its stored row. Save replaces the table with the
 * non-blank trimmed paths and finishes the activity.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.sylenex.com.library.SylenexApplication;

/**
 * Tester mode: the local and the remote server paths (table ServerSetting, Type 0 and 1) that the
 * login screen checks editions at.
 */
public class ServerSetting extends Activity {
	EditText local, remote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Creates the tables, so field() can query ServerSetting on a first run.
		new ParseIssuePlists(this).createDatabase();
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		local = field(form, "Local server path", 0);
		remote = field(form, "Remote server path", 1);
		Button save = new Button(this);
		save.setText("Save");
		form.addView(save);
		setContentView(form);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = SylenexApplication.openDatabase();
				// The table is cleared first, so each type has at most one row and a blank field
				// leaves its type with none.
				db.delete("ServerSetting", null, null);
				for (EditText path : new EditText[] { local, remote })
					if (path.getText().toString().trim().length() > 0)
						db.execSQL("insert into ServerSetting (Path, Type) values (?, ?)",
								new Object[] { path.getText().toString().trim(), path == local ? 0 : 1 });
				SylenexApplication.closeDatabase(db);
				Toast.makeText(ServerSetting.this, "Server settings saved.", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	// an input with the path held for type
	private EditText field(LinearLayout form, String hint, int type) {
		EditText path = new EditText(this);
		path.setHint(hint);
		path.setSingleLine();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// If several rows share the type, the first one returned fills the field.
		Cursor c = db.rawQuery("select Path from ServerSetting where Type=?", new String[] { "" + type });
		if (c.moveToFirst())
			path.setText(c.getString(0));
		c.close();
		SylenexApplication.closeDatabase(db);
		form.addView(path);
		return path;
	}
}
