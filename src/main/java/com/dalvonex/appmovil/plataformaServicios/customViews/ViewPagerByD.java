/*
 * Extends ViewPager with three options read from XML attributes: turning off swiping, sizing its
 * own height to its tallest child, and a fixed page-change animation length. The constructors read
 * the attributes into fields, and those fields are then used during touch handling and measuring.
 * The custom scroller is installed only when setAdapter runs, so the animation duration is the
 * value parsed at construction.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalvonex.appmovil.R;

import java.lang.reflect.Field;

public class ViewPagerByD extends ViewPager
{
	public static final int DEFAULT_SWIPE_DURATION = 250;
	private boolean swipable;
	private boolean wrapHeight;
	private int swipeAnimationDuration;
	private Field mScroller;
	
	public ViewPagerByD(Context context)
	{
		this(context, null);
	}
	
	/**
	 * Missing attributes fall back to swiping on, no height wrapping, and DEFAULT_SWIPE_DURATION
	 * ms; recycle returns the TypedArray after the values are copied out.
	 */
	private void parseAttributes(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerByD);
		this.setSwipable(a.getBoolean(R.styleable.ViewPagerByD_swipable, true));
		this.wrapHeight = a.getBoolean(R.styleable.ViewPagerByD_wrapHeight, false);
		this.swipeAnimationDuration = a.getInt(R.styleable.ViewPagerByD_swipeAnimationDuration, DEFAULT_SWIPE_DURATION);
		a.recycle();
	}
	
	private void setupScroller(Context context)
	{
		try
		{
			// Replaces ViewPager's private mScroller field through reflection; if the lookup or
			// assignment throws, the pager keeps its own scroller.
			this.mScroller = ViewPager.class.getDeclaredField("mScroller");
			this.mScroller.setAccessible(true);
			this.mScroller.set(this, new CustomScroller(context, this.swipeAnimationDuration));
		}catch (Exception e) {
			e.getMessage();
		}
	}
	
	public ViewPagerByD(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttributes(context, attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// When swiping is off this returns false without calling super, so the pager never starts
		// a drag and its children still get the touches.
		return this.swipable && super.onInterceptTouchEvent(event);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (wrapHeight)
		{
			int maxHeight = 0;
			for (int i = 0; i < this.getChildCount(); i++)
			{
				View v = this.getChildAt(i);
				// Each child is measured with no height limit; for children of 120, 300 and 180 px
				// the pager becomes exactly 300 px tall, and with no children it becomes 0.
				v.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int height = v.getMeasuredHeight();
				if (height > maxHeight)
				{
					maxHeight = height;
				}
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return this.swipable && super.onTouchEvent(event);
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter)
	{
		super.setAdapter(adapter);
		setupScroller(this.getContext());
	}
	
	public void setSwipable(boolean swipable)
	{
		this.swipable = swipable;
	}
	
	public class CustomScroller extends Scroller
	{
		private final int mDuration;
		
		private CustomScroller(Context context, int mDuration)
		{
			super(context);
			this.mDuration = mDuration;
		}
		
		@Override
		public void startScroll(int startX, int startY, int dx, int dy)
		{
			// Both overloads use mDuration and ignore any duration ViewPager computes, so every
			// page change animates for the same time, 250 ms by default.
			this.startScroll(startX, startY, dx, dy, mDuration);
		}
		
		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration)
		{
			super.startScroll(startX, startY, dx, dy, this.mDuration);
		}
	}
}
