/*
 * Robolectric tests that drive the main screen through clicks, touches and broadcasts, then check
 * icons, dialogs, stored preferences, filter rows in the database and the service that gets
 * started. Each test resets the shared static flags, builds the activity with start(), and idles
 * the main looper by fixed times so animations and delayed rematch work can finish. Helpers read
 * views, dialogs and popups through Robolectric shadows, seed filters straight into the filters
 * table and create MyService from the intent the activity started. RecentFilter in the "value"
 * preferences holds the matched filter's id, or -1 once nothing matches.
 */
package com.velberio.dimglo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.velberio.dimglo.data.FilterDatabase;
import com.velberio.dimglo.data.FilterItem;
import com.velberio.dimglo.utils.ShakeGuideDialog;
import com.velberio.dimglo.utils.XiomiSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DimgloActivityTest {
    /**
     * Toast text expected whenever the filter that is playing is deleted from either list.
     */
    private static final String STOP_FIRST = "You have to stop this filter first";
    /**
     * Ids of the filters list dialog's list and of the limit dialog's delete list, used with the
     * row and names helpers.
     */
    private static final int FILTERS = R.id.showFilterListRecycleView, LIMIT = R.id.deleteFiltersList;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests rely on this reading and writing the same database the activity uses, so seeded
     * rows are seen by the screen and its edits can be read back.
     */
    private final FilterDatabase db = new FilterDatabase(app);
    private ActivityController<DimgloActivity> controller;
    private DimgloActivity activity;

    /**
     * Static fields outlive a single test, so they are reset before each one to keep overlay,
     * favourite and removal state from leaking between tests.
     */
    @Before
    public void resetStatics() {
        MyService.overlayVisible = false;
        MyService.favoriteOn = false;
        FilterDatabase.removedCount = -1;
    }

    /**
     * Calling it a second time in one test builds a fresh activity over the same preferences and
     * database, which is how the tests check what survives a relaunch.
     */
    private void start() {
        // setup() runs create, start, postCreate, resume and visible, so the views are attached
        // and laid out before the test touches them.
        controller = Robolectric.buildActivity(DimgloActivity.class).setup();
        activity = controller.get();
        idle(100); // lets the first global layout pass run
    }

    /**
     * Advances the paused main looper's clock by ms and runs all work due by then, so posted
     * delays and animations fire at known times.
     */
    private static void idle(long ms) { ShadowLooper.idleMainLooper(ms, MILLISECONDS); }
    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences prefs() { return app.getSharedPreferences("value", 0); }
    private int recent() { return prefs().getInt("RecentFilter", 0); }
    private int progress() { return ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress(); }
    /**
     * Icons are compared by the drawable resource they were created from, read through the shadow,
     * not by pixels.
     */
    private static int img(View view) { return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId(); }
    private int img(int id) { return img(activity.findViewById(id)); }
    private void click(int id) { activity.findViewById(id).performClick(); }

    private void menu() { click(R.id.menu); idle(600); } // waits out the panel and icon animations

    /**
     * The most recently shown dialog; assertSame against an earlier one later proves that no new
     * dialog was shown.
     */
    private static Dialog dialog() { return ShadowDialog.getLatestDialog(); }
    private static void click(Dialog dialog, int id) { dialog.findViewById(id).performClick(); }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Places the touch at that fraction of the view's full width, padding included, and 1 px from
     * its top.
     */
    private static void touchAt(View bar, int action, float at) { touch(bar, action, bar.getWidth() * at, 1); }

    private static void touch(View view, int action, float x, float y) {
        // Down time and meta state are 0; the event is recycled after dispatch because obtain
        // takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Touches the brightness slider at the given progress values in turn and lets go at the last. */
    private void drag(int... progress) {
        SeekBar bar = activity.findViewById(R.id.seekBar);
        // The track width excludes padding, matching how a SeekBar turns a touch x into progress.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // With no values only an ACTION_UP at x 0 is sent.
        float x = 0, y = bar.getHeight() / 2f;
        for (int i = 0; i < progress.length; i++) {
            // Example: with a 240 px track and getMax() of 120, progress 30 lands 60 px right of
            // the left padding.
            x = bar.getPaddingLeft() + Math.round(progress[i] * width / (float) bar.getMax());
            // The first point is a press and later ones are moves; the ACTION_UP at the last x
            // ends the gesture so release handling runs.
            touch(bar, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    /** Collapses the panel if needed and presses the play button, which is save there. */
    private Dialog openSave() {
        // panelExpanded is read straight from the activity; calling menu() on an already collapsed
        // panel would expand it again.
        if (activity.panelExpanded) menu();
        click(R.id.playButton);
        return dialog();
    }

    private static void enter(Dialog save, String name) {
        ((EditText) save.findViewById(R.id.filterNameBox)).setText(name);
        // Typing and saving are separate steps, so one open dialog can take several attempts, as
        // the validation test does.
        click(save, R.id.button_save);
    }

    private void insert(String name, int brightness, int color, boolean isDefault, int uses) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("brightness", brightness);
        values.put("color", color);
        // The default flag is stored as the text "true" or "false", the form the tests read back
        // through defaultOrNot.
        values.put("default_or_not", String.valueOf(isDefault));
        // Slider positions are fixed; only name, brightness, colour, default flag and use count
        // vary between seeded rows.
        values.put("colorBarPosition", 20);
        values.put("alphaBarPosition", 150);
        values.put("noOfTimesUsed", uses);
        // insertOrThrow raises SQLException on a failed insert instead of returning -1, so a bad
        // seed fails the test at once.
        db.getWritableDatabase().insertOrThrow("filters", null, values);
    }

    private FilterItem filter(String name) {
        // Exact, case-sensitive name match; null when no row has the name, which the delete tests
        // assert.
        for (FilterItem item : db.getFilters()) if (item.name.equals(name)) return item;
        return null;
    }

    /** The list once it has laid out its rows. */
    private static ViewGroup list(Dialog dialog, int listId) {
        // Draining the main looper first lets pending layout and list updates run, so the children
        // reflect the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.findViewById(listId);
    }
    private static int visibility(Dialog dialog, int id) { return dialog.findViewById(id).getVisibility(); }

    private static View row(Dialog dialog, int listId, int row, int viewId) {
        // row is a child index on screen, which equals the list position only while every row
        // fits; hence the taller h1000dp config in the ten-row tests.
        return list(dialog, listId).getChildAt(row).findViewById(viewId);
    }

    private static List<String> names(Dialog dialog, int listId, int nameId) {
        List<String> names = new ArrayList<>();
        ViewGroup list = list(dialog, listId);
        // Only laid-out children are read, so rows off screen are not listed.
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        return names;
    }

    private List<String> filterNames(Dialog dialog) { return names(dialog, FILTERS, R.id.showFiltersListFilterName); }

    /** Opens the more menu and returns the item with the given id in its popup. */
    private View more(int id) {
        click(R.id.more);
        // The item is looked up in the popup's own content view, since the popup's items are not
        // in the activity's view tree.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private Intent lastBroadcast(String action) {
        Intent last = null;
        // Scans every broadcast sent through the application and keeps the last one with that
        // action, so earlier slider updates are ignored; null when none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) if (action.equals(intent.getAction())) last = intent;
        return last;
    }

    /** Creates MyService as the host does, from the intent the activity started. */
    private MyService runService() {
        // Takes the next start request from the application's record of started services; each
        // call consumes one, so every play needs its own runService.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), intent.getComponent().getClassName());
        // Robolectric records startService without running the service, so it is created and given
        // one start command here, then the looper is idled so its posted work runs.
        MyService service = Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** With the overlay permission, saves the current settings as a filter and plays them. */
    private MyService playSavedFilter(String name) {
        // Overlay permission has to be granted before start, so play starts the service instead of
        // showing the permission dialog.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        enter(openSave(), name);
        // Saving leaves the panel collapsed; menu() expands it again so the play button plays
        // rather than saves.
        menu();
        click(R.id.playButton);
        return runService();
    }

    @Test
    public void launchShowsQuoteButtonsAndShakeGuideUntilGotIt() {
        start();
        List<String> quotes = Arrays.asList(app.getResources().getStringArray(R.array.quote));
        // The quote shown is not fixed here, so its index in the quote array picks the expected
        // author and main image.
        int index = quotes.indexOf(((TextView) activity.findViewById(R.id.text_quote)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.q_name)[index],
                ((TextView) activity.findViewById(R.id.text5)).getText().toString());
        // Indexed in parallel with the quote array.
        int[] images = {R.drawable.img1, R.drawable.img2, R.drawable.img3, R.drawable.img4, R.drawable.img5,
                R.drawable.img8, R.drawable.img7};
        assertEquals(images[index], img(R.id.imgMain));
        assertEquals(R.drawable.up, img(R.id.menu));
        assertEquals(R.drawable.start, img(R.id.playButton));
        assertEquals(R.drawable.fav, img(R.id.fav_save));
        assertEquals(R.drawable.more, img(R.id.more));

        // On fresh preferences the shake guide is the latest dialog and is showing.
        Dialog guide = dialog();
        assertTrue(guide instanceof ShakeGuideDialog && guide.isShowing());
        click(guide, R.id.got_it);
        assertFalse(guide.isShowing());
        // Got it stores showEditor false, so on the relaunch below no new dialog appears and the
        // latest is still this one.
        assertFalse(prefs().getBoolean("showEditor", true));
        start();
        assertSame(guide, dialog());
    }

    @Test
    public void xiaomiDialogOpensItsSettingsAndNeverStopsIt() {
        // The manufacturer is set before start so the activity's launch check sees it.
        ShadowBuild.setManufacturer("Xiaomi");
        // showEditor is preset to false so the shake guide stays away and the latest dialog is the
        // manufacturer dialog.
        prefs().edit().putBoolean("showEditor", false).commit();
        start();
        Dialog mi = dialog();
        assertTrue(mi.isShowing());
        click(mi, R.id.mi_guide);
        // The guide button starts XiomiSettingActivity.
        assertEquals(XiomiSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Never stores AlertBox false, so the relaunch shows no new dialog.
        click(mi, R.id.mi_never);
        assertFalse(mi.isShowing());
        assertFalse(prefs().getBoolean("AlertBox", true));
        start();
        assertSame(mi, dialog());
    }

    @Test
    public void playAppliesDefaultFilterStartsServiceAndPlayAgainStopsIt() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        enter(openSave(), "Evening");
        menu();
        // Read back from the database for the id, brightness and colour that play must apply.
        FilterItem evening = filter("Evening");

        // With the panel expanded the button plays; the only saved filter is the default, so it is
        // the one applied.
        click(R.id.playButton);
        assertEquals(R.drawable.pause, img(R.id.playButton));
        assertEquals(R.drawable.fav_red, img(R.id.fav_save));
        assertEquals(evening.id, recent());
        assertEquals(evening.brightness, prefs().getInt("brightness", -1));
        // The slider sits at brightness plus 20, the inverse of the above-30 branch of the
        // mapping: brightness 40 would sit at progress 60, and 60 - 20 maps back to 40.
        assertEquals(evening.brightness + 20, progress());
        assertEquals(evening.color, prefs().getInt("color", -1));
        assertEquals(evening.color, lastBroadcast("updating").getIntExtra("colorValue", -1));
        // Robolectric does not run started services, so the service is built here before
        // overlayVisible is checked.
        runService();
        assertTrue(MyService.overlayVisible);

        click(R.id.playButton);
        assertEquals(R.drawable.start, img(R.id.playButton));
        // Stopping clears RecentFilter back to -1.
        assertEquals(-1, recent());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void playWithoutOverlayPermissionOpensItsSettingsOrTheNotFoundDialog() {
        // Overlay permission is left at Robolectric's default, not granted, so play shows the
        // permission dialog and starts no service.
        start();
        click(R.id.playButton);
        Dialog permission = dialog();
        assertEquals(R.drawable.start, img(R.id.playButton));
        assertNull(shadowOf(app).getNextStartedService());
        click(permission, R.id.goto_settings);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(500, request.requestCode);
        assertFalse(permission.isShowing());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, which
        // is what brings up the not-found dialog.
        shadowOf(app).checkActivities(true);
        click(R.id.playButton);
        click(dialog(), R.id.goto_settings);
        Dialog notFound = dialog();
        assertTrue(notFound.isShowing());
        click(notFound, R.id.ok);
        assertFalse(notFound.isShowing());

        menu();
        drag(0, 60, 120);
        // The shake guide from first launch is still open, so it is left out; three slider changes
        // without permission must leave exactly one other dialog showing, not one per change.
        int open = 0;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.isShowing() && !(shown instanceof ShakeGuideDialog)) open++;
        assertEquals(1, open);
    }

    @Test
    public void brightnessSliderFeedsServiceStoresOnReleaseAndRematchesAfterDelay() {
        MyService service = playSavedFilter("Dusk");
        // menu() collapses the panel again, showing the settings area before the drag.
        menu();

        // Progress 50 maps to brightness 50 - 20 = 30, the value the service's slider label and
        // the stored brightness show below.
        drag(50);
        // A manual change clears RecentFilter at once, before any rematch.
        assertEquals(-1, recent());
        idle(100);
        // 100 ms after release the service's slider readout is visible; 500 ms later it is gone
        // again.
        assertEquals(View.VISIBLE, service.sliderLayout.getVisibility());
        assertEquals("30", ((TextView) service.sliderLayout.findViewById(R.id.textSeek)).getText().toString());
        assertEquals(30, prefs().getInt("brightness", -1));
        idle(500);
        assertEquals(View.GONE, service.sliderLayout.getVisibility());

        // Progress 62 is brightness 42; the test expects the rematch to find Dusk between 2400 and
        // 2600 ms after release, not earlier.
        drag(62);
        idle(2400);
        assertEquals(-1, recent());
        idle(200);
        assertEquals(filter("Dusk").id, recent());

        drag(62);
        // Destroying the screen before the delay elapses must drop the pending rematch, so
        // RecentFilter stays -1.
        controller.pause().stop().destroy();
        idle(2600);
        assertEquals(-1, recent());
    }

    @Test // rule: 0..120 -> i/3 up to 30, i-20 above
    public void brightnessMappingBreaksBetween30And31() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        menu();
        // Progress and expected brightness pairs: 29/3 = 9 and 30/3 = 10 by integer division, then
        // 31 - 20 = 11 and 120 - 20 = 100.
        int[][] cases = {{29, 9}, {30, 10}, {31, 11}, {120, 100}};
        for (int[] c : cases) {
            // Starting each drag at 0 forces a change before the target value is reached.
            drag(0, c[0]);
            assertEquals("progress " + c[0], c[1], prefs().getInt("brightness", -1));
            assertEquals("progress " + c[0], c[1], lastBroadcast("updating").getIntExtra("brightnessValue", -1));
        }
        // A relaunch restores the slider from the last stored brightness: 100 + 20 = 120.
        start();
        assertEquals(120, progress());
    }

    @Test
    public void colourSliderStoresAndSendsFromItsSecondChangeAndRematchesAfterDelay() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        menu();
        View bar = activity.findViewById(R.id.colorSlider);
        // The first touch alone stores and sends nothing.
        touchAt(bar, MotionEvent.ACTION_DOWN, 0.1f);
        assertFalse(prefs().contains("color"));
        assertNull(lastBroadcast("updating"));
        // The second change, at 60% of the width, is the first to store the colour and broadcast
        // it; release then leaves the values checked below.
        touchAt(bar, MotionEvent.ACTION_MOVE, 0.6f);
        touchAt(bar, MotionEvent.ACTION_UP, 0.6f);
        int color = prefs().getInt("color", 0);
        assertTrue(color != 0 && prefs().getInt("colorBarPosition", -1) > 50);
        assertEquals(200, prefs().getInt("alphaBarPosition", -1));
        assertEquals(color, lastBroadcast("updating").getIntExtra("colorValue", 0));
        runService();

        drag(80);
        idle(2600); // the brightness match finds nothing yet
        // Saves the current brightness and colour as Tint, then closes the success view.
        enter(openSave(), "Tint");
        dialog().dismiss();
        // Moving to 20% clears RecentFilter at once; moving back to 60% restores the saved colour,
        // and after the delay the rematch finds Tint.
        touchAt(bar, MotionEvent.ACTION_DOWN, 0.2f);
        assertEquals(-1, recent());
        touchAt(bar, MotionEvent.ACTION_MOVE, 0.6f);
        idle(2600);
        assertEquals(filter("Tint").id, recent());
    }

    @Test
    public void menuAndDragCollapseAndExpandThePanel() {
        start();
        View settings = activity.findViewById(R.id.layout2);
        // The menu icon flips at once, while the play icon only changes after the 600 ms
        // animation.
        click(R.id.menu);
        assertFalse(activity.panelExpanded);
        assertEquals(R.drawable.down, img(R.id.menu));
        idle(600);
        assertEquals(R.drawable.save_icon, img(R.id.playButton));
        assertEquals(View.VISIBLE, settings.getVisibility());
        click(R.id.menu);
        assertTrue(activity.panelExpanded);
        // Expanding hides the settings area at once, before the animation ends.
        assertEquals(View.GONE, settings.getVisibility());
        idle(600);
        assertEquals(R.drawable.start, img(R.id.playButton));

        View panel = activity.findViewById(R.id.layout1);
        // Vertical drag on the panel: 200 px up still leaves it expanded, 250 px up collapses it,
        // so the threshold lies between the two.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 500);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 300);
        assertTrue(activity.panelExpanded);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 250);
        assertFalse(activity.panelExpanded);
        idle(600);
        assertEquals(R.drawable.save_icon, img(R.id.playButton));
        // Dragging 250 px down expands it again.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 250);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 500);
        assertTrue(activity.panelExpanded);
    }

    @Test
    public void emptyListThenSaveStoresCapitalisedNameAsFirstDefaultAndDoneListsIt() {
        start();
        // With no filters, the favourites button opens the list dialog in its empty state.
        click(R.id.fav_save);
        Dialog empty = dialog();
        assertEquals(View.VISIBLE, visibility(empty, R.id.noItemsBlock));
        assertEquals(View.GONE, visibility(empty, R.id.itemBlocks));
        click(empty, R.id.noFiltersClose);
        assertFalse(empty.isShowing());

        Dialog save = openSave();
        // The suggested name is "Filter" plus the number of saved filters plus one: Filter 1 here,
        // Filter 2 after one save, Filter 1 again once all are deleted.
        assertEquals("Filter 1", text(save, R.id.filterNameBox));
        // Outer and repeated spaces are dropped and each word capitalised, so "  night  mode " is
        // stored as Night Mode.
        enter(save, "  night  mode ");
        assertEquals(View.VISIBLE, visibility(save, R.id.dialogAfterSave));
        // The first filter saved becomes the default.
        assertEquals("true", filter("Night Mode").defaultOrNot);
        click(save, R.id.button_success_done);
        assertFalse(save.isShowing());
        // Done closes the save dialog and opens the filters list, now the latest dialog.
        assertEquals(Arrays.asList("Night Mode"), filterNames(dialog()));
    }

    @Test // rule: the save dialog's checks
    public void saveRefusesDuplicateSettingsTakenOrBlankNameAndLaterFiltersAreNotDefault() {
        ShadowSettings.setCanDrawOverlays(true);
        start();
        enter(openSave(), "Night");
        // A second save with unchanged settings is refused whatever the name, and the error names
        // the filter that already holds them.
        Dialog save = openSave();
        enter(save, "Other");
        assertEquals(View.VISIBLE, visibility(save, R.id.errorText));
        assertEquals("A filter with name Night already exists with these settings.", text(save, R.id.errorText));
        save.dismiss();

        // Ending at progress 90 makes brightness 70, so the settings no longer match Night.
        drag(70, 90);
        save = openSave();
        assertEquals("Filter 2", text(save, R.id.filterNameBox));
        // The name check ignores case: nIGHT clashes with Night.
        enter(save, "nIGHT");
        assertEquals(View.VISIBLE, visibility(save, R.id.errorText));
        assertEquals(app.getString(R.string.sameName), text(save, R.id.errorText));
        // Input of spaces only counts as empty.
        enter(save, "   ");
        assertEquals("Please enter a name first", text(save, R.id.errorText));
        // None of the refused attempts wrote a row.
        assertEquals(1, db.getFilters().size());
        enter(save, "morning glow");
        // Only the first filter is default; later ones are stored as "false".
        assertEquals("false", filter("Morning Glow").defaultOrNot);
        assertEquals(70, filter("Morning Glow").brightness);
    }

    @Test
    @Config(qualifiers = "h1000dp") // tall enough for all ten rows
    public void tenFiltersShowLimitDialogLeastUsedFirstAndDeletingReopensSave() {
        // Use counts 0 to 9 in shuffled order; each name carries its count, so least-used-first
        // order reads F0 to F9.
        int[] uses = {4, 9, 0, 7, 2, 5, 1, 8, 3, 6};
        // Only the first seeded row, F4, is default; brightness and colour differ per row so no
        // two rows share settings.
        for (int i = 0; i < 10; i++) insert("F" + uses[i], 10 + i, 0x33000000 + i, i == 0, uses[i]);
        start();
        // With ten saved filters, the save action opens the limit dialog instead of the save form.
        Dialog limit = openSave();
        assertEquals(Arrays.asList("F0", "F1", "F2", "F3", "F4", "F5", "F6", "F7", "F8", "F9"),
                names(limit, LIMIT, R.id.deleteBoxFilterName));
        // OK alone only closes it: the latest dialog is unchanged, so no save dialog was opened.
        click(limit, R.id.limitExceedDialogOkButton);
        assertFalse(limit.isShowing());
        assertSame(limit, dialog());

        limit = openSave();
        // Always deletes row 0; each delete moves the rest up, so ten clicks remove every filter.
        for (int i = 0; i < 10; i++) row(limit, LIMIT, 0, R.id.deleteBoxFilterDelete).performClick();
        assertTrue(db.getFilters().isEmpty());
        // Once the list is empty, OK goes on to a fresh save dialog.
        assertEquals(app.getString(R.string.noFilters), text(limit, R.id.warningText));
        assertEquals(View.GONE, visibility(limit, LIMIT));
        click(limit, R.id.limitExceedDialogOkButton);
        assertFalse(limit.isShowing());
        assertEquals("Filter 1", text(dialog(), R.id.filterNameBox));
    }

    @Test // rule: the playing filter is not deleted
    @Config(qualifiers = "h1000dp") // tall enough for all ten rows
    public void playingFilterCannotBeDeletedFromEitherList() {
        ShadowSettings.setCanDrawOverlays(true);
        // F3 is seeded as the default, so a plain play applies F3.
        for (int i = 0; i < 10; i++) insert("F" + i, 10 + i, 0x33000000 + i, i == 3, i);
        start();
        click(R.id.playButton);
        assertEquals(filter("F3").id, recent());

        click(R.id.fav_save);
        Dialog list = dialog();
        // The filters list is most-used first, so F3 with 3 uses is row 6 among F9 to F0.
        row(list, FILTERS, 6, R.id.showFilterListFilterDelete).performClick();
        assertEquals(STOP_FIRST, ShadowToast.getTextOfLatestToast());
        assertEquals(10, list(list, FILTERS).getChildCount());
        click(list, R.id.showFilterListButtonOk);

        Dialog limit = openSave();
        // Clears the earlier toast so the next check proves a new one was shown.
        ShadowToast.reset();
        // In the least-used-first limit list F3 is row 3.
        row(limit, LIMIT, 3, R.id.deleteBoxFilterDelete).performClick();
        assertEquals(STOP_FIRST, ShadowToast.getTextOfLatestToast());
        assertEquals(10, list(limit, LIMIT).getChildCount());
        assertEquals(10, db.getFilters().size());
    }

    @Test
    public void filtersListPlaysStopsAndDeletesRowsMostUsedFirstAndCountsUses() {
        ShadowSettings.setCanDrawOverlays(true);
        insert("Amber", 25, 0x40ff8000, false, 0);
        insert("Blue", 60, 0x300000ff, false, 1);
        insert("Calm", 45, 0x2000ff00, false, 5);
        start();
        click(R.id.fav_save);
        Dialog list = dialog();
        // Most-used first: Calm 5, Blue 1, Amber 0.
        assertEquals(Arrays.asList("Calm", "Blue", "Amber"), filterNames(list));

        // Row 2 is Amber; playing from the list raises its use count and makes it RecentFilter.
        row(list, FILTERS, 2, R.id.showFilterListFilterPlay).performClick();
        FilterItem amber = filter("Amber");
        assertEquals(1, amber.usageCount);
        assertEquals(amber.id, recent());
        assertEquals(25, prefs().getInt("brightness", -1));
        // Amber's brightness 25 shows as progress 45, the +20 inverse.
        assertEquals(45, progress());
        assertEquals(0x40ff8000, lastBroadcast("updating").getIntExtra("colorValue", 0));
        assertEquals(R.drawable.pause, img(R.id.playButton));
        // The playing row shows the pause icon while the other rows keep play.
        assertEquals(R.drawable.list_pause_button, img(row(list, FILTERS, 2, R.id.showFilterListFilterPlay)));
        assertEquals(R.drawable.list_play_button, img(row(list, FILTERS, 0, R.id.showFilterListFilterPlay)));
        runService();

        // Pressing the playing row again stops it and the service.
        row(list, FILTERS, 2, R.id.showFilterListFilterPlay).performClick();
        assertEquals(-1, recent());
        assertEquals(R.drawable.start, img(R.id.playButton));
        assertNotNull(shadowOf(app).getNextStoppedService());
        click(list, R.id.showFilterListButtonOk);
        assertFalse(list.isShowing());
        click(R.id.fav_save);
        list = dialog();
        // Amber's count rose to 1, equal to Blue's, and it now sorts before Blue.
        assertEquals(Arrays.asList("Calm", "Amber", "Blue"), filterNames(list));
        row(list, FILTERS, 1, R.id.showFilterListFilterDelete).performClick();
        // Deleting removes the row from the database and from the open list at once.
        assertNull(filter("Amber"));
        assertEquals(Arrays.asList("Calm", "Blue"), filterNames(list));
        // Row 0 twice: once Calm is gone, Blue moves up to row 0.
        row(list, FILTERS, 0, R.id.showFilterListFilterDelete).performClick();
        row(list, FILTERS, 0, R.id.showFilterListFilterDelete).performClick();
        assertTrue(db.getFilters().isEmpty());
        // The dialog switches to its empty state when the last row is deleted.
        assertEquals(View.VISIBLE, visibility(list, R.id.noItemsBlock));
        assertEquals(View.GONE, visibility(list, R.id.itemBlocks));
    }

    @Test // rule: one default at a time
    public void makingARowDefaultLeavesOneDefaultAndRedFavWhileItPlays() {
        ShadowSettings.setCanDrawOverlays(true);
        // Amber, 3 uses, is the default and row 0; Blue, 2 uses, is row 1.
        insert("Amber", 25, 0x40ff8000, true, 3);
        insert("Blue", 60, 0x300000ff, false, 2);
        start();
        click(R.id.fav_save);
        Dialog list = dialog();
        // Playing a filter that is not the default leaves the main fav icon plain.
        row(list, FILTERS, 1, R.id.showFilterListFilterPlay).performClick();
        assertEquals(R.drawable.fav, img(R.id.fav_save));
        // Marking Blue default clears Amber's flag, and the main icon turns red because Blue is
        // the one playing.
        row(list, FILTERS, 1, R.id.showFilterListFilterFav).performClick();
        List<FilterItem> defaults = db.getDefaultFilters();
        assertEquals(1, defaults.size());
        assertEquals("Blue", defaults.get(0).name);
        assertEquals(R.drawable.fav_red, img(R.id.fav_save));
        assertEquals(R.drawable.fav, img(row(list, FILTERS, 0, R.id.showFilterListFilterFav)));
        assertEquals(R.drawable.fav_red, img(row(list, FILTERS, 1, R.id.showFilterListFilterFav)));

        // Stops Blue, deletes it, then marks Amber default, leaving Amber as the only default.
        row(list, FILTERS, 1, R.id.showFilterListFilterPlay).performClick();
        row(list, FILTERS, 1, R.id.showFilterListFilterDelete).performClick();
        row(list, FILTERS, 0, R.id.showFilterListFilterFav).performClick();
        assertEquals("Amber", db.getDefaultFilters().get(0).name);
        assertEquals(R.drawable.fav_red, img(row(list, FILTERS, 0, R.id.showFilterListFilterFav)));
    }

    @Test
    public void moreMenuSharesOpensPolicyAndRates() {
        start();
        // Choosing an item dismisses the popup before the share intent is sent.
        more(R.id.share).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertFalse(popup.isShowing());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the shared text is fixed: the store details id of the package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velberio.dimglo"));

        more(R.id.policy).performClick();
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://www.appmaker.example/dimglo-privacy-policy.php", policy.getDataString());

        // The item view is kept so it can be clicked again once activity checks are on.
        View rate = more(R.id.rate);
        rate.performClick();
        assertEquals("market://details?id=com.velberio.dimglo", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checks on, the market intent has no handler, so the fallback toast appears.
        shadowOf(app).checkActivities(true);
        rate.performClick();
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backExpandsCollapsedPanelThenExitsOnSecondPressWithinTwoSeconds() {
        start();
        menu();
        // Back first expands a collapsed panel and shows no toast.
        activity.onBackPressed();
        assertTrue(activity.panelExpanded);
        assertEquals(R.drawable.up, img(R.id.menu));
        assertEquals(View.GONE, activity.findViewById(R.id.layout2).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());

        // From the expanded state the first press only warns.
        activity.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press warns again instead of exiting.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // A second press inside the window finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void iconsFollowServiceBroadcastsOnlyWhileTheScreenRuns() {
        playSavedFilter("Fav");
        // icons[i] holds the expected play and fav icons after actions[i] is broadcast; the 600 ms
        // idle lets icon animations end before each check.
        String[] actions = {"pause", "play", "fav", "fav", "shakeOn", "shakeOff", "play", "stop"};
        int start = R.drawable.start, pause = R.drawable.pause, fav = R.drawable.fav;
        int[][] icons = {{start, fav}, {pause, fav}, {pause, R.drawable.fav_red}, {start, fav}, {pause, fav},
                {start, fav}, {pause, fav}, {start, fav}};
        for (int i = 0; i < actions.length; i++) {
            activity.sendBroadcast(new Intent(actions[i]));
            idle(600);
            assertEquals(actions[i], icons[i][0], img(R.id.playButton));
            assertEquals(actions[i], icons[i][1], img(R.id.fav_save));
        }
        // Once stopped, the screen ignores broadcasts, so play leaves the start icon; after
        // restart and resume it reacts again.
        controller.pause().stop();
        activity.sendBroadcast(new Intent("play"));
        idle(10);
        assertEquals(start, img(R.id.playButton));
        controller.restart().resume();
        activity.sendBroadcast(new Intent("play"));
        idle(10);
        assertEquals(pause, img(R.id.playButton));
    }
}
