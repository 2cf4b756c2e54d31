package org.sylenex.com.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sylenex.com.library.activity.LibraryHelp;
import org.sylenex.com.library.activity.SylenexGridActivity;
import org.sylenex.com.library.core.main;
import org.sylenex.com.library.store.DownloadStoreData;
import org.sylenex.com.library.core.validateUser;

import stubserver.ContentServer;

/**
 * Android's part of running the app under Robolectric: starts each activity the app asks for,
 * lets background work go on and idles the main looper.
 */
public class AppHost {

	public final List<Activity> screens = new ArrayList<Activity>();

	// the server with its data as the files hold it, and the app's launcher started
	public static AppHost launchApp() throws Exception {
		ContentServer.start();
		ContentServer.reset();
		// a new process would start with these as the app declares them
		DownloadStoreData.viewType = null;
		SylenexApplication.isVisitedStore = false;
		SylenexApplication.isAccountAdded = false;
		SylenexApplication.isFreeLogin = "false";
		org.sylenex.com.library.account.AccountList.u_name = null;
		AppHost host = new AppHost();
		host.launch(main.class, new Intent(Intent.ACTION_MAIN));
		return host;
	}

	// from the login screen, as a user types and taps Login
	public validateUser login(String user, String password) {
		validateUser login = await(validateUser.class, 20);
		((EditText) login.findViewById(R.id.edit1)).setText(user);
		((EditText) login.findViewById(R.id.edit2)).setText(password);
		login.findViewById(R.id.btn2).performClick();
		return login;
	}

	public Activity launch(Class<? extends Activity> cls, Intent intent) {
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(a);
		return a;
	}

	// the newest screen that is not finishing
	public Activity current() {
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).isFinishing())
				return screens.get(i);
		return null;
	}

	// one round: idles the main looper and starts what the app asked for; true if it started one
	@SuppressWarnings("unchecked")
	public boolean step() {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null)
				Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
						.create().startCommand(0, 1);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null || next.getComponent() == null)
				return service != null;
			launch((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	// runs the app until done holds, for at most the given seconds
	public boolean runUntil(BooleanSupplier done, int seconds) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (step())
				continue;
			if (done.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	public <T extends Activity> T await(Class<T> cls, int seconds) {
		runUntil(() -> cls.isInstance(current()), seconds);
		return cls.cast(current());
	}

	// the message of the latest alert once it shows, or null
	public String awaitAlert(int seconds) {
		runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), seconds);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	// logs in and reaches the shelf, past the help shown after the first download
	public SylenexGridActivity toShelf(String user, String password) {
		login(user, password);
		await(LibraryHelp.class, 30).finish();
		return await(SylenexGridActivity.class, 10);
	}

	// taps the row of the first list under root whose item is label
	public static boolean choose(View root, String label) {
		if (root instanceof ListView) {
			ListView list = (ListView) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (label.equals(String.valueOf(list.getAdapter().getItem(i))))
					return list.performItemClick(list.getAdapter().getView(i, null, list), i, 0) || true;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (choose(((ViewGroup) root).getChildAt(i), label))
					return true;
		return false;
	}

	// taps the button of the screen labelled button
	public static void menuButton(Activity screen, String button) {
		for (View v : screen.getWindow().getDecorView().getTouchables())
			if (v instanceof TextView && button.equalsIgnoreCase(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		throw new AssertionError("no button " + button);
	}

	// a toolbar button of the shelf, then a row of the list it opens
	public static void menu(SylenexGridActivity shelf, String button, String label) {
		menuButton(shelf, button);
		if (!choose(SylenexGridActivity.year, label))
			throw new AssertionError("no " + label + " in " + button);
	}

	// the first number the query gives
	public static int count(String sql, String... args) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		Cursor c = db.rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	// logs in as reader and downloads an issue from the shelf
	public SylenexGridActivity downloadIssue(String title, String folder) {
		SylenexGridActivity shelf = toShelf("reader@airforce.example", "secret1");
		tapCover(shelf, title);
		runUntil(() -> count("select count(*) from IssueInfo where Isdownloaded=1 and IssueFolderPath=?", folder) == 1, 30);
		return shelf;
	}

	// taps the cover of the issue titled title on the shelf
	public static void tapCover(SylenexGridActivity shelf, String title) {
		GridView grid = (GridView) shelf.findViewById(R.id.ImageGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			if (title.equals(((TextView) cell.findViewById(R.id.Coverlabel)).getText().toString())) {
				cell.findViewById(R.id.coverIcon).performClick();
				return;
			}
		}
		throw new AssertionError("no cover " + title);
	}

	// the first view of the class under root
	public static View find(View root, Class<?> cls) {
		if (cls.isInstance(root))
			return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = find(((ViewGroup) root).getChildAt(i), cls);
			if (v != null)
				return v;
		}
		return null;
	}

	public static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), out);
	}

	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), out);
		return out;
	}
}
