/*
 * Drives the real filter path end to end. The switch or a notification intent changes the row, the
 * running ServiceView adds a FilterView window, and the test reads its colour back by drawing the
 * overlay into a one-pixel bitmap. The expected alphas follow what the tests assert. For opacity,
 * progress p gives p / 125 * 255, so the default sbval 50 gives 102 and 100 gives 204. With
 * opacity 0 and a colour that is not black, dimming d gives d / 115 * 255.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.event.FilterEvent;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.filter.FilterView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.PreferenceStore;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils.PreferenceKeys;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen driving a real ServiceView: switch, presets, SeekBars and the service's
 * notification and step actions.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterServiceTest extends AppTest {
    private MainActivity activity;

    private Switch filterSwitch() {
        return activity.findViewById(R.id.switchFilter);
    }

    private SeekBar seekBar(int id) {
        return activity.findViewById(id);
    }

    /** The service's FilterViews among the windows added to the screen. */
    private List<View> overlays() {
        WindowManager windowManager = (WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists every view added through it; anything that is not a
        // FilterView is dropped.
        List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews());
        views.removeIf(view -> !(view instanceof FilterView));
        return views;
    }

    /** The colour the overlay draws over a transparent screen. */
    private int overlayColor() {
        // The bitmap starts fully transparent, so the pixel holds the overlay's own colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        overlays().get(0).draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }

    /** Bedtime's colour at opacity 100, allowing for the bitmap's rounding. */
    private void assertOverlayIsBedtime() {
        int color = overlayColor();
        // 204 is 100 / 125 * 255.
        assertEquals(204, Color.alpha(color));
        assertEquals(237, Color.red(color), 2);
        assertEquals(64, Color.green(color), 2);
        assertEquals(15, Color.blue(color), 2);
    }

    private void pressRight(int seekBarId) {
        // A key press counts as a user move, so it reaches FilterSeekBarListener with fromUser
        // true, unlike setProgress; in these tests it adds 1.
        seekBar(seekBarId).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    private void act(String action) {
        // Sends the same kind of start intent a notification button sends, straight to the
        // service.
        deliver(new Intent(app, ServiceView.class).setAction(action));
    }

    @Test
    public void switchRunsAndStopsTheFilter() throws Exception {
        // The stored colour has alpha 0, yet the overlay shows 204: the alpha comes from sbval
        // 100, not from int_color.
        settings.writeColumn("int_color", Color.argb(0, 237, 64, 15));
        settings.writeColumn("sbval", 100);
        settings.writeColumn("brightness_val", 0);
        activity = switchFilterOn();

        assertEquals(1, settings.readColumn(1));
        assertEquals(1, overlays().size());
        assertOverlayIsBedtime();
        assertEquals(R.layout.noti,
                shadowOf(service.get()).getLastForegroundNotification().contentView.getLayoutId());

        filterSwitch().performClick();
        assertEquals(0, settings.readColumn(1));
        assertEquals(ServiceView.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService is only recorded, so the test destroys the service itself before checking
        // that the window is gone.
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void withoutOverlayPermissionTheDialogExplains() throws Exception {
        // No overlay permission is granted here, so the check fails and the dialog opens instead
        // of the service.
        activity = (MainActivity) launch();
        filterSwitch().performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.drawoverOtherSummery),
                ((TextView) dialog.findViewById(R.id.tvInfoMessage)).getText().toString());
        // The switch bounced back, and its listener wrote on_off_status 0 on the way.
        assertFalse(filterSwitch().isChecked());
        assertEquals(0, settings.readColumn(1));
        dialog.findViewById(R.id.btnInfoCancle).performClick();
        assertFalse(dialog.isShowing());

        filterSwitch().performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnInfoOk).performClick();
        assertFalse(dialog.isShowing());
        Intent settingsScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsScreen.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), settingsScreen.getData());
        assertFalse(filterSwitch().isChecked());
    }

    @Test
    public void presetTapRecoloursTheFilter() throws Exception {
        settings.writeColumn("sbval", 100);
        settings.writeColumn("brightness_val", 0);
        activity = switchFilterOn();
        RecyclerView presets = activity.findViewById(R.id.rvTemplate);

        presets.getChildAt(1).findViewById(R.id.rowImageId).performClick();
        // Runs what the tap posted to the main thread before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, new PreferenceStore(app).getInt(PreferenceKeys.posKey, -1));
        assertEquals("1800K", ((TextView) activity.findViewById(R.id.tvTempValue)).getText().toString());
        assertTrue(presets.getChildAt(1).findViewById(R.id.rowImageId).getBackground()
                .getConstantState().equals(app.getDrawable(R.drawable.high_shape).getConstantState()));
        assertEquals(Color.argb(0, 237, 64, 15), settings.readColumn(4));
        assertOverlayIsBedtime();
    }

    @Test
    public void opacityMoveReachesFilterAndDatabase() throws Exception {
        activity = switchFilterOn();
        // The row's default sbval of 50 gives 50 / 125 * 255 = 102.
        assertEquals(102, Color.alpha(overlayColor()));

        pressRight(R.id.sbOpacity);
        assertEquals(51, settings.readColumn(5));
        // One key step moves 50 to 51; 51 / 125 * 255 truncates to 104.
        assertEquals((int) (51 / 125f * 255), Color.alpha(overlayColor()));

        // A code move is only shown, so the stored 51 stays.
        seekBar(R.id.sbOpacity).setProgress(10);
        assertEquals(51, settings.readColumn(5));
    }

    @Test
    public void dimmingMoveReachesFilterUnlessBlack() throws Exception {
        // Opacity 0 leaves only dimming, and with the colour still black, dimming 31 draws
        // nothing.
        settings.writeColumn("sbval", 0);
        activity = switchFilterOn();
        pressRight(R.id.sbDimming);
        assertEquals(31, settings.readColumn(7));
        assertEquals(0, Color.alpha(overlayColor()));

        // Posting a colour as a preset tap does makes the stored dimming visible: 31 / 115 * 255
        // truncates to 68.
        EventBus.getDefault().post(new FilterEvent(5674, Color.argb(0, 21, 170, 96)));
        assertEquals((int) (31 / 115f * 255), Color.alpha(overlayColor()));
        pressRight(R.id.sbDimming);
        assertEquals(32, settings.readColumn(7));
        assertEquals((int) (32 / 115f * 255), Color.alpha(overlayColor()));
    }

    @Test
    public void closeFromNotificationTurnsTheSwitchOff() throws Exception {
        activity = switchFilterOn();
        tapNotification(R.id.ivCloseNotification);
        // The close button's intent reaches the service, which broadcasts turn_off_switch; idling
        // the main looper delivers that local broadcast to MainActivity.
        deliver(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(filterSwitch().isChecked());
        assertEquals(0, settings.readColumn(1));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void settingsFromNotificationOpensMainScreen() throws Exception {
        activity = switchFilterOn();
        tapNotification(R.id.ivNotificationSettings);
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepActionsClampAndMoveOpacity() throws Exception {
        // Increase from 95 clamps at 100, and the bar, at its maximum, shows 100 too.
        settings.writeColumn("sbval", 95);
        activity = switchFilterOn();

        tapNotification(R.id.ivNotificationIncrease);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(100, settings.readColumn(5));
        assertEquals(204, Color.alpha(overlayColor()));
        assertEquals(100, seekBar(R.id.sbOpacity).getProgress());

        // The row is now changed without the screen knowing. Decrease clamps the column at 0,
        // while the bar, still at 100, moves by the step to 90.
        settings.writeColumn("sbval", 5);
        tapNotification(R.id.ivNotificationDecrease);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(0, settings.readColumn(5));
        assertEquals(0, Color.alpha(overlayColor()));
        assertEquals(90, seekBar(R.id.sbOpacity).getProgress());
    }

    @Test
    public void stepComesFromPreferenceThenFilterEvent() throws Exception {
        // A stored step of 20 moves the default 50 to 70. FilterEvent 3278 then sets the step to
        // 5, so decrease gives 65, and the bar follows both moves through type 7646.
        new PreferenceStore(app).putInt(app.getString(R.string.increase_decrease_brightness_by_pref), 20);
        activity = switchFilterOn();
        act("increase_brightness");
        assertEquals(70, settings.readColumn(5));
        assertEquals(70, seekBar(R.id.sbOpacity).getProgress());

        EventBus.getDefault().post(new FilterEvent(3278, 5));
        act("decrease_brightness");
        assertEquals(65, settings.readColumn(5));
        assertEquals(65, seekBar(R.id.sbOpacity).getProgress());
    }
}
