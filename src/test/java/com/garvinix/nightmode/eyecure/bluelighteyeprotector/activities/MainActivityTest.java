/*
 * Checks what the main screen shows straight from storage. This covers the preset highlight,
 * temperature text, font and SeekBar positions taken from posKey and the settings row, the upgrade
 * of a version 1 database, and the bold title span. The first test also draws the whole window
 * into target/main-screen.png; FileOutputStream fails unless the target directory already exists.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.PreferenceStore;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils.PreferenceKeys;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import zalvetro.CustomTypefaceSpan;
import zalvetro.FontHelper;
import zalvetro.GTextView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

    /** Also the README's start command: it saves target/main-screen.png. */
    @Test
    public void launcherOpensMainScreen() throws Exception {
        // posKey 3 selects the fourth preset, whose temperature text is 2800K; sbval and
        // brightness_val set the two bars.
        new PreferenceStore(app).putInt(PreferenceKeys.posKey, 3);
        settings.writeColumn("sbval", 40);
        settings.writeColumn("brightness_val", 20);

        Activity activity = launch();

        assertEquals(MainActivity.class, activity.getClass());
        GTextView title = activity.findViewById(R.id.tvTitle);
        assertEquals(app.getString(R.string.app_name), title.getText().toString());
        // on_off_status keeps its default 0, so the switch is off and nothing is bound.
        assertFalse(((Switch) activity.findViewById(R.id.switchFilter)).isChecked());
        RecyclerView presets = activity.findViewById(R.id.rvTemplate);
        assertEquals(7, presets.getChildCount());
        for (int i = 0; i < 7; i++) {
            View icon = presets.getChildAt(i).findViewById(R.id.rowImageId);
            int color = ((BitmapDrawable) icon.getBackground()).getBitmap().getPixel(0, 0);
            // Only the selected icon gets the highlight colour; the other six share one plain
            // colour.
            assertEquals(i == 3 ? 0xFFFFEB3B : 0xFF9E9E9E, color);
        }
        TextView temperature = activity.findViewById(R.id.tvTempValue);
        assertEquals("2800K", temperature.getText().toString());
        // assertSame holds only if FontHelper hands out the same Typeface object for a file each
        // time.
        assertSame(FontHelper.loadTypeface(app, "OpenSans-Regular.ttf"), temperature.getTypeface());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.sbOpacity)).getProgress());
        assertEquals(20, ((SeekBar) activity.findViewById(R.id.sbDimming)).getProgress());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** An update finds the settings of version 1, which had no default_color_pos or brightness_val. */
    @Test
    public void versionOneSettingsAreUpgraded() throws Exception {
        // The open handle is closed before its file is deleted and replaced with a version 1 table
        // holding sbval 70.
        settings.close();
        app.deleteDatabase("BFL");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("BFL"), null);
        old.execSQL("CREATE TABLE config_table(id_key INTEGER PRIMARY KEY, on_off_status INTEGER DEFAULT 0, opacity REAL DEFAULT 0.5, str_color TEXT DEFAULT '', int_color INTEGER DEFAULT -16777216, sbval INTEGER DEFAULT 50)");
        old.execSQL("INSERT INTO config_table(id_key, sbval) VALUES (?, ?)", new Object[] {0, 70});
        old.setVersion(1);
        old.close();
        // Dropping the singleton makes getInstance open the file again, so the upgrade from
        // version 1 runs during launch.
        ReflectionHelpers.setStaticField(SettingsDatabase.class, "instance", null);

        Activity activity = launch();
        // sbval survives the upgrade at 70, and the added brightness_val reads 30 at the index
        // MainActivity uses for dimming.
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.sbOpacity)).getProgress());
        assertEquals(30, ((SeekBar) activity.findViewById(R.id.sbDimming)).getProgress());
    }

    @Test
    public void createBoldTextSpansOpenSansBold() throws Exception {
        MainActivity activity = (MainActivity) launch();
        SpannableString text = activity.createBoldText("Night Mode");
        CustomTypefaceSpan[] spans = text.getSpans(0, text.length(), CustomTypefaceSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.length(), text.getSpanEnd(spans[0]));

        TextPaint spanned = new TextPaint();
        spans[0].updateDrawState(spanned);
        // Measuring with the span's paint checks the font itself: the width matches OpenSans-Bold
        // and differs from OpenSans-Regular.
        assertEquals(widthIn("OpenSans-Bold.ttf"), spanned.measureText("Night Mode"), 0.01f);
        assertNotEquals(widthIn("OpenSans-Regular.ttf"), spanned.measureText("Night Mode"), 0.01f);
    }

    private float widthIn(String font) {
        TextPaint paint = new TextPaint();
        paint.setTypeface(FontHelper.loadTypeface(app, font));
        return paint.measureText("Night Mode");
    }
}
