package ch.drabelia.wiewarm.WieWarm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pool of a bath and its water temperature in °C
 */
public class BeckenInfo {

	public String name;
	public double temp;

	public BeckenInfo(JSONObject becken) throws JSONException {
		name = BadInfo.getString(becken, "name");
		temp = becken.optDouble("temp");
	}
}
