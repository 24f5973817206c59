/*
 * Stand-in for the note service SDK (outfox.ynote.open): the account of the service, read from
 * the JSON that the service answers with and that com.youdao.mrtime.data.User stores.
 */
package outfox.ynote.open.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String json;
	private transient JSONObject jo;

	public User(String json) {
		this.json = json;
	}

	private JSONObject jo() {
		try {
			if (jo == null)
				jo = new JSONObject(json);
			return jo;
		} catch (JSONException e) {
			throw new IllegalArgumentException("not a user: " + json, e);
		}
	}

	public String getUserId() {
		return jo().optString("user");
	}

	public long getTotalSize() {
		return jo().optLong("total_size");
	}

	public long getUsedSize() {
		return jo().optLong("used_size");
	}

	public long getRegisterTime() {
		return jo().optLong("register_time");
	}

	public long getLastLoginTime() {
		return jo().optLong("last_login_time");
	}

	public long getLastModifyTime() {
		return jo().optLong("last_modify_time");
	}

	public String getDefaultNotebook() {
		return jo().optString("default_notebook");
	}

	@Override
	public String toString() {
		return json;
	}
}
