/*
 * Keeps favorite bath ids in shared preferences as one comma-separated string, such as "12,34",
 * and mirrors them in an in-memory list that isFavorite and getFavorites read. The constructor
 * loads the list, addFavorite appends to both, and removeFavorite rebuilds both from the stored
 * string. As an ArrayAdapter it also supplies the list rows, sorted by name and place.
 */
package ch.drabelia.wiewarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import ch.drabelia.wiewarm.WieWarm.BadInfo;
import ch.drabelia.wiewarm.WieWarm.BadItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Handles all favorites items
 * Also knows which ones are favorites
 */
public class FavoritesAdapter extends ArrayAdapter<BadInfo> {

	public static final String PREFS_NAME = "WieWarmFavorites";

	private final Context mContext;
	private List<Integer> mFavIDs = new ArrayList<Integer>();
	private SharedPreferences mPreferences;
	private final Comparator<BadInfo> mComparator;

	public FavoritesAdapter(final Context context, List<BadInfo> values) {
		super(context, R.layout.bad_item, values);
		mContext = context;
		mComparator = new Comparator<BadInfo>() {
			@Override
			public int compare(BadInfo i1, BadInfo i2) {
				// Compares name and place joined into one string, so "Aare Bern" sorts before
				// "Aare Thun".
				return (i1.badname + " " + i1.ort).compareTo(i2.badname + " " + i2.ort);
			}
		};

		// load previously set favorites
		mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String[] favorites = mPreferences.getString("Favorites", "").split(",");
		// preload the id list
		mFavIDs = new ArrayList<Integer>();
		for (String id : favorites) {
			try {
				// On a first run the stored value is "", which splits into one empty string;
				// parsing it throws and the loop stops with an empty list.
				mFavIDs.add(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				// Probably first run, there are no favorites yet
				break;
			}
		}
	}

	public boolean isFavorite(int id) {
		return mFavIDs.contains(id);
	}

	public void addFavorite(int id) {
		String favorites = mPreferences.getString("Favorites", "");
		if (favorites.length() > 0) {
			favorites += ",";
		}
		favorites += id;
		// The list and the stored string change together, so isFavorite agrees with what the next
		// start will load.
		mFavIDs.add(id);
		saveFavorites(favorites);
	}

	public void removeFavorite(int id) {
		String[] favorites = mPreferences.getString("Favorites", "").split(",");
		String favoritesString = "";
		mFavIDs.clear();
		// Every id but the removed one is copied back; for example "12,34,56" without 34 becomes
		// "12,56".
		for (String sid : favorites) {
			try {
				int fav = Integer.parseInt(sid.trim());
				if (fav != id) {
					mFavIDs.add(fav);
					if (favoritesString.length() > 0) {
						favoritesString += ",";
					}
					favoritesString += fav;
				}
			} catch (NumberFormatException e) {
				// Probably first run, there are no favorites yet
			}
		}
		saveFavorites(favoritesString);
	}

	public List<Integer> getFavorites() {
		// Returns the live list, not a copy, so later add and remove calls show through to the
		// caller.
		return mFavIDs;
	}

	private void saveFavorites(String favorites) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString("Favorites", favorites);
		// apply writes to storage in the background and returns at once; the in-memory list is
		// already current.
		editor.apply();
	}

	public void sort() {
		this.sort(mComparator);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Get the favorite view for this position
		View item = convertView;
		// A recycled row is reused; in both branches setInfo fills it with this position's bath
		// and passes this adapter along.
		if (item == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// If view is null, inflate the new layout
			item = inflater.inflate(R.layout.bad_item, null, false);
			((BadItem) item).setInfo(getItem(position), this);
		} else {
			// Update the item
			((BadItem) item).setInfo(getItem(position), this);
		}

		return item;
	}
}
