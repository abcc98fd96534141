/*
 * Shows one bath's details: name and place, a tappable picture gallery, one row per pool, the
 * first news entry, prices, opening times and HTML info. Callers pass either a BadInfo or just an
 * id. Ids, and records with a null email, are fetched through WieWarmWrapper, which calls gotBad
 * back on the main thread. showInfos then redraws every view from that record, using text views
 * found in onCreateView, so the view must exist first.
 */
package ch.drabelia.wiewarm;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.drabelia.wiewarm.WieWarm.BadInfo;
import ch.drabelia.wiewarm.WieWarm.BeckenInfo;
import ch.drabelia.wiewarm.WieWarm.BeckenItem;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

public class DetailsFragment extends Fragment implements WieWarmWrapper.WieWarmCaller {

	private DisplayImageOptions mOptions;
	private LayoutInflater mInflater;
	private View mRootview;
	private TextView mNews;
	private TextView mPreise;
	private TextView mZeiten;
	private TextView mInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialize Universal Image Loader
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024)).memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Sets up the shared ImageLoader singleton each time the fragment is created, with an LRU
		// memory cache built for 2 * 1024 * 1024 = 2,097,152 bytes and the newest requests loaded
		// first.
		ImageLoader.getInstance().init(config);
		// RGB_565 bitmaps take two bytes per pixel instead of four, halving the memory each cached
		// picture uses.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		mInflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mRootview = inflater.inflate(R.layout.fragment_details, container, false);
		mNews = (TextView) mRootview.findViewById(R.id.news);
		mPreise = (TextView) mRootview.findViewById(R.id.preise);
		mZeiten = (TextView) mRootview.findViewById(R.id.zeiten);
		mInfos = (TextView) mRootview.findViewById(R.id.info);
		return mRootview;
	}

	public void showDetails(BadInfo i) {
		// A record with a null email is treated as incomplete: the full record is fetched by id,
		// while the given one is shown at once and replaced when gotBad arrives.
		if (i.email == null) {
			new WieWarmWrapper().getBath(i.id, this);
		}
		showInfos(i);
	}

	public void showDetails(int id) {
		new WieWarmWrapper().getBath(id, this);
	}

	@Override
	public void gotBad(BadInfo i) {
		showInfos(i);
	}

	/**
	 * WieWarmWrapper reports failed or empty answers through this method, so a failed fetch leaves
	 * the previous content on screen.
	 */
	@Override
	public void gotBaeder(List<BadInfo> baeder) {
		// Not needed
	}

	private void showInfos(BadInfo info) {
		mRootview.setVisibility(View.VISIBLE);
		TextView name = (TextView) mRootview.findViewById(R.id.name);
		name.setText(info.badname + " " + info.ort);

		LinearLayout gallery = (LinearLayout) mRootview.findViewById(R.id.gallery);
		// Both containers are emptied first, so showing another bath replaces the old pictures and
		// pools instead of appending to them.
		gallery.removeAllViews();
		for (final BadInfo.Picture picture : info.pictures) {
			final ImageView imageView = (ImageView) mInflater.inflate(R.layout.gallery_item, gallery, false);
			gallery.addView(imageView);
			ImageLoader.getInstance().displayImage(picture.url, imageView, mOptions);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The drawable is read at click time, so the dialog shows whatever the loader
					// has put into the view by then.
					ImageDialog.newInstance(imageView.getDrawable(), picture.description).show(getFragmentManager(),
							null);
				}
			});
		}

		List<BeckenInfo> becken = info.becken;
		LinearLayout beckens = (LinearLayout) mRootview.findViewById(R.id.becken);
		beckens.removeAllViews();
		for (int i = 0; i < becken.size(); i++) {
			BeckenItem item = (BeckenItem) LayoutInflater.from(getActivity()).inflate(R.layout.becken, null);
			item.setContent(becken.get(i));
			beckens.addView(item);
		}

		// Only the first news entry is shown; with none, the text is cleared so it does not linger
		// from the previous bath.
		if (!info.news.isEmpty()) {
			mNews.setText(info.news.get(0).text);
		} else {
			mNews.setText("");
		}
		mPreise.setText(info.preise);
		mZeiten.setText(info.zeiten);
		if (info.info != null) {
			// The info field holds HTML markup, rendered as styled text; a null value clears the
			// view.
			mInfos.setText(Html.fromHtml(info.info));
		} else {
			mInfos.setText("");
		}
	}
}
