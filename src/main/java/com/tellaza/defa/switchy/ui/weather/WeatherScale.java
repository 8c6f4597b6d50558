package com.tellaza.defa.switchy.ui.weather;

import com.tellaza.defa.util.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Horizontal 24-hour scale. It draws a baseline at y=5, a tick at each 24th of the width, and
 * full-height ticks at each quarter of the width. The inner quarters are labelled 06:00, 12:00 and
 * 18:00.
 */
public class WeatherScale extends View {

    public Paint textPaint = new Paint();
    public Paint tickPaint;

    public int majorTickHeight = DisplayUtils.dpToPx(15, getContext());
    public int halfMajorTickHeight = DisplayUtils.dpToPx(10, getContext());
    public int minorTickHeight = DisplayUtils.dpToPx(7, getContext());
    public int textMargin = DisplayUtils.dpToPx(25, getContext());

    public int textWidth;

    public WeatherScale(Context context) {
        super(context);

        textPaint.setTextSize(DisplayUtils.dpToPx(10, getContext()));
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);

        tickPaint = new Paint();
        tickPaint.setColor(Color.parseColor("#666666"));

        // Measured once so each label can be centred on its tick. If the text size changes later,
        // this must be measured again.
        textWidth = (int) textPaint.measureText("00:00");
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawLine(1, 5, getWidth()-2, 5, tickPaint);

        int totalWidth = getWidth();
        int spaceBetweenHours = totalWidth/4;
        // Six steps per quarter give hourly ticks. For example, a width of 480 gives 120 px per
        // quarter and 20 px per step.
        int minorTicks = spaceBetweenHours/6;

        // too narrow to place any ticks
        if (minorTicks <= 0) {
            // This also keeps the width at 24 or more, so each hourly tick gets its own pixel.
            return;
        }

        // One step per hour. Each position is worked out from the full width, so major ticks,
        // labels and the end tick are drawn even when the width does not divide evenly.
        for(int step = 0; step <= 24; step++) {
            int i = step * totalWidth / 24;
            if(i == 0) {
                // tick for 0 (dark)
                canvas.drawLine(1, 5, 1, majorTickHeight, tickPaint);
            } else if(i == totalWidth) {
                // tick for 24 (dark)
                canvas.drawLine(i-2, 5, i-2, majorTickHeight, tickPaint);
            } else if(step % 6 == 0) {
                // labelled tick for 06:00, 12:00 and 18:00 (dark)
                canvas.drawLine(i, 5, i, majorTickHeight, tickPaint);
                switch (step/6) {
                    case 1: canvas.drawText("06:00", i-textWidth/2, textMargin, textPaint); break;
                    case 2: canvas.drawText("12:00", i-textWidth/2, textMargin, textPaint); break;
                    case 3: canvas.drawText("18:00", i-textWidth/2, textMargin, textPaint); break;
                }
            } else if(step % 3 == 0) {
                // tick halfway between labelled ticks (middle)
                canvas.drawLine(i, 5, i, halfMajorTickHeight, tickPaint);
            } else {
                // hourly tick (minor)
                canvas.drawLine(i, 5, i, minorTickHeight, tickPaint);
            }
        }
    }
}
