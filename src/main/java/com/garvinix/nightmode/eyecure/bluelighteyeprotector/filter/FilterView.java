/*
 * Paints a full-screen tint layer. Each draw fills the canvas first with the chosen color at a
 * fractional alpha, then with black at a second fraction that dims the screen. Each setter stores
 * its value and calls invalidate, so the next draw picks it up.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.filter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class FilterView extends View {
    private Paint paint;
    private int filterColor;
    private float filterAlpha = 0;
    private float brightness = 0;
    private int maxAlpha = 255;

    public FilterView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(filterColor);
        // setAlpha must come after setColor, because setColor replaces the alpha with the color's
        // own. Fractions are expected in 0 to 1; for example, 0.4 gives (int)(0.4 * 255) = 102.
        paint.setAlpha((int) (filterAlpha * maxAlpha));
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

        int dimColor = Color.argb((int) (brightness * maxAlpha), 0, 0, 0);
        paint.setColor(dimColor);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        invalidate();
    }

    public void setFilterColor(int filterColor) {
        this.filterColor = filterColor;
        invalidate();
    }

    public void setFilterColorAlpha(float filterAlpha) {
        this.filterAlpha = filterAlpha;
        invalidate();
    }
}
