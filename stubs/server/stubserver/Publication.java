/*
 * The data of the content server stand-in: the publication, its users and its issues, loaded
 * from stubs/server/data/publication.json; requests change it for the run.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Publication {

	public static class User {
		public String un, pw, cid, ut;
		// the editions the user may read, each with the delivery that granted it
		public final Map<String, Integer> editions = new LinkedHashMap<String, Integer>();
	}

	public static class Issue {
		public String edition, folder, title, date, product, price;
		public boolean released;
		public int stamp; // the delivery in which it came out
		public JSONArray pages, links;
		public JSONObject files; // the issue's HTML, by its path in the zip
	}

	JSONObject info, pages, subscription;
	// the orders delivered, and to whom
	public final Map<String, User> orders = new java.util.HashMap<String, User>();
	JSONArray news, media;
	// the devices registered for notifications, and the analytics calls received
	public final java.util.Set<String> devices = new java.util.LinkedHashSet<String>();
	public final List<JSONObject> analytics = new ArrayList<JSONObject>();
	// the messages sent to the help desk
	public final List<JSONObject> helpDesk = new ArrayList<JSONObject>();
	public final List<User> users = new ArrayList<User>();
	public final List<Issue> issues = new ArrayList<Issue>();
	int stamp = 1; // the latest delivery
	// the primary account of each account's group, by consumer id
	public final Map<String, String> primaryOf = new java.util.HashMap<String, String>();

	static Publication load() throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(
				new File("stubs/server/data/publication.json").toPath()), "UTF-8"));
		Publication p = new Publication();
		p.info = json.getJSONObject("publication");
		p.pages = json.getJSONObject("pages");
		p.subscription = json.getJSONObject("subscription");
		p.news = json.getJSONArray("news");
		p.media = json.getJSONArray("media");
		JSONArray users = json.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject o = users.getJSONObject(i);
			User u = new User();
			u.un = o.getString("un");
			u.pw = o.getString("pw");
			u.cid = o.getString("cid");
			u.ut = o.getString("ut");
			JSONArray eds = o.getJSONArray("editions");
			for (int j = 0; j < eds.length(); j++)
				u.editions.put(eds.getString(j), 1);
			p.users.add(u);
		}
		JSONArray issues = json.getJSONArray("issues");
		for (int i = 0; i < issues.length(); i++) {
			JSONObject o = issues.getJSONObject(i);
			Issue is = new Issue();
			is.edition = o.getString("edition");
			is.folder = o.getString("folder");
			is.title = o.getString("title");
			is.date = o.getString("date");
			is.product = o.getString("product");
			is.price = o.getString("price");
			is.released = o.getBoolean("released");
			is.stamp = 1;
			is.pages = o.getJSONArray("pages");
			is.links = o.getJSONArray("links");
			is.files = o.optJSONObject("files");
			p.issues.add(is);
		}
		return p;
	}

	public String id() {
		return info.optString("id");
	}

	public String info(String key) {
		return info.optString(key);
	}

	public synchronized User user(String un) {
		for (User u : users)
			if (u.un.equalsIgnoreCase(un == null ? "" : un.trim()))
				return u;
		return null;
	}

	public synchronized Issue issue(String edition) {
		for (Issue is : issues)
			if (is.edition.equals(edition))
				return is;
		return null;
	}

	// the latest delivery that brought the users an issue they may read
	public synchronized int latest(List<User> readers) {
		int latest = 0;
		for (User u : readers)
			for (Map.Entry<String, Integer> e : u.editions.entrySet()) {
				Issue is = issue(e.getKey());
				if (is != null && is.released)
					latest = Math.max(latest, Math.max(e.getValue(), is.stamp));
			}
		return latest;
	}

	// lets a user read an edition from a new delivery on
	public synchronized void grant(User u, String edition) {
		u.editions.put(edition, ++stamp);
	}

	// a new user who may read nothing yet
	public synchronized User create(String un, String pw) {
		User u = new User();
		u.un = un;
		u.pw = pw;
		u.ut = "0";
		int cid = 0;
		for (User other : users)
			cid = Math.max(cid, Integer.parseInt(other.cid));
		u.cid = "" + (cid + 1);
		users.add(u);
		return u;
	}

	// brings out an issue held back, in a new delivery
	public synchronized void release(String edition) {
		Issue is = issue(edition);
		is.released = true;
		is.stamp = ++stamp;
	}
}
