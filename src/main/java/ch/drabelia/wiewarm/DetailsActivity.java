package ch.drabelia.wiewarm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import ch.drabelia.wiewarm.WieWarm.BadInfo;

/**
 * Separate detail screen for smaller layouts. When the screen size is
 * SCREENLAYOUT_SIZE_LARGE it finishes at once, because the main screen then shows the details
 * itself.
 */
public class DetailsActivity extends Activity implements ListFragment.ListFramentListener {

	/**
	 * Intent extra holding the bath id, filled by MainActivity.showDetails.
	 */
	public static final String ARG_ID = "id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No separate details page on large screens
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			finish();
			return;
		}

		if (savedInstanceState == null) {
			setContentView(R.layout.activity_details);
			DetailsFragment detailsFragment = new DetailsFragment();
			detailsFragment.setArguments(getIntent().getExtras());
			onNewIntent(getIntent());
		}
	}

	@Override
	public void showDetails(BadInfo info) {
		DetailsFragment details = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
		if (details != null) {
			details.showDetails(info);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A missing extra reads as 0, so the intent must carry ARG_ID.
		int id = intent.getExtras().getInt(ARG_ID);

		DetailsFragment details = (DetailsFragment) getFragmentManager().findFragmentById(R.id.details);
		if (details != null) {
			details.showDetails(id);
		}
	}
}
