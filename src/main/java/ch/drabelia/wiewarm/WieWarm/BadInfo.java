/*
 * Turns one bath's JSON text into public fields. The id is required, so a missing or non-numeric
 * id makes getInt throw and the whole record fails. The six strings go through getString, which
 * BeckenInfo also uses for a pool's name. The pictures, becken and news arrays each fill their own
 * list in array order.
 */
package ch.drabelia.wiewarm.WieWarm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One bath as the wiewarm.ch API returns it. A search result is a short record: absent strings
 * stay null and absent lists stay empty.
 */
public class BadInfo {

	public int id;
	public String badname;
	public String ort;
	public String email;
	public String preise;
	public String zeiten;
	public String info;
	public List<Picture> pictures = new ArrayList<Picture>();
	public List<BeckenInfo> becken = new ArrayList<BeckenInfo>();
	public List<News> news = new ArrayList<News>();

	public static class Picture {
		public String url;
		public String description;
	}

	public static class News {
		public String text;
	}

	public BadInfo(String json) throws JSONException {
		JSONObject bad = new JSONObject(json);
		// Unlike the strings, id has no null fallback, so a record without it throws
		// JSONException.
		id = bad.getInt("id");
		badname = getString(bad, "badname");
		ort = getString(bad, "ort");
		email = getString(bad, "email");
		preise = getString(bad, "preise");
		zeiten = getString(bad, "zeiten");
		info = getString(bad, "info");

		JSONArray array = bad.optJSONArray("pictures");
		// optJSONArray returns null for a missing key, and the null check in the loop condition
		// turns that into zero iterations instead of an exception.
		for (int i = 0; array != null && i < array.length(); i++) {
			Picture picture = new Picture();
			picture.url = getString(array.getJSONObject(i), "url");
			picture.description = getString(array.getJSONObject(i), "description");
			pictures.add(picture);
		}
		array = bad.optJSONArray("becken");
		for (int i = 0; array != null && i < array.length(); i++) {
			// Each pool object is handed whole to BeckenInfo, where optDouble turns a missing temp
			// into NaN rather than throwing.
			becken.add(new BeckenInfo(array.getJSONObject(i)));
		}
		array = bad.optJSONArray("news");
		for (int i = 0; array != null && i < array.length(); i++) {
			News entry = new News();
			entry.text = getString(array.getJSONObject(i), "text");
			news.add(entry);
		}
	}

	/**
	 * The value of key, or null when it is absent or null.
	 */
	static String getString(JSONObject object, String key) throws JSONException {
		return object.isNull(key) ? null : object.getString(key);
	}
}
