package ch.drabelia.wiewarm.WieWarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.drabelia.wiewarm.FavoritesAdapter;
import ch.drabelia.wiewarm.R;

/**
 * Root view of layout/bad_item: a bath's name and place, its pool temperatures and the favorite
 * mark
 */
public class BadItem extends LinearLayout implements View.OnClickListener {

	private BadInfo mInfo;
	private FavoritesAdapter mAdapter;

	public BadItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Binds the row to info. The mark changes favorites only on a click, so rebinding a recycled
	 * row changes none.
	 */
	public void setInfo(BadInfo info, FavoritesAdapter adapter) {
		mInfo = info;
		mAdapter = adapter;
		((TextView) findViewById(R.id.name)).setText(info.badname + " " + info.ort);
		String temperatures = "";
		for (BeckenInfo becken : info.becken) {
			temperatures += becken.temp + " °C ";
		}
		((TextView) findViewById(R.id.temperatures)).setText(temperatures.trim());
		CheckBox favorite = (CheckBox) findViewById(R.id.favorite);
		favorite.setChecked(adapter.isFavorite(info.id));
		favorite.setOnClickListener(this);
	}

	@Override
	public void onClick(View favorite) {
		if (((CheckBox) favorite).isChecked()) {
			mAdapter.addFavorite(mInfo.id);
		} else {
			mAdapter.removeFavorite(mInfo.id);
		}
	}
}
