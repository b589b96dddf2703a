package com.mivolia.musiccutter.audio;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide after more than 100 px of downward scroll while expanded, and onShow after more
 * than 50 px upward while collapsed. Scrolling the other way is not counted.
 */
public abstract class ScrollThresholdListener extends RecyclerView.OnScrollListener
{
	private int scrollAccumulator = 0;
	private boolean expanded = true;

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy)
	{
		super.onScrolled(recyclerView, dx, dy);

		// check if we've surpassed the min threshold
		if (expanded && scrollAccumulator > 100)
		{
			// surpassed the top threshold
			onHide();

			// set to 0 again for new accumulation
			scrollAccumulator = 0;
			expanded = false;
		}
		else if (!expanded && scrollAccumulator < -50)
		{
			// surpassed the bottom threshold
			onShow();

			// set to 0 again for new accumulation
			scrollAccumulator = 0;
			expanded = true;
		}

		// update the accumulator based on if we're dragging up or down
		if ((expanded && dy > 0) || (!expanded && dy < 0))
			scrollAccumulator += dy;
	}

	public abstract void onShow();

	public abstract void onHide();
}
