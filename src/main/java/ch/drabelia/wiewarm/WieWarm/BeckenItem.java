package ch.drabelia.wiewarm.WieWarm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Root view of layout/becken: one pool with its temperature
 */
public class BeckenItem extends TextView {

	public BeckenItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContent(BeckenInfo becken) {
		setText(becken.name + ": " + becken.temp + " °C");
	}
}
