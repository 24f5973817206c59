/*
 * Stand-in for the note service SDK (outfox.ynote.open): reading an OAuth answer or query string.
 */
package outfox.ynote.open.client;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class YNoteHttpUtils {

	/**
	 * "a=1&b=x%20y" gives {a=1, b=x y}. A null or empty form gives an empty map.
	 */
	public static Map<String, String> parseOAuthResponse(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form == null || form.length() == 0)
			return map;
		try {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return map;
	}
}
