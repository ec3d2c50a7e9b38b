/*
 * Holds the name, phone text and note from the feedback form and serializes them as a JSON object
 * in toString().
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackRequest {
	private String content;
	private String extra;
	private String name;

	public final void setName(String name) {
		this.name = name;
	}

	public final void setExtra(String extra) {
		this.extra = extra;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	@Override
	public final String toString() {
		JSONObject val = new JSONObject();
		try {
			val.put("name", name);
			val.put("", extra);
			val.put("content", content);
		} catch (JSONException e) {
			// On a JSON error the stack trace is printed and the partly filled object is still
			// returned.
			e.printStackTrace();
		}
		return val.toString();
	}
}
