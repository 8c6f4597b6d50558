/*
 * Wraps a RangeSeekBar<Integer> in a RelativeLayout with two value labels and two alert labels
 * that follow the bar's thumbs. The wrapper registers itself as the bar's change listener. Each
 * onValuesChanged moves the labels to the thumb x positions it receives, rewrites the value texts
 * and then passes the done flag to an optional OnRangeChangedListener. Which labels appear depends
 * on the BAR_MODE fixed at construction, and all labels start hidden until showLabels runs.
 * Selected values are read and written straight through to the inner bar.
 */
package com.tellaza.defa.ui.rangebar;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellaza.defa.R;
import com.tellaza.defa.util.DisplayUtils;

public class RangeSeekBarLabelWrapper extends RelativeLayout implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {

    public final RangeSeekBar<Integer> seekBar;

    public final TextView minAlertText;
    public final TextView maxAlertText;

    public final TextView minValueText;
    public final TextView maxValueText;

    public final String symbol;
    /**
     * Fixed at construction; it decides the bar's range offset, which labels showLabels reveals
     * and whether end values read as OFF.
     */
    public final BAR_MODE barMode;
    public OnRangeChangedListener onRangeChangedListener;

    public RangeSeekBarLabelWrapper(Context context,
                                    int absoluteMinValue,
                                    int absoluteMaxValue,
                                    Integer selectedMinValue,
                                    Integer selectedMaxValue,
                                    BAR_MODE barMode,
                                    String symbol
    ) {
        super(context);
        this.symbol = symbol;
        this.barMode = barMode;

        // In LIMITER mode the bar's range is widened by one step on each side, so limits 5 and 30
        // build a bar spanning 4 to 31. Those extra end steps are the values that onValuesChanged
        // compares against the bar's absolute limits.
        int offset = barMode.equals(BAR_MODE.LIMITER) ? 1 : 0;

        seekBar = new RangeSeekBar<>(absoluteMinValue - offset, absoluteMaxValue + offset, selectedMinValue, selectedMaxValue, context, barMode);
        seekBar.setNotifyWhileDragging(false);
        seekBar.setOnRangeSeekBarChangeListener(this);

        minAlertText = getAlertText();
        maxAlertText = getAlertText();
        minValueText = getValueText();
        maxValueText = getValueText();

        this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setPadding(DisplayUtils.dpToPx(8, getContext()), 0, DisplayUtils.dpToPx(8, getContext()), 0);

        this.setGravity(Gravity.CENTER_VERTICAL);

        // Children are added in this order so the seek bar, added last, draws above all four
        // labels.
        this.addView(minAlertText);
        this.addView(maxAlertText);
        this.addView(minValueText);
        this.addView(maxValueText);
        this.addView(seekBar);
    }

    /**
     * Builds a hidden, single-line alert caption that is 200 px wide and 80 dp tall, with its text
     * anchored to the bottom. onValuesChanged halves that fixed 200 px width to centre the caption
     * on a thumb.
     */
    private TextView getAlertText() {
        TextView textView = new TextView(getContext());
        textView.setShadowLayer(5.5f, 2f, 2f, 0xff000000);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(200, DisplayUtils.dpToPx(80, getContext())));
        textView.setIncludeFontPadding(true);
        textView.setGravity(Gravity.CENTER |  Gravity.BOTTOM);
        textView.setText(getContext().getString(R.string.alert).toUpperCase());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        textView.setSingleLine(true);
        textView.setVisibility(GONE);
        return textView;
    }

    /**
     * Builds a hidden value label of exactly two lines with line spacing shrunk to 0.8. It is also
     * 200 px wide, so the same centring arithmetic applies.
     */
    private TextView getValueText() {
        TextView minValueText = new TextView(getContext());
        minValueText.setLines(2);
        minValueText.setLineSpacing(0, 0.8f);
        minValueText.setShadowLayer(5.5f, 2f, 2f, 0xff000000);
        minValueText.setLayoutParams(new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT));
        minValueText.setGravity(Gravity.CENTER |  Gravity.BOTTOM);
        minValueText.setVisibility(GONE);
        minValueText.setMaxLines(2);
        minValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return minValueText;
    }

    public Integer getSelectedMaxValue() {
        return seekBar.getSelectedMaxValue();
    }

    public Integer getSelectedMinValue() {
        return seekBar.getSelectedMinValue();
    }

    /**
     * Hides all four labels and marks the bar not ready; showLabels brings the labels back
     * according to barMode.
     */
    public void hide() {
        minValueText.setVisibility(GONE);
        maxValueText.setVisibility(GONE);

        minAlertText.setVisibility(GONE);
        maxAlertText.setVisibility(GONE);

        seekBar.setReady(false);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // seekBar is still null if this override runs from the superclass constructor, before the
        // final field is assigned, so the check guards calls made that early.
        if (seekBar != null)
            seekBar.invalidate();
    }

    /**
     * Interactive labels are white at 18 sp, otherwise light grey at 14 sp, and the bar is enabled
     * to match. Alert labels keep their style.
     */
    public void setInteractive(boolean interactive) {
        minValueText.setTextColor(interactive ? Color.WHITE : Color.LTGRAY);
        maxValueText.setTextColor(interactive ? Color.WHITE : Color.LTGRAY);

        minValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, interactive ? 18 : 14);
        maxValueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, interactive ? 18 : 14);

        seekBar.setEnabled(interactive);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
        this.onRangeChangedListener = onRangeChangedListener;
    }

    /**
     * Writes through to the bar, then redraws both wrapper and bar through the overridden
     * invalidate.
     */
    public void setSelectedMaxValue(int selectedMaxValue) {
        seekBar.setSelectedMaxValue(selectedMaxValue);
        this.invalidate();
    }

    public void setSelectedMinValue(int selectedMinValue) {
        seekBar.setSelectedMinValue(selectedMinValue);
        this.invalidate();
    }

    /**
     * VALUE mode shows only the minimum value label. LIMITER shows both value labels and both
     * alert labels.
     */
    public void showLabels() {
        if (barMode.equals(BAR_MODE.VALUE)) {
            minValueText.setVisibility(VISIBLE);
            maxValueText.setVisibility(GONE);
            minAlertText.setVisibility(GONE);
            maxAlertText.setVisibility(GONE);
        } else if (barMode.equals(BAR_MODE.LIMITER)) {
            minValueText.setVisibility(VISIBLE);
            maxValueText.setVisibility(VISIBLE);
            minAlertText.setVisibility(VISIBLE);
            maxAlertText.setVisibility(VISIBLE);
        }
    }

    /**
     * Redraws the wrapper and bar before asking the bar to refresh its own labels.
     */
    public void updateLabels() {
        this.invalidate();
        seekBar.updateLabels();
    }

    /**
     * VALUE shows a single value label; LIMITER widens the range for OFF ends and shows all four
     * labels.
     */
    public enum BAR_MODE {
        VALUE, LIMITER;
    }

    @Override
    public void onValuesChanged(Integer minValue, Integer maxValue, float nX1, float nX2, boolean done) {

        LayoutParams minValueTxtParam = (LayoutParams) minValueText.getLayoutParams();
        minValueTxtParam.leftMargin = (int) (nX1 - minValueTxtParam.width / 2f);
        minValueText.setLayoutParams(minValueTxtParam);
        // In LIMITER mode a value equal to the bar's absolute limit shows the upper-cased OFF
        // string. Otherwise temperature_pin_value is formatted with the value and symbol.
        minValueText.setText(minValue.equals(seekBar.getAbsoluteMinValue()) && barMode.equals(BAR_MODE.LIMITER) ? getContext().getString(R.string.off).toUpperCase() : String.format(getContext().getResources().getString(R.string.temperature_pin_value), minValue, symbol));

        LayoutParams maxValueTxtParam = (LayoutParams) maxValueText.getLayoutParams();
        maxValueTxtParam.leftMargin = (int) (nX2 - maxValueTxtParam.width / 2f);
        maxValueText.setLayoutParams(maxValueTxtParam);
        maxValueText.setText(maxValue.equals(seekBar.getAbsoluteMaxValue()) && barMode.equals(BAR_MODE.LIMITER) ? getContext().getString(R.string.off).toUpperCase() : String.format(getContext().getResources().getString(R.string.temperature_pin_value), maxValue, symbol));

        // Alert labels reuse the same x positions, so each one sits over its value label.
        LayoutParams minAlertTxtParam = (LayoutParams) minAlertText.getLayoutParams();
        minAlertTxtParam.leftMargin = (int) (nX1 - minAlertTxtParam.width / 2f);
        minAlertText.setLayoutParams(minAlertTxtParam);

        LayoutParams maxAlertTxtParam = (LayoutParams) maxAlertText.getLayoutParams();
        maxAlertTxtParam.leftMargin = (int) (nX2 - maxAlertTxtParam.width / 2f);
        maxAlertText.setLayoutParams(maxAlertTxtParam);

        // The listener is optional, and done is passed on unchanged from the bar.
        if (onRangeChangedListener != null)
            onRangeChangedListener.onRangeChanged(done);
    }

    /**
     * Receives the bar's done flag after the labels have been repositioned.
     */
    public interface OnRangeChangedListener {
        void onRangeChanged(boolean done);
    }
}
