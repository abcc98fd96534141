package ch.drabelia.wiewarm;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ch.drabelia.wiewarm.WieWarm.BadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment presenting a list of bathing temperatures
 */
public class ListFragment extends Fragment implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener, WieWarmWrapper.WieWarmCaller {

	private SwipeRefreshLayout mRootview;
	private FavoritesAdapter mAdapter;
	private ListView mListView;
	private ListFramentListener mListener;
	/**
	 * Last query sent, until its answer arrives. Repeating it meanwhile sends no new request, and
	 * since it starts as "", an empty search is never sent.
	 */
	private String query = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize the adapter
		mAdapter = new FavoritesAdapter(getActivity(), new ArrayList<BadInfo>());
		// Runs before the view exists, so the refresh spinner is not started for this first load.
		loadFavorites();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mRootview = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_list, container, false);
		mRootview.setOnRefreshListener(this);
		mListView = (ListView) mRootview.findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(mRootview.findViewById(android.R.id.empty));
		mListView.setOnItemClickListener(this);
		return mRootview;
	}

	@Override
	public void onRefresh() {
		loadFavorites();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// The host activity must implement ListFramentListener.
			mListener = (ListFramentListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != mListener) {
			mListener.showDetails(mAdapter.getItem(position));
		}
	}

	/**
	 * Only valid after onCreateView has set mListView.
	 */
	public void setEmptyText(CharSequence emptyText) {
		View emptyView = mListView.getEmptyView();

		if (emptyView instanceof TextView) {
			((TextView) emptyView).setText(emptyText);
		}
	}

	/**
	 * The fragment's listener
	 *
	 * This must be implemented by the containing activity.
	 */
	public interface ListFramentListener {
		void showDetails(BadInfo i);
	}

	/**
	 * Load all favorites
	 */
	public void loadFavorites() {
		// Each favorite is a separate request. Responses arrive in any order through gotBad, which
		// keeps the list sorted.
		mAdapter.clear();
		for (int id : mAdapter.getFavorites()) {
			new WieWarmWrapper().getBath(id, this);
		}
		// The spinner only starts when requests were sent; otherwise no callback would stop it.
		if (!mAdapter.getFavorites().isEmpty() && mRootview != null) {
			mRootview.setRefreshing(true);
		}
	}

	/**
	 * @param query
	 *            Search baths
	 */
	public void searchBaths(String query) {
		// The list is cleared on every call, but a request goes out only when the query differs
		// from the one still pending.
		mAdapter.clear();
		if (!this.query.equals(query)) {
			new WieWarmWrapper().searchBaths(query, this);
			this.query = query;
		}
		if (mRootview != null) {
			mRootview.setRefreshing(true);
		}
	}

	@Override
	public void gotBad(BadInfo i) {
		// Ignores ids already listed, so overlapping reloads don't show a bath twice. The first
		// response stops the spinner even while others are pending.
		boolean addNew = true;
		// Check if bathing is already in list
		for (int pos = 0; pos < mAdapter.getCount(); pos++) {
			BadInfo bi = mAdapter.getItem(pos);
			if (bi.id == i.id) {
				addNew = false;
			}
		}
		if (addNew) {
			mAdapter.add(i);
			mAdapter.sort();
		}
		if (mRootview != null) {
			mRootview.setRefreshing(false);
		}
	}

	@Override
	public void gotBaeder(List<BadInfo> baeder) {
		// An empty list also arrives here when a request fails or the server doesn't answer 200.
		mAdapter.addAll(baeder);
		query = "";
		if (baeder.size() == 0) {
			mAdapter.notifyDataSetChanged();
		}
		if (mRootview != null) {
			mRootview.setRefreshing(false);
		}
	}
}
