/*
 * A reply of the content server stand-in: a status and, but for 204, a body.
 */
package stubserver;

import org.json.JSONObject;
import org.sylenex.com.library.CommonFunctions;

class Reply {
	final int status;
	final byte[] body;
	final String type;

	Reply(int status, byte[] body, String type) {
		this.status = status;
		this.body = body;
		this.type = type;
	}

	static Reply status(int status) {
		return new Reply(status, null, null);
	}

	// the JSON reply, encrypted the app's way
	static Reply json(JSONObject json) throws Exception {
		return new Reply(200, CommonFunctions.Encrypt(json.toString(), CommonFunctions.SecretKey)
				.getBytes("UTF-8"), "text/plain");
	}

	static Reply json(Object... keysAndValues) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			json.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return json(json);
	}

	static Reply bytes(byte[] body, String type) {
		return new Reply(200, body, type);
	}
}
