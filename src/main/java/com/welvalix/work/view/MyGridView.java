/*
 * A GridView that lays out every row at full height instead of scrolling, and hands touches that
 * land outside any item to an OnTouchInvalidPositionListener. Each constructor installs a listener
 * returning false, so by default such touches are not consumed and go back to the parent.
 */
package com.welvalix.work.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridView extends GridView {
    OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
    }


    public MyGridView(Context context) {
        super(context);
        setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
    }


    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchInvalidPositionListener(new OnTouchInvalidPositionListener() {
            @Override
            public boolean onTouchInvalidPosition(int action) {
                return false;
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 高度不受限, 使全部条目展开显示
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    public void setOnTouchInvalidPositionListener(
            OnTouchInvalidPositionListener listener) {
        mTouchInvalidPosListener = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handledHere = false;

        // A null listener, set through the setter, gives plain GridView handling.
        if (mTouchInvalidPosListener == null) {
            handledHere = super.onTouchEvent(event);

        } else if (!isEnabled()) {
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            handledHere = isClickable() || isLongClickable();

        } else if (pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
            // The grid still gets the event so its own touch state stays current, but the
            // listener's answer is what gets returned.
            super.onTouchEvent(event);
            handledHere = mTouchInvalidPosListener
                    .onTouchInvalidPosition(event.getActionMasked());
        } else {
            handledHere = super.onTouchEvent(event);
        }
        return handledHere;

    }


    public interface OnTouchInvalidPositionListener {
        boolean onTouchInvalidPosition(int action);
    }

}
