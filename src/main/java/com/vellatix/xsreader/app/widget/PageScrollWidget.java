/*
 * Custom view that draws the current page bitmap and animates page turns with a Scroller.
 * doTouchEvent makes the next bitmap current and starts the scroll. onDraw keeps drawing the old
 * and new pages at the scroll offset, invalidating itself, until the scroll finishes.
 */
package com.vellatix.xsreader.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Scroller;

/**
 * Shows the reader's page bitmap; a turn slides the old page out while the next slides in, from
 * the right going forward and from the left going back.
 */
public class PageScrollWidget extends View {

	private Bitmap m_curBitmap = null;
	private Bitmap m_nextBitmap = null;
	// The page leaving the screen during a turn.
	private Bitmap m_oldBitmap = null;
	private boolean m_bForward = true;
	private int m_width;
	private Scroller m_scroller;

	public PageScrollWidget(Context context, int width, int height) {
		super(context);
		m_width = width;
		m_scroller = new Scroller(context);
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		// Stops any running turn, so the next draw shows the new current bitmap at rest.
		m_scroller.forceFinished(true);
		m_curBitmap = current;
		m_nextBitmap = next;
	}

	/**
	 * Turns to the next bitmap; from then on it is the one shown.
	 */
	public void doTouchEvent(boolean forward) {
		m_bForward = forward;
		m_oldBitmap = m_curBitmap;
		m_curBitmap = m_nextBitmap;
		// x runs from 0 to the view width over 400 ms. Only the computed offset is used for
		// drawing; the view itself never scrolls.
		m_scroller.startScroll(0, 0, m_width, 0, 400);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_curBitmap == null) {
			return;
		}
		if (m_scroller.computeScrollOffset()) {
			// Going forward, the old page moves left and the new one sits just to its right; going
			// back mirrors this. For example, at width 1080 and offset 300 forward, the old page
			// is drawn at −300 and the new one at 780.
			int x = m_bForward ? -m_scroller.getCurrX() : m_scroller.getCurrX();
			canvas.drawBitmap(m_oldBitmap, x, 0, null);
			canvas.drawBitmap(m_curBitmap, m_bForward ? x + m_width : x - m_width, 0, null);
			// Requests another frame for as long as the Scroller reports the turn is still
			// running.
			invalidate();
		} else {
			canvas.drawBitmap(m_curBitmap, 0, 0, null);
		}
	}
}
