/*
 * Turns the service's JSON into an AdHead and a list of AdBody. It returns null and logs a warning
 * when the JSON is malformed or a required key is missing.
 */
package com.selrafen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析广告头（JSON对象）和广告体（JSON数组），格式不对时返回null。
 */
public final class AdParser {

	public static AdHead parseHead(String json) {
		try {
			JSONObject o = new JSONObject(json);
			AdHead head = new AdHead();
			// AdId is required: getInt throws when it is missing, so the whole head is null; the
			// other keys default to 0 or an empty string.
			head.setAdId(o.getInt("AdId"));
			head.setShowTime(o.optInt("ShowTime"));
			head.setTurns(o.optInt("Turns"));
			head.setAdType(o.optInt("AdType"));
			head.setLastPosition(o.optInt("LastPosition"));
			head.setUri(o.optString("Uri"));
			return head;
		} catch (JSONException e) {
			Util.logMessage("parseHead: " + e.getMessage());
			return null;
		}
	}

	/** Runs on the fetch thread, so it loads each image here, before AdLayout asks for it. */
	public static List parseBody(String json) {
		try {
			JSONArray array = new JSONArray(json);
			List bodies = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Id and Type are required, so one bad element makes the whole result null rather
				// than a shorter list.
				AdBody body = new AdBody(o.getString("Id"), o.getString("Type"),
						o.optInt("WidthPercent", 100), o.optString("Image"), o.optString("Text"),
						o.optString("Title"), o.optString("Content"), o.optString("Link"));
				if (body.getType().equalsIgnoreCase("IMG"))
					Util.loadBitmap(body.getImage());
				bodies.add(body);
			}
			return bodies;
		} catch (JSONException e) {
			Util.logMessage("parseBody: " + e.getMessage());
			return null;
		}
	}
}
