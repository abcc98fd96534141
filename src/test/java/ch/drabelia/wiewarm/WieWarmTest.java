/*
 * Drives MainActivity, DetailsActivity and FavoritesAdapter under Robolectric against a local HTTP
 * server that WieWarmApi starts for each test, serving stubs/baeder.json. Favorites are seeded and
 * read through the adapter's SharedPreferences entry "Favorites", a comma-separated id string.
 * Bath data arrives asynchronously, so tests poll with waitFor, which idles the main looper
 * between checks. The list is compared through rows, a one-line text rendering of every adapter
 * row.
 */
package ch.drabelia.wiewarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.drabelia.wiewarm.WieWarm.BadInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubs.WieWarmApi;

/**
 * The app's jobs, started as Android starts them, against the stand-in API of stubs/
 */
@RunWith(RobolectricTestRunner.class)
public class WieWarmTest {

	private HttpServer server;

	@Before
	public void startApi() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress() for the
		// URL.
		server = WieWarmApi.start(0, "stubs/baeder.json");
		// Set again before each test because the server's port differs from run to run.
		System.setProperty("wiewarm.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/");
	}

	@After
	public void stopApi() {
		server.stop(0);
		// ImageLoader is a process-wide singleton, so it is destroyed only when a test initialised
		// it, letting the next test start from scratch.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	private static SharedPreferences favorites() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(FavoritesAdapter.PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static void setFavorites(String ids) {
		// commit writes synchronously, so the ids are in place before the activity built next
		// reads them.
		favorites().edit().putString("Favorites", ids).commit();
	}

	private static String storedFavorites() {
		return favorites().getString("Favorites", null);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for at most 10 seconds. Each round runs pending main-thread tasks so results
		// posted from background loads reach the views.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Re-checks done after the loop, so a condition met in the last round still passes.
		assertTrue("timed out", done.getAsBoolean());
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static SwipeRefreshLayout swipe(Activity activity) {
		// Assumes the list's parent sits directly inside the SwipeRefreshLayout; any other nesting
		// makes this cast fail.
		return (SwipeRefreshLayout) list(activity).getParent().getParent();
	}

	/**
	 * The rows as shown, one line each: name and place, temperatures, and [x] for a favorite
	 */
	private static String rows(Activity activity) {
		ListView list = list(activity);
		String rows = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a fresh row from the adapter's data, giving e.g. "Aarebad
			// Brugg | 25.0 °C [x]".
			View row = list.getAdapter().getView(i, null, list);
			rows += ((TextView) row.findViewById(R.id.name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.temperatures)).getText()
					+ (((CheckBox) row.findViewById(R.id.favorite)).isChecked() ? " [x]" : "") + "\n";
		}
		return rows;
	}

	private static void waitForRows(Activity activity, String rows) throws InterruptedException {
		// The match is exact, trailing newline included, so "" means the adapter has no rows at
		// all.
		waitFor(() -> rows.equals(rows(activity)));
	}

	/**
	 * Pulls the list down: calls the listener that ListFragment registered
	 */
	private static void pull(SwipeRefreshLayout swipe) {
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
	}

	private static void search(ActivityController<MainActivity> controller, String query) {
		// Delivers ACTION_SEARCH to the running activity through onNewIntent, like a second search
		// from the action bar.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void startListsFavoritesSortedOrShowsEmptyText() throws Exception {
		MainActivity empty = Robolectric.setupActivity(MainActivity.class);
		// Lets startup work finish before the empty view is checked.
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, list(empty).getEmptyView().getVisibility());
		assertEquals(empty.getString(R.string.empty), ((TextView) list(empty).getEmptyView()).getText().toString());

		// Stored as 11 then 33, yet Aarebad (33) is listed before Marzili (11), so order comes
		// from the data, not the stored ids.
		setFavorites("11,33");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Marzili has two pools, so its temperatures are joined with spaces as "19.5 °C 23.0 °C".
		waitForRows(activity, "Aarebad Brugg | 25.0 °C [x]\nMarzili Bern | 19.5 °C 23.0 °C [x]\n");
		assertNotNull(activity.getActionBar());
		// The search item in the action bar: onCreateOptionsMenu ran with its SearchView
		assertNotNull(activity.getWindow().getDecorView().findViewById(R.id.search));
	}

	@Test
	public void pullToRefreshReloadsFavorites() throws Exception {
		setFavorites("33");
		// Keeping the controller lets later search intents reach this same activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForRows(controller.get(), "Aarebad Brugg | 25.0 °C [x]\n");
		// The search "nirgends" matches no bath. After the refresh the favorite returns, so
		// pulling reloads favorites instead of repeating the search.
		search(controller, "nirgends");
		waitForRows(controller.get(), "");

		SwipeRefreshLayout swipe = swipe(controller.get());
		pull(swipe);
		// The spinner shows while the load is running and must be off again once the rows are in.
		assertTrue(swipe.isRefreshing());
		waitForRows(controller.get(), "Aarebad Brugg | 25.0 °C [x]\n");
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void searchListsMatchesAndBackListsFavorites() throws Exception {
		setFavorites("33");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitForRows(controller.get(), "Aarebad Brugg | 25.0 °C [x]\n");
		// An empty query sends nothing: its answer, all baths, would come before the next one's
		search(controller, "");
		String bern = "Marzili Bern | 19.5 °C 23.0 °C\nWeyermannshaus Bern | 22.0 °C\n";
		search(controller, "BERN");
		waitForRows(controller.get(), bern);
		// The same query again, once its answer is in, is sent again
		search(controller, "BERN");
		waitForRows(controller.get(), bern);
		// The repeated search must not leave the spinner running.
		assertFalse(swipe(controller.get()).isRefreshing());

		controller.get().onBackPressed();
		waitForRows(controller.get(), "Aarebad Brugg | 25.0 °C [x]\n");
	}

	@Test
	public void markAddsAndRemovesFavorite() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Nothing is stored, so the row's mark starts unchecked.
		search(controller, "Letzi");
		waitForRows(controller.get(), "Letzigraben Zürich | 21.5 °C\n");
		ListView list = list(controller.get());
		// The click checks the box first, so onClick sees it checked and stores bath 22.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favorite).performClick();
		assertEquals("22", storedFavorites());

		// A new activity reads the stored id and lists bath 22 as a favorite.
		MainActivity next = Robolectric.setupActivity(MainActivity.class);
		waitForRows(next, "Letzigraben Zürich | 21.5 °C [x]\n");
		list(next).getAdapter().getView(0, null, list(next)).findViewById(R.id.favorite).performClick();
		// Removing the only id leaves an empty string, not a missing key.
		assertEquals("", storedFavorites());
	}

	@Test
	public void rowOpensDetailsActivityWithTheBath() throws Exception {
		setFavorites("11");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		waitForRows(main, "Marzili Bern | 19.5 °C 23.0 °C [x]\n");
		// Position 0 is the only row, bath 11.
		list(main).performItemClick(null, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(11, intent.getIntExtra(DetailsActivity.ARG_ID, 0));

		Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		View root = details.findViewById(R.id.becken).getRootView();
		// The details load bath 11 by its id asynchronously, so the test waits for the name before
		// reading other fields.
		waitFor(() -> text(root, R.id.name).equals("Marzili Bern"));
		LinearLayout becken = (LinearLayout) root.findViewById(R.id.becken);
		// One child per pool in array order, each formatted as name, colon, temperature.
		assertEquals("Aare: 19.5 °C", ((TextView) becken.getChildAt(0)).getText().toString());
		assertEquals("Schwimmbecken: 23.0 °C", ((TextView) becken.getChildAt(1)).getText().toString());
		assertEquals(Arrays.asList("Die Aare ist offen", "Eintritt frei", "Mai bis September, 8 bis 20 Uhr",
				"Aare und Becken am Fluss"), Arrays.asList(text(root, R.id.news), text(root, R.id.preise),
				text(root, R.id.zeiten), text(root, R.id.info)));
	}

	@Test
	@Config(qualifiers = "large")
	public void rowFillsDetailsPaneOnLargeScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		search(controller, "Brugg");
		waitForRows(controller.get(), "Aarebad Brugg | 25.0 °C\n");
		list(controller.get()).performItemClick(null, 0, 0);
		View root = controller.get().findViewById(R.id.preise).getRootView();
		// The name comes straight from the search record, so it is checked without waiting.
		assertEquals("Aarebad Brugg", text(root, R.id.name));
		// The search result has no email, so getBath completes it
		waitFor(() -> text(root, R.id.preise).equals("Kinder 3 Fr."));
		assertEquals("Neue Rutsche", text(root, R.id.news));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void galleryImageOpensImageDialog() throws Exception {
		// Starts the details for bath 44 directly, with no MainActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra(DetailsActivity.ARG_ID, 44);
		Activity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		LinearLayout gallery = (LinearLayout) details.findViewById(R.id.gallery);
		// Waits for both the single gallery view and its loaded picture, fetched from the server's
		// /pictures/ path.
		waitFor(() -> gallery.getChildCount() == 1 && ((ImageView) gallery.getChildAt(0)).getDrawable() != null);
		gallery.getChildAt(0).performClick();
		// Runs the fragment transaction that shows the dialog.
		shadowOf(getMainLooper()).idle();

		ImageDialog dialog = (ImageDialog) details.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof ImageDialog).findFirst().get();
		assertEquals("Das Becken", text(dialog.getView(), R.id.text));
		assertNotNull(((ImageView) dialog.getView().findViewById(R.id.image)).getDrawable());
	}

	@Test
	public void apiErrorsEndInEmptyList() throws Exception {
		// Id 99 is not in the data, so the server answers 404, and the refresh still ends with the
		// empty view shown.
		setFavorites("99");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		SwipeRefreshLayout swipe = swipe(controller.get());
		pull(swipe);
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(View.VISIBLE, list(controller.get()).getEmptyView().getVisibility());

		// With the server stopped the connection fails, and the search must still stop the spinner
		// and leave no rows.
		server.stop(0);
		search(controller, "Bern");
		waitFor(() -> !swipe.isRefreshing());
		assertEquals(0, list(controller.get()).getCount());
	}

	@Test
	public void storedFavoritesAreParsedAndRemoved() {
		// Duplicates are kept as stored, so "3,5,3" parses to [3, 5, 3].
		setFavorites("3,5,3");
		FavoritesAdapter adapter = new FavoritesAdapter(RuntimeEnvironment.getApplication(), new ArrayList<BadInfo>());
		assertEquals(Arrays.asList(3, 5, 3), adapter.getFavorites());
		// Both 3s go, leaving [5], and the stored string is rewritten to match.
		adapter.removeFavorite(3);
		assertEquals(Arrays.asList(5), adapter.getFavorites());
		assertEquals("5", storedFavorites());
		// New ids are appended at the end, giving "5,7".
		adapter.addFavorite(7);
		assertEquals("5,7", storedFavorites());

		// Parsing stops at the first entry that is no number
		setFavorites("4,x,6");
		assertEquals(Arrays.asList(4),
				new FavoritesAdapter(RuntimeEnvironment.getApplication(), new ArrayList<BadInfo>()).getFavorites());
	}

	@Test
	public void shortRecordHasNullStringsAndEmptyLists() throws Exception {
		// email is absent and info is an explicit null, and both end up null, while the absent
		// arrays leave all three lists empty.
		BadInfo bad = new BadInfo("{\"id\": 5, \"badname\": \"Bad\", \"ort\": \"Ort\", \"info\": null}");
		assertEquals(5, bad.id);
		assertEquals("Bad", bad.badname);
		assertNull(bad.email);
		assertNull(bad.info);
		assertTrue(bad.pictures.isEmpty() && bad.becken.isEmpty() && bad.news.isEmpty());
	}
}
