/*
 * Compound title bar that inflates R.layout.head_widget into itself and keeps references to the
 * back area, title and spinner. Callers use its setters to change the title text and to show or
 * hide the back area and the spinner, and can get the back view itself.
 */
package com.vellatix.xsreader.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatix.xsreader.R;

/**
 * Title bar of the screens: back area, title and a progress spinner.
 */
public class HeadWidget extends LinearLayout {

	private View lyback;
	private TextView tvTitle;
	private View pb_progress;

	public HeadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With attachToRoot true the inflated children are added directly to this LinearLayout,
		// which is why the findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.head_widget, this, true);
		lyback = findViewById(R.id.lyback);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		pb_progress = findViewById(R.id.pb_progress);
	}

	public void SetLeftText(String text) {
		tvTitle.setText(text);
	}

	/**
	 * Hidden views use GONE rather than INVISIBLE, so they take no space in the bar.
	 */
	public void setBackImageVisable(boolean visible) {
		lyback.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void SetProgressVisable(boolean visible) {
		pb_progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public View back() {
		return lyback;
	}
}
