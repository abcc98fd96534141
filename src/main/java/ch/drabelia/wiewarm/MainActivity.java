/*
 * Hosts the bath list and, on layouts that include it, the details pane. Searches from the action
 * bar return through onNewIntent and go to the list fragment. Picking a bath either fills the
 * details pane or starts DetailsActivity with only the bath's id.
 */
package ch.drabelia.wiewarm;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.SearchView;

import ch.drabelia.wiewarm.WieWarm.BadInfo;

public class MainActivity extends Activity implements ListFragment.ListFramentListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		// Connect search menu
		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		// Assumes current activity is the searchable activity
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		return true;
	}

	@Override
	public void onBackPressed() {
		// After the default back handling the list is reloaded with the favorites, replacing any
		// search results.
		super.onBackPressed();
		((ListFragment) getFragmentManager().findFragmentById(R.id.list)).loadFavorites();
	}

	@Override
	public void showDetails(BadInfo i) {
		// Check if there is an details-fragment
		DetailsFragment details = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
		if (details != null) {
			// Load details on tablets
			details.showDetails(i);
		} else {
			// Call separate activity on smaller devices
			Intent intent = new Intent(getApplicationContext(), DetailsActivity.class);
			// Only the id is passed; DetailsActivity fetches the full record itself.
			intent.putExtra(DetailsActivity.ARG_ID, i.id);
			startActivity(intent);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			ListFragment list = (ListFragment) getFragmentManager().findFragmentById(R.id.list);
			list.searchBaths(query);
			return;
		}
	}
}
