/*
 * Base activity that gives every inflated TextView an OpenSans typeface and offers whole-string
 * bold spans.
 */
package zalvetro;

import android.os.Bundle;
import android.text.SpannableString;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    public SpannableString createBoldText(String text) {
        return FontHelper.createBoldText(this, text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate, so this factory is in place before AppCompat's delegate
        // tries to set its own.
        FontHelper.applyFontFactory(this);
        super.onCreate(savedInstanceState);
    }

}
