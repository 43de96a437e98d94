/*
 * A ScrollView whose touch scrolling can be turned off with setScrollingEnabled; it starts
 * enabled. While disabled, it neither intercepts nor handles touch events, so drags do not scroll
 * it.
 */
package com.dalvonex.appmovil.plataformaServicios.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollViewByD extends ScrollView {

    private boolean enableScrolling = true;

    public ScrollViewByD(Context context) {
        super(context);
    }

    public ScrollViewByD(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewByD(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollViewByD(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean scrollingEnabled(){
        return enableScrolling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the touch stream to the child views.
        return scrollingEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false tells the dispatcher this view did not take the event. Scrolling from
        // code, such as scrollTo, does not pass through here and still works.
        return scrollingEnabled() ? super.onTouchEvent(ev) : false;
    }

    public void setScrollingEnabled(boolean enabled){
        this.enableScrolling = enabled;
    }
}
