// Stand-in for ViewPagerIndicator's CirclePageIndicator: one dot per page of an androidx ViewPager, the current page's
// dot filled; follows page changes, adapter changes and data-set changes of the pager it is given.
package com.viewpagerindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener, ViewPager.OnAdapterChangeListener {
    private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private int mCurrentPage;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            pagesChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * Style attributes beyond the View's own are ignored: this stub fixes the colours, the 3dp
     * radius and the 1dp stroke, while the library reads them from attrs and offers setters.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mStroke.setStyle(Paint.Style.STROKE);
        mStroke.setColor(Color.LTGRAY);
        mStroke.setStrokeWidth(density);
        mFill.setStyle(Paint.Style.FILL);
        mFill.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        if (view.getAdapter() == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
        if (mViewPager != view) {
            if (mViewPager != null) {
                mViewPager.removeOnPageChangeListener(this);
                mViewPager.removeOnAdapterChangeListener(this);
            }
            view.addOnPageChangeListener(this);
            view.addOnAdapterChangeListener(this);
            mViewPager = view;
        }
        observe(view.getAdapter());
        pagesChanged();
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void observe(PagerAdapter adapter) {
        if (mAdapter == adapter) return;
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
    }

    private void pagesChanged() {
        if (mViewPager != null) mCurrentPage = mViewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter) {
        observe(newAdapter);
        pagesChanged();
    }

    /**
     * This is empty here, while the library's indicator moves the filled dot with the scroll
     * offset (unless snap is set) and passes the call on to its own listener; this stub's dot
     * moves only on onPageSelected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** Dots of radius r, 3r apart, centred; each outlined, the current one filled. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        float step = mRadius * 3;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (width - step * count + mRadius) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int current = Math.min(mCurrentPage, count - 1);
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            if (i == current) canvas.drawCircle(cx, cy, mRadius, mFill);
            canvas.drawCircle(cx, cy, mRadius, mStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }
}
