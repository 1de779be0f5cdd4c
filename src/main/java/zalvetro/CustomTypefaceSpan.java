/*
 * Span that both measures and draws its text with a typeface loaded from the app's fonts asset
 * folder, reusing typefaces through a cache shared by all instances.
 */
package zalvetro;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class CustomTypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    /**
     * Holds at most 12 typefaces keyed by file name; the least recently used one is evicted and
     * loaded from assets again on its next use.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<>(12);

    public CustomTypefaceSpan(Context context, String typefaceName) {
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
                    String.format("fonts/%s", typefaceName));
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setTypeface(typeface);
        textPaint.setFlags(textPaint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
