/*
 * The requests the content server stand-in answers, by RequestForResourceType and cmd.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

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

	static Reply checkLogin(Publication p, JSONObject req) throws Exception {
		Publication.User u = p.user(req.optString("un"));
		if (u == null || !u.pw.equals(req.optString("pw")))
			return Reply.json("response", "0", "ut", "", "cid", "");
		return Reply.json("response", "1", "ut", u.ut, "cid", u.cid);
	}
}
