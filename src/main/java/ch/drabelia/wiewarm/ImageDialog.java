/*
 * Shows a picture full screen with an optional caption. newInstance stores the drawable in a
 * static field shared by every instance and the caption in the arguments, and onCreateView reads
 * both back.
 */
package ch.drabelia.wiewarm;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageDialog extends DialogFragment {

	static Drawable image;

	/**
	 * Create a new instance of ImageDialog
	 */
	static ImageDialog newInstance(Drawable image, String description) {
		ImageDialog f = new ImageDialog();
		ImageDialog.image = image;

		Bundle args = new Bundle();
		args.putString("description", description);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title style and light no-title theme remove the dialog's title bar, leaving the
		// space to the picture.
		setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_image, container, false);

		String description = getArguments().getString("description");
		// A null or empty caption leaves the layout's text view as inflated.
		if (description != null && !description.isEmpty()) {
			TextView text = (TextView) v.findViewById(R.id.text);
			text.setText(description);
		}

		ImageView view = (ImageView) v.findViewById(R.id.image);
		view.setImageDrawable(image);
		return v;
	}
}
