/*
 * Turns Apple XML plists unpacked from server zips into rows of the app's SQLite tables. read
 * walks the DOM into nested HashMaps, ArrayLists and strings. dict and rows turn a missing or
 * mistyped result into an empty map or list, so a missing file gives no rows instead of an
 * exception. values keeps the listed keys whose value is a string. Most parse methods open the
 * database, write and close it. parseIssueInfoPlist instead reuses a connection given to the
 * constructor and leaves it open. The parse methods expect the tables that createDatabase makes;
 * updateDBForStore calls createDatabase itself.
 */
package org.sylenex.com.library.core;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.sylenex.com.library.CommonFunctions;
import org.sylenex.com.library.SylenexApplication;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads the Apple XML plists of the server's zips into the database. The keys of each plist are
 * the columns of the table it fills.
 */
public class ParseIssuePlists {

	// PubInfo.plist of the installation zip
	public static final String PUB_INFO = "PubInfo.plist";
	/**
	 * Read by parsePubInfo by index: 0 hideSampleBtn, 1 subscriptionUrl, 2 sampleEditionId.
	 */
	public static final String[] PUB_KEYS = { "HideSampleBtn", "SubscriptionUrl", "SampleEditionId" };

	// IssueInfo.plist of the covers zip: one dict an issue, with these IssueInfo columns
	public static final String COVERS_PLIST = "IssueInfo.plist";
	/**
	 * Only these keys are copied from a cover dict; values drops any other key.
	 */
	public static final String[] COVER_KEYS = { "IssueFolderPath", "IssueTitle", "IssueDate",
			"CoverImagePath", "NumberOfPages", "TOC", "FileNameStr", "EditionId", "PublicationId",
			"ProductID", "Price", "IssueType", "Width", "Height" };
	// ConsumerList.plist of the covers zip: the UserIssue rows, which user may read which issue
	public static final String CONSUMER_PLIST = "ConsumerList.plist";
	public static final String[] CONSUMER_KEYS = { "EditionId", "PublicationId", "ConsumerID" };

	// IssueInfo.plist of an issue's zip: a dict with these PdfIssueInfo columns, and the arrays
	// Pages (PageTitle and IssueCopy rows) and Links (LinkInfo rows)
	public static final String[] PDF_KEYS = { "PubId", "IssueFolderPath", "QmagPubId", "EditionId",
			"TOC", "NumberOfPages", "Page0", "ShowPage0InP", "ShowPage0InL", "NoOfToolbars", "PageMode", "ToolbarPos" };
	/**
	 * Keys of the issue dict whose values are arrays rather than single columns.
	 */
	public static final String PAGES = "Pages", LINKS = "Links";
	public static final String[] PAGE_KEYS = { "PageNo", "Title", "PageCopy" };
	/**
	 * Columns copied from each Links entry; the parser adds IssueFolderPath and PublicationId
	 * itself.
	 */
	public static final String[] LINK_KEYS = { "PageNo", "LinkType", "X", "Y", "Width", "Height", "Link" };

	// StorePlist.plist of the store zip: one dict an issue on sale, with these StoreForCovers
	// columns; the subscription offer is the row whose IssueFolderPath is 'Sample'
	public static final String STORE_PLIST = "StorePlist.plist";
	/**
	 * A row whose subscription value is "Y" is also copied into SubscriptionOffer by
	 * parseStorePlist.
	 */
	public static final String[] STORE_KEYS = { "IssueFolderPath", "PublicationId", "IssueTitle",
			"EditionId", "Price", "CoverImagePath", "IssueDate", "NumberOfPages", "FileNameStr", "TOC",
			"Width", "Height", "isPurchased", "productid", "subscription" };

	/**
	 * Folder of the issue that parseIssueInfoPlist writes; it is the IssueFolderPath of every row
	 * that method deletes or inserts.
	 */
	public String IssueId;
	Activity act;
	/**
	 * Folder prefix that parseCoverPlist reads the covers plist from; the file name is appended
	 * directly, so it must end with a separator.
	 */
	String path;
	/**
	 * Connection supplied by the caller; only parseIssueInfoPlist uses it, and it never closes it.
	 */
	SQLiteDatabase db;
	CommonFunctions CommonFunct;

	public ParseIssuePlists(Activity act) {
		// Defaults to the installation folder with a trailing "/" and an empty issue id.
		this(act, SylenexApplication.installationPath + "/", "");
	}

	public ParseIssuePlists(Activity act, String path, String issueId) {
		this.act = act;
		this.path = path;
		this.IssueId = issueId;
		CommonFunct = new CommonFunctions(act);
	}

	/**
	 * For callers already holding an open connection that parseIssueInfoPlist should write
	 * through.
	 */
	public ParseIssuePlists(Activity act, SQLiteDatabase db) {
		this(act);
		this.db = db;
	}

	// creates every table the app reads or writes
	public void createDatabase() {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		// IF NOT EXISTS makes repeated calls harmless and keeps existing rows; a failing statement
		// skips the ones after it, is logged, and the database is still closed.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS IssueInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT, IssueFolderPath VARCHAR(50), IssueTitle VARCHAR(200), IssueDate VARCHAR(50), CoverImagePath VARCHAR(100), NumberOfPages INTEGER, TOC INTEGER, FileNameStr VARCHAR(100), DownloadDate VARCHAR(50), Isdownloaded INTEGER, IsviewSample VARCHAR(50), EditionId INTEGER, PublicationId INTEGER, ProductID VARCHAR(50), Price VARCHAR(10), IssueType VARCHAR(10), Width INTEGER, Height INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS User (RowID INTEGER PRIMARY KEY AUTOINCREMENT, UserName VARCHAR(500),  MyWords VARCHAR(500), UserAccountType INTEGER, ConsumerID INTEGER,  UserType INTEGER,  CreatedDate DATETIME,  LastModifiedDate DATETIME,  AccessDate DATETIME )");
			db.execSQL("CREATE TABLE IF NOT EXISTS PrimaryAccount (PublicationId INTEGER,  ConsumerID INTEGER,  CreatedDate DATETIME) ");
			db.execSQL("CREATE TABLE IF NOT EXISTS UserIssue (EditionId INTEGER,  PublicationId INTEGER,  ConsumerID INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (cid INTEGER,  PublicationId INTEGER,  CreatedDate DATETIME,  Email VARCHAR(50))");
			db.execSQL("CREATE TABLE IF NOT EXISTS StoreForCovers (IssueFolderPath VARCHAR(50), PublicationId INTEGER, IssueTitle VARCHAR(200), EditionId INTEGER, Price VARCHAR(10), CoverImagePath VARCHAR(100), IssueDate VARCHAR(50), NumberOfPages INTEGER, FileNameStr VARCHAR(100), TOC INTEGER, Width INTEGER, Height INTEGER, isPurchased VARCHAR(10), productid VARCHAR(50), subscription VARCHAR(10))");
			db.execSQL("CREATE TABLE IF NOT EXISTS SubscriptionOffer (productid VARCHAR(50), Price VARCHAR(10), IssueTitle VARCHAR(200))");
			db.execSQL("CREATE TABLE IF NOT EXISTS PdfIssueInfo (PubId INTEGER, IssueFolderPath VARCHAR(50), QmagPubId INTEGER, EditionId INTEGER, TOC INTEGER, NumberOfPages INTEGER, Page0 INTEGER, ShowPage0InP INTEGER, ShowPage0InL INTEGER, NoOfToolbars INTEGER, PageMode INTEGER, ToolbarPos INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS PageTitle (IssueFolderPath VARCHAR(50), PageNo INTEGER, Title VARCHAR(200), PublicationId INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS IssueCopy (IssueFolderPath VARCHAR(50), PageNo INTEGER, PageCopy TEXT, PublicationId INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS LinkInfo (IssueFolderPath VARCHAR(50), PageNo INTEGER, LinkType INTEGER, X INTEGER, Y INTEGER, Width INTEGER, Height INTEGER, Link VARCHAR(500), PublicationId INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks (IssueFolderPath VARCHAR(50), PageNo INTEGER, PublicationId INTEGER)");
			// The primary key allows one note per page per issue folder.
			db.execSQL("CREATE TABLE IF NOT EXISTS UserNotes(PageNo INTEGER, cid INTEGER, PublicationId INTEGER,  IssueFolderPath VARCHAR(50), Note VARCHAR(5000), PRIMARY KEY(PageNo, IssueFolderPath))");
			// One error row per EditionId, because EditionId is the primary key.
			db.execSQL("CREATE TABLE IF NOT EXISTS DownloadErrorLog (EditionId INTEGER primary key, PublicationId INTEGER, ErrorLog VARCHAR(100), NoOfTries INTEGER, IsCDN VARCHAR(50))");
			db.execSQL("CREATE TABLE IF NOT EXISTS WebFavourites (cid INTEGER, PublicationId INTEGER, IssueFolderPath VARCHAR(50),Link VARCHAR(500), Title VARCHAR(500), CreatedDate DATETIME)");
			db.execSQL("CREATE TABLE IF NOT EXISTS ServerSetting (Path VARCHAR(500), Type INTEGER)");
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - createDatabase ", e);
		}
		SylenexApplication.closeDatabase(db);
	}

	// the installed PubInfo plist into SylenexApplication.pubInfoHolder
	public void parsePubInfo() {
		// A missing or unreadable file gives an empty map, so the holder keeps whatever values it
		// had.
		Map<String, Object> info = dict(read(SylenexApplication.installationPath + "/" + PUB_INFO));
		SylenexApplication.PubInfoHolder holder = SylenexApplication.pubInfoHolder;
		// Each value is cast to String; a plist true or false tag arrives as the string "true" or
		// "false" from value().
		if (info.containsKey(PUB_KEYS[0]))
			holder.hideSampleBtn = (String) info.get(PUB_KEYS[0]);
		if (info.containsKey(PUB_KEYS[1]))
			holder.subscriptionUrl = (String) info.get(PUB_KEYS[1]);
		if (info.containsKey(PUB_KEYS[2]))
			holder.sampleEditionId = (String) info.get(PUB_KEYS[2]);
	}

	// the plist at filePath as maps, lists and strings; null when it is missing or unreadable
	static Object read(String filePath) {
		try {
			File f = new File(filePath);
			if (!f.exists())
				return null;
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// the plist DTD is not fetched
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
			Element root = builder.parse(f).getDocumentElement();
			// root is the plist element; its first element child is the top value, and
			// firstElement skips the whitespace text nodes before it.
			Element top = firstElement(root.getFirstChild());
			return top == null ? null : value(top);
		} catch (Exception e) {
			Log.i("ParseIssuePlists", "can't read " + filePath + " " + e);
			return null;
		}
	}

	/**
	 * Returns n or the first sibling after it that is an element, or null when there is none, so
	 * loops can use null as their end test.
	 */
	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	/**
	 * Recursive conversion: dict becomes a HashMap, array an ArrayList, true and false their tag
	 * names, and any other tag its text. For example, an integer element holding 12 gives "12".
	 */
	private static Object value(Element e) {
		String tag = e.getTagName();
		if (tag.equals("dict")) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Dict children alternate key and value elements. Setting k = v lets the update step
			// move past the value to the next key. For example, key A, string x, key B and a true
			// tag give {A="x", B="true"}.
			for (Element k = firstElement(e.getFirstChild()); k != null; k = firstElement(k.getNextSibling())) {
				Element v = firstElement(k.getNextSibling());
				// On a duplicate key the later value replaces the earlier one.
				map.put(k.getTextContent(), value(v));
				k = v;
			}
			return map;
		}
		if (tag.equals("array")) {
			List<Object> list = new ArrayList<Object>();
			for (Element v = firstElement(e.getFirstChild()); v != null; v = firstElement(v.getNextSibling()))
				list.add(value(v));
			return list;
		}
		if (tag.equals("true") || tag.equals("false"))
			return tag;
		return e.getTextContent();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> dict(Object o) {
		// Anything that is not a map, null included, gives a new empty map.
		return o instanceof Map ? (Map<String, Object>) o : new HashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> rows(Object o) {
		// The elements are taken to be maps without checking.
		return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<Map<String, Object>>();
	}

	// the given keys of a plist dict as column values
	static ContentValues values(Map<String, Object> row, String[] keys) {
		// Keys that are absent or hold a dict or array are skipped, so the insert leaves that
		// column to its default and an update leaves it unchanged.
		ContentValues cv = new ContentValues();
		for (String k : keys)
			if (row.get(k) instanceof String)
				cv.put(k, (String) row.get(k));
		return cv;
	}

	// adds the issues of the covers plist that IssueInfo doesn't hold yet
	public void parseCoverPlist() {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		try {
			// A cover dict is inserted only when no IssueInfo row has its IssueFolderPath;
			// existing rows are left as they are here, and updateParseCoverPlistData refreshes
			// them.
			for (Map<String, Object> row : rows(read(path + COVERS_PLIST))) {
				ContentValues cv = values(row, COVER_KEYS);
				Cursor c = db.rawQuery("select _ID from IssueInfo where IssueFolderPath=?",
						new String[] { cv.getAsString("IssueFolderPath") });
				if (c.getCount() == 0) {
					// New rows start with no download date, not downloaded and not marked as the
					// sample.
					cv.put("DownloadDate", "");
					cv.put("Isdownloaded", 0);
					cv.put("IsviewSample", "false");
					db.insert("IssueInfo", null, cv);
				}
				c.close();
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - parseCoverPlist ", e);
		}
		SylenexApplication.closeDatabase(db);
	}

	// brings the issues IssueInfo holds up to the covers plist at plistPath
	public void updateParseCoverPlistData(String plistPath) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		try {
			for (Map<String, Object> row : rows(read(plistPath))) {
				ContentValues cv = values(row, COVER_KEYS);
				// Only existing rows change: a folder not yet in IssueInfo adds no row, and the
				// download and sample columns stay as they are because COVER_KEYS doesn't name
				// them.
				db.update("IssueInfo", cv, "IssueFolderPath=?", new String[] { cv.getAsString("IssueFolderPath") });
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - updateParseCoverPlistData ", e);
		}
		SylenexApplication.closeDatabase(db);
	}

	// UserIssue from the consumer list of the last covers zip
	public void parserConsumerList() {
		List<Map<String, Object>> list = rows(read(SylenexApplication.installationPath + "/" + CONSUMER_PLIST));
		// A missing or empty consumer list keeps the current UserIssue rows; otherwise the table
		// is replaced entirely.
		if (list.isEmpty())
			return;
		SQLiteDatabase db = SylenexApplication.openDatabase();
		try {
			db.delete("UserIssue", null, null);
			for (Map<String, Object> row : list)
				db.insert("UserIssue", null, values(row, CONSUMER_KEYS));
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - parserConsumerList ", e);
		}
		SylenexApplication.closeDatabase(db);
	}

	// the issue IssueId from its IssueInfo.plist into PdfIssueInfo, PageTitle, IssueCopy and LinkInfo
	public void parseIssueInfoPlist(String plistPath) {
		// Uses the constructor's connection when there is one, otherwise opens its own and closes
		// it at the end.
		SQLiteDatabase db = this.db != null ? this.db : SylenexApplication.openDatabase();
		try {
			Map<String, Object> info = dict(read(plistPath));
			String[] folder = { IssueId };
			// This issue's earlier rows are removed from all four tables first, so parsing again
			// replaces the rows instead of duplicating them.
			for (String table : new String[] { "PdfIssueInfo", "PageTitle", "IssueCopy", "LinkInfo" })
				db.delete(table, "IssueFolderPath=?", folder);
			db.insert("PdfIssueInfo", null, values(info, PDF_KEYS));
			for (Map<String, Object> page : rows(info.get(PAGES))) {
				ContentValues title = new ContentValues(), copy = new ContentValues();
				title.put("IssueFolderPath", IssueId);
				title.put("PageNo", (String) page.get("PageNo"));
				title.put("PublicationId", SylenexApplication.pub_id);
				// copy takes the folder, page number and publication id before Title is added, so
				// the title goes only to PageTitle and the page text only to IssueCopy.
				copy.putAll(title);
				title.put("Title", (String) page.get("Title"));
				copy.put("PageCopy", (String) page.get("PageCopy"));
				db.insert("PageTitle", null, title);
				db.insert("IssueCopy", null, copy);
			}
			for (Map<String, Object> link : rows(info.get(LINKS))) {
				ContentValues cv = values(link, LINK_KEYS);
				// Folder and publication id come from the parser, replacing any such keys in the
				// link dict.
				cv.put("IssueFolderPath", IssueId);
				cv.put("PublicationId", SylenexApplication.pub_id);
				db.insert("LinkInfo", null, cv);
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - parseIssueInfoPlist ", e);
		}
		if (this.db == null)
			SylenexApplication.closeDatabase(db);
	}

	// the store tables, emptied for a new store download
	public void updateDBForStore() {
		// The tables are created first, so the deletes work on a fresh install too.
		createDatabase();
		SQLiteDatabase db = SylenexApplication.openDatabase();
		db.delete("StoreForCovers", null, null);
		db.delete("SubscriptionOffer", null, null);
		SylenexApplication.closeDatabase(db);
	}

	// StoreForCovers from the store plist in folder, and the subscription offer
	public void parseStorePlist(String folder) {
		SQLiteDatabase db = SylenexApplication.openDatabase();
		try {
			// folder is given without a trailing separator.
			for (Map<String, Object> row : rows(read(folder + "/" + STORE_PLIST))) {
				ContentValues cv = values(row, STORE_KEYS);
				db.insert("StoreForCovers", null, cv);
				// A subscription row stays in StoreForCovers and also gives one SubscriptionOffer
				// row with its product id, price and title.
				if ("Y".equals(cv.getAsString("subscription"))) {
					ContentValues offer = new ContentValues();
					offer.put("productid", cv.getAsString("productid"));
					offer.put("Price", cv.getAsString("Price"));
					offer.put("IssueTitle", cv.getAsString("IssueTitle"));
					db.insert("SubscriptionOffer", null, offer);
				}
			}
		} catch (Exception e) {
			CommonFunct.CatchLog("ParseIssuePlists - parseStorePlist ", e);
		}
		SylenexApplication.closeDatabase(db);
	}
}
