/*
 * Fetches bath data from the wiewarm.ch JSON API on a background thread and hands the parsed
 * result to a WieWarmCaller on the main thread. Each public request method stores the caller and a
 * type tag, then starts the task. doInBackground downloads the body, and onPostExecute parses it
 * according to the tag. An AsyncTask runs only once, so callers create a new wrapper for each
 * request.
 */
package ch.drabelia.wiewarm;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import ch.drabelia.wiewarm.WieWarm.BadInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Get possible bathing points and bathing temperatures from wiewarm.ch
 */
public class WieWarmWrapper extends AsyncTask<String, Void, String> {

	private static final String GET_TEMP = "TEMP";
	private static final String GET_BATH = "BATH";
	private static final String SEARCH_BATHS = "BATHS";
	private static final String TAG = "WieWarm";
	/**
	 * The API address; the system property wiewarm.api, read for each request, replaces it.
	 */
	private static final String API = "https://www.wiewarm.ch/api/v1/";

	/**
	 * Set by the request methods before execute and read in onPostExecute.
	 */
	WieWarmCaller caller;
	private String type;

	public interface WieWarmCaller {
		void gotBad(BadInfo i);

		void gotBaeder(List<BadInfo> baeder);
	}

	public void getTemperature(int id, WieWarmCaller caller) {
		this.caller = caller;
		type = GET_TEMP;
		get(System.getProperty("wiewarm.api", API) + "temperature.json/" + id);
	}

	/**
	 * Get detailed bathing info
	 */
	public void getBath(int id, WieWarmCaller caller) {
		this.caller = caller;
		type = GET_BATH;
		get(System.getProperty("wiewarm.api", API) + "bad.json/" + id);
	}

	public void searchBaths(String query, WieWarmCaller caller) {
		this.caller = caller;
		// The query is URL-encoded, so "Bern West" becomes "Bern%20West".
		type = SEARCH_BATHS;
		get(System.getProperty("wiewarm.api", API) + "bad.json?search=" + Uri.encode(query));
	}

	/**
	 * Get json through AsyncTask
	 */
	private void get(String url) {
		Log.d(TAG, url);
		execute(url);
	}

	private List<BadInfo> parseBadList(String json) throws JSONException {
		List<BadInfo> ret = new ArrayList<BadInfo>();
		JSONArray baeder = new JSONArray(json);
		for (int i = 0; i < baeder.length(); i++) {
			// Each array element is handed to BadInfo as its JSON text, so one element becomes one
			// bath.
			BadInfo bath = new BadInfo(baeder.getString(i));
			ret.add(bath);
		}
		return ret;
	}

	@Override
	protected String doInBackground(String... urls) {
		String result = null;

		try {
			URL url = new URL(urls[0]);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			try {
				// Any status other than 200 leaves result null.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					Log.d(TAG, "Connection succeeded");
					InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					BufferedReader reader = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();

					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine drops line endings, so a newline is added back after each line.
						sb.append(line).append('\n');
					}
					result = sb.toString();
					Log.v(TAG, "Result: " + result);
				}
			} finally {
				urlConnection.disconnect();
			}
		} catch (IOException e) {
			// Network is probably not available
		}
		// A failed connection or read also ends here with null, because the IOException is caught
		// without effect.
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null, empty or unreadable result is reported as an empty list through gotBaeder, even
		// for getBath, so callers can stop waiting.
		if (result == null || result.length() == 0) {
			caller.gotBaeder(new ArrayList<BadInfo>());
			return;
		}
		try {
			// A search answer is a JSON array parsed into a list for gotBaeder; a single-bath
			// answer is one object passed to gotBad.
			switch (type) {
			case SEARCH_BATHS:
				List<BadInfo> baeder = parseBadList(result);
				caller.gotBaeder(baeder);
				break;
			case GET_BATH:
				BadInfo info = new BadInfo(result);
				caller.gotBad(info);
				break;
			case GET_TEMP:
			default:
				break;
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
			caller.gotBaeder(new ArrayList<BadInfo>());
		}
	}
}
