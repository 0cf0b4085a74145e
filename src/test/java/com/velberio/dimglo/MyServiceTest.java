/*
 * Drives MyService through Robolectric the way a user would. The activity's play button yields the
 * start intent, the service is built from it, and later input arrives as broadcasts, taps on
 * notification buttons and fake accelerometer events. Results are read back from three places: the
 * overlay windows the service added to the window manager, the inflated foreground notification
 * 1338, and the broadcasts and preferences the service leaves behind. Every helper that delivers
 * input then idles the main looper, because the service reacts only once its queued work runs.
 */
package com.velberio.dimglo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberio.dimglo.data.FilterDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/** MyService as the activity's play button starts it. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Shadow of the window manager whose view list holds every added window, the activity's and
     * the service's alike.
     */
    private final ShadowWindowManagerImpl wm =
            (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(WindowManager.class));
    /**
     * The preference file the service writes; the tests read isShakeOn and RecentFilter from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("value", 0);
    /**
     * Windows that exist before the service starts, recorded in start() so that overlays() can
     * subtract them.
     */
    private List<View> activityWindows;
    private MyService service;

    /**
     * The two flags are static, so they can carry over from one test to the next unless they are
     * reset here.
     */
    @Before
    public void resetStatics() {
        MyService.overlayVisible = false;
        MyService.favoriteOn = false;
    }

    private int addFilter(int brightness, int color, String isDefault) {
        ContentValues v = new ContentValues();
        v.put("name", "Night");
        v.put("brightness", brightness);
        v.put("color", color);
        // The value "true" marks the filter that the service applies at start; with "false" the
        // start keeps alpha 0.5 and only fav applies it.
        v.put("default_or_not", isDefault);
        v.put("colorBarPosition", 10);
        v.put("alphaBarPosition", 20);
        v.put("noOfTimesUsed", 0);
        try (FilterDatabase db = new FilterDatabase(app)) {
            // insertOrThrow gives the new row id, which the fav test compares with RecentFilter; a
            // failed insert throws instead of returning -1.
            return (int) db.getWritableDatabase().insertOrThrow("filters", null, v);
        }
    }

    /** Launcher start, permission granted, play pressed; the host creates and starts MyService. */
    private void start() {
        DimgloActivity activity = Robolectric.buildActivity(DimgloActivity.class).setup().get();
        // Granted before the click, because what the play button does depends on the overlay
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.playButton).performClick();
        // Robolectric only records the start request; the service is built from that intent two
        // lines below.
        Intent intent = shadowOf(app).getNextStartedService();
        // Taken before the service exists, so every view added later to wm belongs to the service.
        activityWindows = new ArrayList<>(wm.getViews());
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        // Runs the work the service posted during start-up before any assertion reads its windows.
        ShadowLooper.idleMainLooper(100, MILLISECONDS);
    }

    /** The service's windows, bottom to top: colour, dimming, feedback. */
    private List<View> overlays() {
        List<View> views = new ArrayList<>(wm.getViews());
        views.removeAll(activityWindows);
        return views;
    }

    private float alpha() {
        // The window alpha carries the brightness as 1 - brightness/100, so brightness 20 gives
        // 0.8 and brightness 75 gives 0.25.
        return ((WindowManager.LayoutParams) overlays().get(1).getLayoutParams()).alpha;
    }

    private int color() {
        // The background ColorDrawable holds the tint as ARGB, for example 0x55ff0000.
        return ((ColorDrawable) overlays().get(0).getBackground()).getColor();
    }

    private void send(Intent intent) {
        // Broadcasts are delivered through the main looper, so the idle on the next line is what
        // makes the service's receiver run before the caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void updating(int brightness, int color, boolean show) {
        // The extras the service reads: brightness (0 to 100 here), the ARGB colour, and whether
        // the feedback window should show the value.
        send(new Intent("updating").putExtra("brightnessValue", brightness)
                .putExtra("colorValue", color).putExtra("show", show));
    }

    private View panel() {
        // Inflates the latest notification posted under id 1338, so the icons reflect the
        // service's current state.
        return shadowOf(nm).getNotification(1338).contentView.apply(app, null);
    }

    private static int icon(View root, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which is how
        // icon states are compared.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a notification button as the user does; the host delivers its broadcast. */
    private void tap(int id) {
        // The click fires the button's pending intent, which sends the broadcast; the idle then
        // lets the service handle it.
        panel().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        // Every broadcast sent since the test began, in order, including the service's own such as
        // stopSE and shakeOff.
        for (Intent i : shadowOf(app).getBroadcastIntents()) actions.add(i.getAction());
        return actions;
    }

    private void shake(float g) {
        SensorManager sm = app.getSystemService(SensorManager.class);
        // A reading on the x axis of g times Earth gravity, so 2.75 gives about 26.97 m/s², above
        // the 2.7 g threshold that the shake tests find.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{g * SensorManager.GRAVITY_EARTH, 0, 0}).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsNotificationPanelAndThreeOverlays() {
        addFilter(20, 0x55ff0000, "true");
        start();

        assertEquals(1338, shadowOf(service).getLastForegroundNotificationId());
        List<View> windows = overlays();
        assertEquals(3, windows.size());
        for (View w : windows) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) w.getLayoutParams();
            assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
            // With both flags set, the overlays never take focus or touches, so input reaches the
            // windows below them.
            int passThrough = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            assertEquals(passThrough, p.flags & passThrough);
        }
        assertEquals(0x55ff0000, color());
        // 1 - 20/100, from the default filter's brightness of 20.
        assertEquals(0.8f, alpha(), 1e-6);
        // The feedback window starts hidden; only an updating broadcast with show set to true
        // reveals it.
        assertEquals(View.GONE, windows.get(2).findViewById(R.id.lay).getVisibility());

        View panel = panel();
        assertEquals(R.drawable.ic_pause, icon(panel, R.id.pause));
        assertEquals(R.drawable.ic_stop, icon(panel, R.id.stop));
        assertEquals(R.drawable.ic_shake_on, icon(panel, R.id.shake));
        assertEquals(R.drawable.fav_red_noti, icon(panel, R.id.play_fav));
        // These clicks send their broadcasts, but the looper is not idled, so the service never
        // handles them; only the four actions are checked.
        for (int id : new int[]{R.id.pause, R.id.stop, R.id.shake, R.id.play_fav}) panel.findViewById(id).performClick();
        List<String> sent = sent();
        assertEquals(List.of("pause", "stop", "shake", "fav"), sent.subList(sent.size() - 4, sent.size()));
    }

    @Test
    public void updatingRetintsAndShowsFeedbackGoneHidesItAfter500ms() {
        start();
        updating(75, 0x3300ff00, true);
        assertEquals(0.25f, alpha(), 1e-6);
        assertEquals(0x3300ff00, color());
        View feedback = overlays().get(2);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.lay).getVisibility());
        assertEquals("75", ((TextView) feedback.findViewById(R.id.textSeek)).getText().toString());
        // 75 is above 70, so the bright icon is shown.
        assertEquals(R.drawable.ic_bright, icon(feedback, R.id.imageBrightValue));

        send(new Intent("gone"));
        // The hide runs 500 ms after "gone": at 499 ms it is still pending, and one more
        // millisecond runs it.
        ShadowLooper.idleMainLooper(499, MILLISECONDS);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.lay).getVisibility());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(View.GONE, feedback.findViewById(R.id.lay).getVisibility());
    }

    @Test
    public void feedbackIconBoundsShowFalseAndUpdatingWhilePausedReshows() {
        start();
        View feedback = overlays().get(2);
        // Edges of the icon choice: up to 30 gives the moon, 31 to 70 gives normal, and 71 and
        // above gives bright.
        int[][] cases = {{30, R.drawable.ic_moon}, {31, R.drawable.ic_normal}, {70, R.drawable.ic_normal}, {71, R.drawable.ic_bright}};
        for (int[] c : cases) {
            updating(c[0], 0, true);
            assertEquals(String.valueOf(c[0]), ((TextView) feedback.findViewById(R.id.textSeek)).getText().toString());
            assertEquals("brightness " + c[0], c[1], icon(feedback, R.id.imageBrightValue));
        }
        updating(10, 0, false);
        // With show false the alpha still changes (1 - 10/100), but the feedback text keeps the
        // last shown value, 71.
        assertEquals(0.9f, alpha(), 1e-6);
        assertEquals("71", ((TextView) feedback.findViewById(R.id.textSeek)).getText().toString());

        send(new Intent("pause"));
        assertTrue(overlays().isEmpty());
        // An update while paused brings all three windows back instead of only storing the values;
        // the alpha is 1 - 40/100.
        updating(40, 0x22112233, false);
        assertEquals(3, overlays().size());
        assertTrue(MyService.overlayVisible);
        assertEquals(0.6f, alpha(), 1e-6);
        assertEquals(0x22112233, color());
    }

    @Test
    public void notificationButtonsPausePlayShakeFavAndStop() {
        start();
        tap(R.id.pause);
        assertTrue(overlays().isEmpty());
        assertFalse(MyService.overlayVisible);
        // While the overlays are hidden, the pause button shows the play icon; a second tap
        // re-adds all three windows.
        assertEquals(R.drawable.ic_play, icon(panel(), R.id.pause));
        tap(R.id.pause);
        assertEquals(3, overlays().size());
        assertEquals(R.drawable.ic_pause, icon(panel(), R.id.pause));

        tap(R.id.shake);
        assertFalse(prefs.getBoolean("isShakeOn", true));
        assertEquals(R.drawable.ic_stop_shake, icon(panel(), R.id.shake));
        tap(R.id.shake);
        assertTrue(prefs.getBoolean("isShakeOn", false));
        assertEquals(R.drawable.ic_shake_on, icon(panel(), R.id.shake));

        tap(R.id.play_fav);
        // No filter was added, so fav only shows this toast and leaves favoriteOn and the overlays
        // as they were.
        assertEquals("You don't have any favorite filter", ShadowToast.getTextOfLatestToast());
        assertFalse(MyService.favoriteOn);
        assertEquals(3, overlays().size());

        tap(R.id.stop);
        assertTrue(overlays().isEmpty());
        // Stop removes the overlays, broadcasts stopSE, leaves the foreground state, stops the
        // service and cancels notification 1338.
        assertTrue(sent().contains("stopSE"));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(1338));
    }

    @Test
    public void favAppliesFirstFilterWhenShownOrHiddenAndTurnsOffWhenOn() {
        int id = addFilter(20, 0x55ff0000, "false");
        start();
        // The only filter is not a default, so nothing is applied at start and the alpha is 0.5.
        assertEquals(0.5f, alpha(), 1e-6);
        assertEquals(R.drawable.like, icon(panel(), R.id.play_fav));

        tap(R.id.play_fav);
        assertTrue(MyService.favoriteOn);
        // The row id of the applied filter is saved as RecentFilter.
        assertEquals(id, prefs.getInt("RecentFilter", -1));
        assertEquals(0.8f, alpha(), 1e-6);
        assertEquals(0x55ff0000, color());
        assertEquals(R.drawable.fav_red_noti, icon(panel(), R.id.play_fav));

        // Fav while it is on turns it off and hides the overlays, so the pause button switches to
        // its play icon.
        tap(R.id.play_fav);
        assertFalse(MyService.favoriteOn);
        assertTrue(overlays().isEmpty());
        assertEquals(R.drawable.like, icon(panel(), R.id.play_fav));
        assertEquals(R.drawable.ic_play, icon(panel(), R.id.pause));
        tap(R.id.pause);
        assertEquals(3, overlays().size());

        // Brightness 90 would give alpha 0.1, but fav while hidden reapplies the filter (alpha 0.8
        // and its colour) and shows the windows again.
        updating(90, 0, false);
        tap(R.id.pause);
        tap(R.id.play_fav);
        assertEquals(3, overlays().size());
        assertEquals(0.8f, alpha(), 1e-6);
        assertEquals(0x55ff0000, color());
        assertEquals(R.drawable.ic_pause, icon(panel(), R.id.pause));

        // Hidden once more, fav turns the favourite on and shows the windows instead of turning it
        // off.
        tap(R.id.pause);
        tap(R.id.play_fav);
        assertTrue(MyService.favoriteOn);
        assertEquals(3, overlays().size());
    }

    @Test
    public void shakeHidesThenShowsTheOverlays() throws InterruptedException {
        start();
        // One shake while the overlays are shown hides all three windows and broadcasts shakeOff,
        // and the pause button shows play as it does after a pause tap.
        shake(2.75f);
        assertTrue(overlays().isEmpty());
        assertEquals("shakeOff", sent().get(sent().size() - 1));
        assertEquals(R.drawable.ic_play, icon(panel(), R.id.pause));
        tap(R.id.pause);
        assertEquals(3, overlays().size());
        tap(R.id.pause);
        Thread.sleep(1000); // ShakeDetector reads the real System.currentTimeMillis()
        // A shake while hidden, more than a second later, shows the windows again and broadcasts
        // shakeOn.
        shake(2.75f);
        assertEquals(3, overlays().size());
        assertEquals("shakeOn", sent().get(sent().size() - 1));
        assertEquals(R.drawable.ic_pause, icon(panel(), R.id.pause));
    }

    @Test
    public void shakeIgnoredBelow2point7gWithinASecondWhileOffAndAfterStop() throws InterruptedException {
        start();
        // 2.69 g is below the threshold, so nothing changes.
        shake(2.69f);
        assertEquals(3, overlays().size());

        // While shake is turned off in preferences, even a 3 g shake is ignored.
        tap(R.id.shake);
        shake(3f);
        assertEquals(3, overlays().size());
        tap(R.id.shake);
        shake(3f); // shake is on again, but this comes within a second of the last one
        assertEquals(3, overlays().size());

        tap(R.id.stop);
        Thread.sleep(1000);
        shake(3f);
        assertTrue(overlays().isEmpty());
        // After stop the shake has no effect, and neither the hide nor the show broadcast was sent
        // at any point in this test.
        assertFalse(sent().contains("shakeOff"));
        assertFalse(sent().contains("shakeOn"));
    }
}
