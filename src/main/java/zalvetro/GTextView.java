/*
 * TextView that paints its text with a diagonal linear gradient from R.color.startColor at the
 * top-left corner to R.color.endColor at the bottom-right.
 */
package zalvetro;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;

public class GTextView extends TextView {

    public GTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GTextView(Context context, AttributeSet attrs) {super(context, attrs);}

    public GTextView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {super(context, attrs, defStyleAttr, defStyleRes);}

    // Use the body function of onLayout to get size information
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilt only when the bounds change, because the size is known only after layout; for a
        // 200 by 50 view the gradient runs from (0,0) to (200,50), and CLAMP keeps the end colours
        // past those points.
        if (changed)
            getPaint().setShader(
                new LinearGradient(0,0,getWidth(),getHeight(),
                    ContextCompat.getColor(getContext(),R.color.startColor),
                    ContextCompat.getColor(getContext(),R.color.endColor),
                    Shader.TileMode.CLAMP));
    }
}
