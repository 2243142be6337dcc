/*
 * Draws a rule-of-thirds overlay: two vertical and two horizontal lines in translucent white split
 * the view into a three-by-three grid, recomputed from the current size on every draw.
 */
package com.dranodex.gifboom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CameraGridView extends View {

    private Paint paint;

    public CameraGridView(Context context) {
        super(context);
        initPaint();
    }

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(0x99ffffff);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        // Integer division: on a 1000-pixel-wide view cells are 333 wide, lines fall at x 333 and
        // 666, and the last column gets the spare pixel (334).
        int cellWidth = w / 3;
        int cellHeight = h / 3;

        for (int i = 0; i < 2; i++) {
            canvas.drawLine(cellWidth + i * cellWidth, 0, cellWidth + i * cellWidth, h, paint);
        }

        for (int i = 0; i < 2; i++) {
            canvas.drawLine(0, cellHeight + i * cellHeight, w, cellHeight + i * cellHeight, paint);
        }
    }
}
