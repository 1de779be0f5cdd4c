/*
 * Swaps fonts as an activity inflates its layout: applyFontFactory installs an inflater factory
 * that builds each view itself and gives TextViews an OpenSans file picked from their existing
 * style. Typefaces are loaded from the fonts assets once per file name and kept in a static map.
 * createBoldText wraps a whole string in a bold span.
 */
package zalvetro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontHelper {

    /**
     * Never evicted, and separate from CustomTypefaceSpan's cache, so the bold file can be loaded
     * into both.
     */
    private static Map<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, final String fileName) {
        Typeface typeface = typefaceCache.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            typefaceCache.put(fileName, typeface);
        }
        return typeface;
    }

    public static SpannableString createBoldText(Activity activity, String text) {
        SpannableString spannableString = new SpannableString(text);
        CustomTypefaceSpan spBold = new CustomTypefaceSpan(activity, "OpenSans-Bold.ttf");
        // The span runs from 0 to length, so the whole string is bold; EXCLUSIVE_EXCLUSIVE leaves
        // text inserted at either end unstyled.
        spannableString.setSpan(spBold, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public static View createViewOrFallback(String name, Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = null;
        try {
            // The name is tried as given first, which works for fully qualified tags; a bare tag
            // such as TextView fails here and is retried with the android.widget prefix.
            view = layoutInflater.createView(name, null, attrs);
        } catch (Exception e) {
            try {
                view = layoutInflater.createView("android.widget." + name, null, attrs);
            } catch (Exception e1) {
                //returning null lets the inflater create the view itself
            }
        }
        return view;
    }

    public static void applyFontFactory(final Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // A null result lets the inflater build the view itself, and that view keeps its
                // font.
                View view = createViewOrFallback(name, context, attrs);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    applyTypeface(textView, activity);
                }
                return view;
            }
        });
    }

    public static void applyTypeface(TextView textView, Context context) {
        if (textView != null) {
            String fileName = "OpenSans-Regular.ttf";
            // Bold wins: bold-italic gets OpenSans-Bold, italic alone gets SemiBold, and anything
            // else, including a null typeface, gets Regular.
            if (textView.getTypeface() != null && textView.getTypeface().isBold()) {
                fileName = "OpenSans-Bold.ttf";
            } else if (textView.getTypeface() != null && textView.getTypeface().isItalic()) {
                fileName = "OpenSans-SemiBold.ttf";
            }
            Typeface typeface = loadTypeface(context, fileName);
            textView.setTypeface(typeface);
        }
    }
}
