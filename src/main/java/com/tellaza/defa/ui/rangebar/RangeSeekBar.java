/*
 * Keeps the selection as two fractions between 0 and 1, and converts them on demand to values of
 * the bounds' numeric type and to x pixels inside a one-radius margin at each end. Setters,
 * resizing and touch all update those fractions, redraw and call notifyListener, which sends both
 * values and both thumb x positions. A touch picks a thumb on ACTION_DOWN, moves it on
 * ACTION_MOVE, and flags done only for ACTION_UP. Until ready is set, only the grey track is drawn
 * and touches are refused.
 */
package com.tellaza.defa.ui.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.tellaza.defa.util.DisplayUtils;

/**
 * Horizontal bar with a min and a max thumb between two absolute values (VALUE mode: the min thumb
 * only). The listener gets the values and the thumbs' x positions; done is true when a drag ends.
 * With notifyWhileDragging false, dragging itself reports nothing until the finger is lifted.
 * The bar and thumbs lie in the lower half, clear of the value labels that the wrapper centres on it.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onValuesChanged(T minValue, T maxValue, float nX1, float nX2, boolean done);
    }

    /**
     * The bounds fix the value-to-fraction mapping, and absoluteMinValue's runtime class also
     * picks the boxed type that toValue returns.
     */
    private final T absoluteMinValue, absoluteMaxValue;
    private final RangeSeekBarLabelWrapper.BAR_MODE barMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    /**
     * Setters and range-mode drags keep normalizedMin at most normalizedMax, but a VALUE-mode drag
     * moves normalizedMin with no such clamp.
     */
    private double normalizedMin = 0d, normalizedMax = 1d;
    private int pressedThumb; // 0 none, 1 min, 2 max
    private boolean notifyWhileDragging = true;
    /**
     * False after construction when both selected values are null; either setter turns it on.
     */
    private boolean ready;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, T selectedMinValue, T selectedMaxValue,
                        Context context, RangeSeekBarLabelWrapper.BAR_MODE barMode) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.barMode = barMode;
        // The thumb radius also serves as the side margin and, times six, as the preferred height.
        radius = DisplayUtils.dpToPx(12, context);
        if (selectedMinValue != null) normalizedMin = toNormalized(selectedMinValue);
        if (selectedMaxValue != null) normalizedMax = toNormalized(selectedMaxValue);
        ready = selectedMinValue != null || selectedMaxValue != null;
        setFocusable(true);
    }

    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamps against the current max: with normalizedMax 0.4, a value mapping to 0.7 sets
        // normalizedMin to 0.4, so when widening, max must be set first.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        ready = true;
        updateLabels();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        ready = true;
        updateLabels();
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /** Thumbs are drawn and touchable only when ready (values known). */
    public void setReady(boolean ready) {
        this.ready = ready;
        invalidate();
    }

    /** Tells the listener where the thumbs are now, without counting it as a user change. */
    public void updateLabels() {
        invalidate();
        notifyListener(false);
    }

    private void notifyListener(boolean done) {
        if (listener != null) {
            listener.onValuesChanged(getSelectedMinValue(), getSelectedMaxValue(), toScreen(normalizedMin), toScreen(normalizedMax), done);
        }
    }

    private double toNormalized(T value) {
        double min = absoluteMinValue.doubleValue(), max = absoluteMaxValue.doubleValue();
        // With bounds 0 and 200, value 50 gives 0.25 and 250 clamps to 1; equal bounds return 0
        // instead of dividing by zero.
        return max == min ? 0d : Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double v = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        if (absoluteMinValue instanceof Double) return (T) Double.valueOf(v);
        if (absoluteMinValue instanceof Float) return (T) Float.valueOf((float) v);
        // Integral types round to nearest, so with bounds 0 and 10 a fraction of 0.26 reads back
        // as 3; any other Number subclass ends in the Integer branch.
        if (absoluteMinValue instanceof Long) return (T) Long.valueOf(Math.round(v));
        if (absoluteMinValue instanceof Short) return (T) Short.valueOf((short) Math.round(v));
        if (absoluteMinValue instanceof Byte) return (T) Byte.valueOf((byte) Math.round(v));
        return (T) Integer.valueOf((int) Math.round(v));
    }

    private float toScreen(double normalized) {
        // With width 300 and radius 30, fraction 0.5 maps to 30 + 0.5 × 240 = 150.
        return (float) (radius + normalized * (getWidth() - 2 * radius));
    }

    private double xToNormalized(float x) {
        int width = getWidth() - 2 * radius;
        // When the view is no wider than two radii, every x maps to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - radius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200 pixels; the height asks for six radii but never
        // exceeds a given limit.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        int height = 6 * radius;
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thumb x positions depend on the width, so the listener gets them again after each
        // resize.
        notifyListener(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre line sits 1.5 radii above the bottom but never above the middle; at six radii
        // high that is 4.5 radii down.
        float cy = Math.max(getHeight() - 1.5f * radius, getHeight() / 2f);
        paint.setStrokeWidth(radius / 3f);
        paint.setColor(Color.GRAY);
        canvas.drawLine(radius, cy, getWidth() - radius, cy, paint);
        if (!ready) return;
        boolean single = barMode == RangeSeekBarLabelWrapper.BAR_MODE.VALUE;
        float x1 = toScreen(normalizedMin), x2 = single ? x1 : toScreen(normalizedMax);
        paint.setColor(isEnabled() ? Color.WHITE : Color.LTGRAY);
        canvas.drawLine(single ? radius : x1, cy, x2, cy, paint);
        canvas.drawCircle(x1, cy, radius, paint);
        if (!single) canvas.drawCircle(x2, cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !ready) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float d1 = Math.abs(x - toScreen(normalizedMin)), d2 = Math.abs(x - toScreen(normalizedMax));
                // && binds tighter than ||, so VALUE mode always grabs the min thumb. Otherwise
                // with radius 30, min at 100, max at 160 and a touch at 140, d1 is 40 and d2 is
                // 20, so the max thumb is taken.
                if (barMode == RangeSeekBarLabelWrapper.BAR_MODE.VALUE || d1 <= d2 && d1 <= 2 * radius) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = d2 <= 2 * radius ? 2 : 0;
                }
                // A touch farther than two radii from both thumbs is declined, so other views can
                // handle it.
                if (pressedThumb == 0) return false;
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != 0) moveThumb(x);
                return pressedThumb != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == 0) return false;
                moveThumb(x);
                pressedThumb = 0;
                setPressed(false);
                // Sent even when notifyWhileDragging is off, so a release is always reported; done
                // is false after ACTION_CANCEL.
                notifyListener(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return false;
        }
    }

    private void moveThumb(float x) {
        double n = xToNormalized(x);
        boolean single = barMode == RangeSeekBarLabelWrapper.BAR_MODE.VALUE;
        if (pressedThumb == 1) normalizedMin = single ? n : Math.min(n, normalizedMax);
        else normalizedMax = Math.max(n, normalizedMin);
        invalidate();
        if (notifyWhileDragging) notifyListener(false);
    }
}
