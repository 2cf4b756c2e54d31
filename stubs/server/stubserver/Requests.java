/*
 * The requests the content server stand-in answers, by RequestForResourceType and cmd.
 */
package stubserver;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sylenex.com.library.core.ParseIssuePlists;

class Requests {

	static Reply answer(String type, JSONObject req) throws Exception {
		Publication p = ContentServer.data;
		String cmd = req.optString("cmd");
		if ("InstallationPlistZip".equals(type) && cmd.equals("NewsstandInstallation"))
			return install(p);
		if ("CheckUser".equals(type) && cmd.equals("CheckLogin"))
			return checkLogin(p, req);
		if ("CheckUser".equals(type) && cmd.equals("AddUserInGroup") && req.optString("action").equals("ValidateAndAddUserInGroup"))
			return addToGroup(p, req);
		if ("ChangeUserInGroup".equals(type))
			return changePrimary(p, req);
		if ("ChangePassword".equals(type) && cmd.equals("ChangePwd"))
			return changePassword(p, req);
		if ("CoversPlistZip".equals(type) && cmd.equals("AllCovers") && req.optString("action").equals("Sample"))
			return sample(p);
		if ("CoversPlistZip".equals(type) && (cmd.equals("AllCovers") || cmd.equals("CheckNewDelivery")))
			return covers(p, req, cmd.equals("CheckNewDelivery"));
		if ("PdfPageRangePlistZip".equals(type) && (cmd.equals("PdfPageRangePlistZip") || cmd.isEmpty()))
			return issue(p, req);
		if ("GCMRegisteringForNotifications".equals(type) && cmd.equals("GcmRegistration"))
			return device(p, req);
		if ("GoogleAppPurchaseStore".equals(type) && cmd.equals("StoreCovers"))
			return store(p, req);
		if ("CreateUser".equals(type) && cmd.equals("CreateUser"))
			return createUser(p, req);
		if ("GoogleAppReceiptVerify".equals(type) && cmd.equals("DeliverEdition"))
			return deliver(p, req);
		if ("ContactHelpDesk".equals(type) && cmd.equals("ContactHelpDesk"))
			return helpDesk(p, req);
		if ("ResetPassword".equals(type) && cmd.equals("ResetPwd"))
			return Reply.json("response", p.user(req.optString("un")) == null ? "0" : "1");
		return Reply.status(400);
	}

	// the publication's installation files
	static Reply install(Publication p) throws Exception {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String key : ParseIssuePlists.PUB_KEYS)
			info.put(key, p.info(key));
		return Reply.bytes(Payload.zip(ParseIssuePlists.PUB_INFO, Payload.plist(info)), "application/zip");
	}

	// the users of the app's list whose passwords are right
	static List<Publication.User> readers(Publication p, JSONArray unlist) {
		List<Publication.User> readers = new ArrayList<Publication.User>();
		for (int i = 0; unlist != null && i < unlist.length(); i++) {
			JSONObject o = unlist.optJSONObject(i);
			Publication.User u = o == null ? null : p.user(o.optString("nun"));
			if (u != null && u.pw.equals(o.optString("npw")) && !readers.contains(u))
				readers.add(u);
		}
		return readers;
	}

	// the covers of the issues the users may read; 204 when none came since prevUpdate
	static Reply covers(Publication p, JSONObject req, boolean newOnly) throws Exception {
		List<Publication.User> readers = readers(p, req.optJSONArray("unlist"));
		int latest = p.latest(readers);
		String prev = req.optString("prevUpdate");
		if (newOnly && !prev.isEmpty() && latest <= Integer.parseInt(prev.trim()))
			return Reply.status(204);
		List<Object> issues = new ArrayList<Object>(), consumers = new ArrayList<Object>();
		List<Object> files = new ArrayList<Object>();
		Set<String> added = new HashSet<String>();
		for (Publication.User u : readers)
			for (String edition : u.editions.keySet()) {
				Publication.Issue is = p.issue(edition);
				if (is == null || !is.released)
					continue;
				consumers.add(row(ParseIssuePlists.CONSUMER_KEYS, edition, p.id(), u.cid));
				if (added.add(edition)) {
					issues.add(coverRow(p, is));
					files.add(p.id() + "\\covers\\Thumb_" + is.folder + ".jpg");
					files.add(cover(is));
				}
			}
		files.addAll(Arrays.asList(ParseIssuePlists.COVERS_PLIST, Payload.plist(issues),
				ParseIssuePlists.CONSUMER_PLIST, Payload.plist(consumers),
				"CoverPrevUpdateForNewReleases.txt", "" + latest));
		return Reply.bytes(Payload.zip(files.toArray()), "application/zip");
	}

	static Map<String, Object> coverRow(Publication p, Publication.Issue is) {
		return row(ParseIssuePlists.COVER_KEYS, is.folder, is.title, is.date, is.folder,
				"" + is.pages.length(), "2", is.folder + "_", is.edition, p.id(), is.product, is.price,
				"regular", "768", "1024");
	}

	static byte[] cover(Publication.Issue is) throws Exception {
		return Payload.jpeg(100, 140, Color.getHSBColor(Integer.parseInt(is.edition) % 7 / 7f, 0.6f, 0.5f),
				is.title.split(" "));
	}

	// a plist dict of the given keys, in order, with the given values
	static Map<String, Object> row(String[] keys, String... values) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keys.length; i++)
			row.put(keys[i], values[i]);
		return row;
	}

	// the cover of the publication's sample issue
	static Reply sample(Publication p) throws Exception {
		Publication.Issue is = p.issue(p.info("SampleEditionId"));
		List<Object> issues = new ArrayList<Object>();
		issues.add(coverRow(p, is));
		return Reply.bytes(Payload.zip(p.id() + "\\covers\\Thumb_" + is.folder + ".jpg", cover(is),
				ParseIssuePlists.COVERS_PLIST, Payload.plist(issues)), "application/zip");
	}

	// an issue the user may read, or the sample: its PDF, IssueInfo.plist, thumbnails and pages
	static Reply issue(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		Publication.Issue is = p.issue(req.optString("issuf"));
		boolean sample = is != null && is.edition.equals(p.info("SampleEditionId"));
		if (!sample && (u == null || !u.pw.equals(req.optString("pw")) || is == null || !is.released
				|| !u.editions.containsKey(is.edition)))
			return Reply.status(403);
		// the tester mode names the publication it asks of
		if (req.has("SylenexPublicationId") && !req.getString("SylenexPublicationId").equals(p.id()))
			return Reply.status(404);
		return issueZip(p, is);
	}

	static Reply issueZip(Publication p, Publication.Issue is) throws Exception {
		List<Object> files = new ArrayList<Object>(), pages = new ArrayList<Object>(), links = new ArrayList<Object>();
		List<String> texts = new ArrayList<String>();
		Color colour = Color.getHSBColor(Integer.parseInt(is.edition) % 7 / 7f, 0.4f, 0.4f);
		for (int i = 0; i < is.pages.length(); i++) {
			JSONObject page = is.pages.getJSONObject(i);
			String no = "" + (i + 1), file = is.folder + "_" + String.format("%04d", i + 1) + ".jpg";
			pages.add(row(ParseIssuePlists.PAGE_KEYS, no, page.getString("title"), page.getString("text")));
			texts.add(page.getString("text"));
			files.addAll(Arrays.asList("thumb\\" + file, Payload.jpeg(112, 150, colour, no, page.getString("title")),
					"pages\\" + file, Payload.jpeg(384, 512, colour, is.title, "Page " + no, page.getString("title"))));
		}
		for (int i = 0; i < is.links.length(); i++) {
			JSONObject l = is.links.getJSONObject(i);
			links.add(row(ParseIssuePlists.LINK_KEYS, l.getString("page"), l.getString("type"), l.getString("x"),
					l.getString("y"), l.getString("w"), l.getString("h"), l.getString("link")));
		}
		Map<String, Object> info = row(ParseIssuePlists.PDF_KEYS, p.id(), is.folder, p.id(), is.edition, "2",
				"" + is.pages.length(), "0", "1", "0", "2", "2", "0");
		info.put(ParseIssuePlists.PAGES, pages);
		info.put(ParseIssuePlists.LINKS, links);
		for (String path : is.files == null ? new ArrayList<String>() : iterable(is.files.keys()))
			files.addAll(Arrays.asList(path.replace("/", "\\"), is.files.getString(path)));
		files.addAll(Arrays.asList(is.folder + ".pdf", Payload.pdf(texts), ParseIssuePlists.COVERS_PLIST, Payload.plist(info)));
		return Reply.bytes(Payload.zip(files.toArray()), "application/zip");
	}

	// the group of the accounts in cid_list gets the user as its primary account
	static Reply changePrimary(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		JSONArray group = req.optJSONArray("cid_list");
		if (u == null || !u.pw.equals(req.optString("pw")) || group == null || !group.toString().contains("\"" + u.cid + "\""))
			return Reply.json("response", "0");
		for (int i = 0; i < group.length(); i++)
			p.primaryOf.put(group.getString(i), u.cid);
		return Reply.json("response", "1");
	}

	// the login joins the group of primary_un, a user held
	static Reply addToGroup(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un")), primary = p.user(req.optString("primary_un"));
		if (u == null || !u.pw.equals(req.optString("pw")) || primary == null)
			return Reply.json("response", "0", "ut", "", "cid", "");
		p.primaryOf.put(u.cid, primary.cid);
		return Reply.json("response", "1", "ut", u.ut, "cid", u.cid);
	}

	static Reply changePassword(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		if (u == null || !u.pw.equals(req.optString("pw")) || req.optString("npw").isEmpty())
			return Reply.json("response", "0");
		u.pw = req.optString("npw");
		return Reply.json("response", "1");
	}

	// the issues on sale, marked when one of the users owns it, and the subscription offer
	static Reply store(Publication p, JSONObject req) throws Exception {
		List<Publication.User> readers = readers(p, req.optJSONArray("unlist"));
		List<Object> rows = new ArrayList<Object>(), files = new ArrayList<Object>();
		JSONObject sub = p.subscription;
		rows.add(row(ParseIssuePlists.STORE_KEYS, "Sample", p.id(), sub.getString("title"), "0", sub.getString("price"),
				"", "", "0", "", "0", "0", "0", "N", sub.getString("product"), "Y"));
		for (Publication.Issue is : p.issues) {
			if (!is.released)
				continue;
			boolean owned = false;
			for (Publication.User u : readers)
				owned |= u.editions.containsKey(is.edition);
			rows.add(row(ParseIssuePlists.STORE_KEYS, is.folder, p.id(), is.title, is.edition, is.price, is.folder,
					is.date, "" + is.pages.length(), is.folder + "_", "2", "768", "1024", owned ? "Y" : "N", is.product, "N"));
			files.add("Thumb_" + is.folder + ".jpg");
			files.add(cover(is));
		}
		files.add(ParseIssuePlists.STORE_PLIST);
		files.add(Payload.plist(rows));
		return Reply.bytes(Payload.zip(files.toArray()), "application/zip");
	}

	// "3" for an e-mail held already
	static Reply createUser(Publication p, JSONObject req) throws Exception {
		if (req.optString("un").isEmpty() || req.optString("pw").isEmpty())
			return Reply.json("response", "0");
		if (p.user(req.optString("un")) != null)
			return Reply.json("response", "3");
		return Reply.json("response", "1", "cid", p.create(req.optString("un"), req.optString("pw")).cid);
	}

	// checks the receipt: a product on sale, bought by this user, in an order not delivered before
	static Reply deliver(Publication p, JSONObject req) throws Exception {
		JSONObject receipt = new JSONObject(new String(Base64.getDecoder().decode(req.getString("receipt_data")), "UTF-8"));
		JSONObject purchase = new JSONObject(new String(Base64.getDecoder().decode(receipt.getString("purchaseinfo")), "UTF-8"));
		String order = purchase.optString("orderId"), product = purchase.optString("productId");
		Publication.User u = p.user(req.optString("un"));
		JSONArray code = new JSONArray();
		synchronized (p) {
			Publication.User owner = p.orders.get(order);
			if (owner != null) {
				JSONObject info = new JSONObject();
				info.put("un", owner.un).put("pw", owner.pw).put("cid", owner.cid).put("ut", owner.ut).put("pubid", p.id());
				code.put(new JSONObject().put("ResponseCode", "10"));
				return Reply.json("response", code, "userinfo", new JSONArray().put(info));
			}
			List<String> editions = new ArrayList<String>();
			for (Publication.Issue is : p.issues)
				if (is.released && (is.product.equals(product) || product.equals(p.subscription.getString("product"))))
					editions.add(is.edition);
			if (u == null || !u.pw.equals(req.optString("pw")) || !product.equals(req.optString("productid")) || editions.isEmpty())
				return Reply.json("response", code.put(new JSONObject().put("ResponseCode", "0")));
			for (String edition : editions)
				p.grant(u, edition);
			p.orders.put(order, u);
		}
		return Reply.json("response", code.put(new JSONObject().put("ResponseCode", "1")));
	}

	// keeps the devices that asked for notifications (pushAlert 1), forgets the others
	static Reply device(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		if (u == null || !u.pw.equals(req.optString("pw")) || req.optString("DeviceTokenId").isEmpty())
			return Reply.json("response", "0");
		synchronized (p) {
			if (req.optString("pushAlert").equals("1"))
				p.devices.add(req.getString("DeviceTokenId"));
			else
				p.devices.remove(req.getString("DeviceTokenId"));
		}
		return Reply.json("response", "1");
	}

	// keeps a message with a sender and a text
	static Reply helpDesk(Publication p, JSONObject req) throws Exception {
		JSONObject msg = req.optJSONObject("Msg");
		if (msg == null || msg.optString("FromEmail").isEmpty() || msg.optString("UserMsg").isEmpty())
			return Reply.json("response", "0");
		synchronized (p) {
			p.helpDesk.add(msg);
		}
		return Reply.json("response", "1");
	}

	// the news feed, the publisher's pages, its videos (HLS playlists), and for the tester mode
	// each issue's zip as /tester/<edition>__To__WithImageFullPDF.zip
	static Reply file(Publication p, String path) throws Exception {
		if (path.startsWith("/tester/") && path.endsWith("__To__WithImageFullPDF.zip")) {
			Publication.Issue is = p.issue(path.substring(8, path.length() - 26));
			return is == null || !is.released ? Reply.status(404) : issueZip(p, is);
		}
		for (int i = 0; i < p.media.length(); i++)
			if (path.equals("/media/" + p.media.getString(i) + "/prog_index.m3u8"))
				return Reply.bytes(("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nfileSequence0.ts\n#EXT-X-ENDLIST\n")
						.getBytes("UTF-8"), "application/vnd.apple.mpegurl");
		if (path.equals("/rss/news.xml")) {
			StringBuilder rss = new StringBuilder("<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel><title>"
					+ p.info("title") + "</title>\n");
			for (int i = 0; i < p.news.length(); i++) {
				JSONObject n = p.news.getJSONObject(i);
				rss.append("<item><title>" + n.getString("title") + "</title><link>http://online.publisher.example"
						+ n.getString("page") + "</link><pubDate>" + n.getString("date") + "</pubDate><description>"
						+ n.getString("description") + "</description></item>\n");
			}
			return Reply.bytes(rss.append("</channel></rss>\n").toString().getBytes("UTF-8"), "application/rss+xml");
		}
		JSONObject page = p.pages.optJSONObject(path);
		if (page == null)
			return Reply.status(404);
		String html = "<html><head><title>" + page.getString("title") + "</title></head><body><h1>"
				+ page.getString("title") + "</h1><p>" + page.getString("body") + "</p></body></html>";
		return Reply.bytes(html.getBytes("UTF-8"), "text/html");
	}

	static List<String> iterable(java.util.Iterator<String> keys) {
		List<String> list = new ArrayList<String>();
		keys.forEachRemaining(list::add);
		return list;
	}

	static Reply checkLogin(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		if (u == null || !u.pw.equals(req.optString("pw")))
			return Reply.json("response", "0", "ut", "", "cid", "");
		return Reply.json("response", "1", "ut", u.ut, "cid", u.cid);
	}
}
