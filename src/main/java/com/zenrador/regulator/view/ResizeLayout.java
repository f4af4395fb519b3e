/*
 * Tracks this layout's on-screen vertical position across draws and tells the registered
 * OnResizeListener: true on the first draw with a positive position, false on later draws below
 * the second recorded position.
 */
package com.zenrador.regulator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout
{
	private Context context;
	private OnResizeListener mListener;

	public ResizeLayout(Context context)
	{
		super(context);
		this.context = context;
	}

	public ResizeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * OnResizeListener接口
	 */
	public interface OnResizeListener
	{
		public void OnResize(boolean sizeIncreased);
	}

	/**
	 * 设置监听器
	 */
	public void setOnResizeListener(OnResizeListener listener)
	{
		mListener = listener;
	}

	/**
	 * Zero means not yet recorded, and only positive screen Y values are ever stored.
	 */
	int mY1 = 0;
	int mY2 = 0;

	/**
	 * Reused buffer, where index 1 receives the screen Y from getLocationOnScreen.
	 */
	int[] location = new int[2];

	// Records the first two on-screen Y positions and, once the second is above the first,
	// reports when the layout is drawn below the second again.
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		getLocationOnScreen(location);

		if (mY1 == 0 && mY2 == 0 && location[1] > 0)
		{
			mY1 = location[1];

			if (mListener != null)
				mListener.OnResize(true);
		}
		else if (mY1 > 0 && location[1] > 0 && mY2 == 0)
		{
			mY2 = location[1];
		}
		else if (mY1 > mY2 && location[1] > mY2)
		{
			if (mListener != null)
				mListener.OnResize(false);
		}

	}
}
