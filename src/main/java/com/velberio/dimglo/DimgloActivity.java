package com.velberio.dimglo;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.a.ac;
import com.crashlytics.android.a.ae;
import com.crashlytics.android.a.f;
import com.crashlytics.android.a.m;
import com.crashlytics.android.a.n;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.velberio.dimglo.adapter.DeleteFiltersAdapter;
import com.velberio.dimglo.adapter.EmptyListListener;
import com.velberio.dimglo.adapter.ShowFiltersAdapter;
import com.velberio.dimglo.data.FilterAnalytics;
import com.velberio.dimglo.data.FilterDatabase;
import com.velberio.dimglo.data.FilterItem;
import com.velberio.dimglo.data.FilterUsageComparator;
import com.velberio.dimglo.utils.ImageSwapAnimator;
import com.velberio.dimglo.utils.ShakeGuideDialog;
import com.velberio.dimglo.utils.XiomiSettingActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Serves as the EmptyListListener for both the show and delete filter adapters, which onListEmpty
 * tells apart by their key string, and as the default-change and toggle listener for
 * ShowFiltersAdapter.
 */
public class DimgloActivity extends AppCompatActivity implements EmptyListListener ,
        ShowFiltersAdapter.DefaultFilterListener, ShowFiltersAdapter.FilterToggleListener {

    /**
     * True while the full panel is shown. Menu clicks, vertical swipes and back presses flip it
     * and run collapsePanel or expandPanel; swipes check it first, so repeated move events in one
     * drag do not start the same animation twice.
     */
    boolean panelExpanded = true;
    /**
     * Registered in onCreate and again in onRestart, and unregistered in onStop, so it only
     * receives actions while the activity is between start and stop.
     */
    BroadcastReceiver stateReceiver;
    PopupWindow popupWindow;
    /**
     * Set by the first back press and cleared by resetBackPressed 2000 ms later; a second press
     * inside that window exits.
     */
    private boolean backPressed = false;
    /**
     * True while the panel is collapsed: the play button shows the save icon and opens the save
     * dialog, and the receiver, onToggle and updateFavIcon check it so they do not overwrite the
     * save icon.
     */
    private boolean saveMode = false;
    /**
     * Mutes the seek bar listeners: while it is true, onProgressChanged skips updateService and
     * onColorPicked neither stores nor applies the color. onPlayClicked holds it only while
     * writing a saved filter into the seek bars; showFiltersDialog sets it when the list has
     * items, and that dialog's OK or close button clears it.
     */
    private boolean applyingFilter = false;
    private RelativeLayout topLayout;
    RelativeLayout mainLayout;
    private RelativeLayout settingsLayout;
    private RelativeLayout noItemsLayout;
    private RelativeLayout itemBlocksLayout;
    private RelativeLayout fabLayout;
    ImageView menuButton;
    private ImageView playButton;
    private ImageView favButton;
    private ImageView moreButton;
    /**
     * Guards the one-time measuring in onGlobalLayout.
     */
    private boolean layoutMeasured = false;
    private TextView dashText;
    private TextView warningText;
    private TextView quoteAuthor;
    private TextView quoteText;
    private ColorSeekBar colorSeekBar;
    private AlertDialog alertDialog;
    private Handler handler;
    private SeekBar brightnessSeekBar;
    private int brightness;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private ShowFiltersAdapter filterAdapter;
    private RecyclerView deleteFiltersList;
    /**
     * Whether dimming is off as far as this screen knows. It starts true and onCreate corrects it
     * through updateFavIcon from MyService.overlayVisible; applyBrightnessTask and
     * onDefaultChanged do nothing while it is true.
     */
    private boolean stopped = true;
    /**
     * Set by touching the brightness seek bar or by the second color callback after adjustCount
     * was reset. Nothing in this class sets it back to false, so later color changes are applied
     * at once.
     */
    private boolean userAdjusting = false;
    private FilterAnalytics filterLogger;
    /**
     * Color callbacks since the last reset to 0, which the receiver does on pause, stop, shake-off
     * and fav-off; the first callback after a reset is only counted.
     */
    private int adjustCount = 0;
    /**
     * Action strings used both to register the receiver and to tell the actions apart in
     * onReceive, so senders must use the same values.
     */
    private String playAction = "play";
    private String pauseAction = "pause";
    private String stopAction = "stop";
    private String favAction = "fav";
    private FilterDatabase filterDatabase;
    /**
     * Pixel sizes measured once in onGlobalLayout. collapsePanel and expandPanel rewrite
     * expandedHeight, collapsedHeight and targetHeight, and the ResizeAnimation constructor reads
     * targetHeight and collapsedHeight as its start sizes, so they must be set before it is built.
     */
    private double expandedHeight, collapsedHeight, menuHeight, favHeight, moreHeight, moreWidth, scaleFactor, aspectRatio;
    private double panelHeight, panelWidth, targetHeight, bottomHeight, quoteHeight;
    /**
     * Runs 2500 ms after the last color change or the end of a brightness drag. Each of those
     * removes the pending run first, so only the last one in a burst fires. If dimming is on, it
     * marks the saved filter that matches the stored brightness and color as recent.
     */
    private Runnable applyBrightnessTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                selectFilter(brightness, getPrefs().getInt("color", 0));
            }
        }
    };

    /**
     * the slider position for a brightness, the inverse of the mapping in onProgressChanged
     */
    private static int toProgress(int brightness) {
        // Worked example: brightness 7 gives 21, and 21 / 3 gives 7 back; brightness 42 gives 62,
        // and 62 - 20 gives 42. Brightness 0..10 fills progress 0..30 and 11..100 fills 31..120,
        // the seek bar's maximum, so the low end gets three steps per unit.
        return brightness <= 10 ? brightness * 3 : brightness + 20;
    }

    /**
     * marks the saved filter matching the given brightness and color as the recent one
     * and updates the fav icon accordingly
     */
    private void selectFilter(int brightness, int color) {

        // Summaries and ids come from two separate reads. The index i below pairs a summary with
        // the id read at the same position, so both reads must list the rows in the same order.
        List<FilterItem> filterItemList = filterDatabase.getFilterSummaries();
        List<Integer> id = new ArrayList<>();
        SQLiteDatabase db = filterDatabase.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from filters", null);

        if (cursor.moveToFirst()) {
            do {
                // Column 0 of each row of the filters table is taken as its id.
                id.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        db.close();
        cursor.close();

        int i = -1;
        // Every row is checked without stopping at the first match, so if several saved filters
        // share these values the last one ends up as RecentFilter.
        for (FilterItem filterItem : filterItemList) {
            i++;

            /*
            check if filter matches from the list of filters
            if yes, it get its id from the array id generated above
             */

            if (filterItem.brightness == brightness &&
                    filterItem.color == color) {


                editor.putInt("RecentFilter", id.get(i));
                editor.commit();


                if (filterAdapter != null) {
                    // Refreshes the filters dialog's list, if one has been built, now that
                    // RecentFilter changed.
                    filterAdapter.notifyDataSetChanged();
                }


                // The fav icon turns red only when the matching filter is the one stored under
                // favFilter, a key this class reads but does not write.
                if (getPrefs().getInt("favFilter", -1) == id.get(i)) {

                    favButton.setImageResource(R.drawable.fav_red);

                } else {

                    favButton.setImageResource(R.drawable.fav);

                }

            }
        }


    }

    /**
     * Function gets called when any color is picked from the seekbar
     */
    private void onColorPicked(int colorBarPosition, int alphaBarPosition, int color) {

        // Counts every callback; see adjustCount for when it is reset.
        adjustCount++;

        // Any color change means the shown values no longer come from a saved filter, so
        // RecentFilter is cleared and the fav icon reset before anything else.
        editor.putInt("RecentFilter", -1);
        editor.commit();

        favButton.setImageResource(R.drawable.fav);


        // From the second callback after a reset on, the color change counts as the user adjusting
        // and switches dimming on in this screen's state.
        if (adjustCount > 1) {

            userAdjusting = true;
            stopped = false;

        }

        /*
        apply the change only while the user adjusts
        and no saved filter is being applied
        */

        if (userAdjusting && !applyingFilter) {

           /*
            re-check for a matching saved filter after a short delay
             */

            handler.removeCallbacks(applyBrightnessTask);
            // Restarts the 2500 ms wait, so applyBrightnessTask looks for a matching saved filter
            // only after the color has stopped changing.
            handler.postDelayed(applyBrightnessTask, 2500);

            /*
            update screen with new color value
             */

            updateService(getPrefs().getInt("brightness", 42), color, false);
            // The bar positions are stored with the color so saveFilter can save them with a new
            // filter and onCreate can restore the slider.
            editor.putInt("colorBarPosition", colorBarPosition);
            editor.putInt("alphaBarPosition", alphaBarPosition);
            editor.putInt("color", color);
            editor.commit();

        }
    }

    /**
     * function updates the overlay view with changed vales of color or brightness
     * @param brightness brightness value to apply
     * @param colorInt COLOR value to apply
     * @param fromSeekBar whether the call comes from the brightness seek bar
     */
    private void updateService(int brightness, int colorInt, boolean fromSeekBar) {

        // Stays true below Android M, where no overlay permission check is made.
        boolean overlayAllowed = true;

        // Without the permission, a dialog replaces any earlier one held in alertDialog and offers
        // to open the overlay settings; the values are then not sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            overlayAllowed = false;
            View dialoglayout = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialoglayout);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            alertDialog = builder.create();
            alertDialog.show();

            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow()
                        .setBackgroundDrawable
                                (new ColorDrawable(Color.argb(0, 200, 200, 200)));
            }

            final RelativeLayout openSettings = dialoglayout.findViewById
                    (R.id.goto_settings);

            openSettings.setOnClickListener(clicked -> openOverlaySettings(clicked));

        }


        if (overlayAllowed) {

            // If the service already shows its overlay, only the broadcast is needed; otherwise
            // the service is started first and the same broadcast follows. The "show" extra is
            // true only for moves of the brightness seek bar.
            if (MyService.overlayVisible) {
                Intent intent = new Intent();
                intent.setAction("updating");
                intent.putExtra("brightnessValue", brightness);
                intent.putExtra("colorValue", colorInt);
                intent.putExtra("show", fromSeekBar);
                sendBroadcast(intent);

            } else {

                startService(new Intent(this, MyService.class));
                Intent intent = new Intent();
                intent.setAction("updating");
                intent.putExtra("brightnessValue", brightness);
                intent.putExtra("show", fromSeekBar);
                intent.putExtra("colorValue", colorInt);
                sendBroadcast(intent);

            }

        } else {

            // Without the permission, the screen goes back to the stopped state and the service is
            // stopped, just as a press on stop would do.
            stopped = true;
            playButton.setImageResource(R.drawable.start);
            stopFilter();

        }
    }

    /**
     * opens settings for overlay screen
     */
    private void openOverlaySettings(View view) {

        // alertDialog is the permission dialog built in updateService, the only place that assigns
        // it.
        alertDialog.dismiss();

        try {

            // Request code 500 also makes the startActivityForResult override dismiss alertDialog.
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            myIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 500);
            alertDialog.dismiss();

        } catch (android.content.ActivityNotFoundException anfe) {

            // When no activity handles the overlay settings intent, a dialog with an OK button is
            // shown instead.
            View dialogLayout = LayoutInflater.from(this)
                    .inflate(R.layout.acitivity_not_found_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogLayout);
            AlertDialog alert = builder.create();
            alert.show();
            if (alert.getWindow() != null) {
                alert.getWindow().
                        setBackgroundDrawable(new
                                ColorDrawable(Color.argb(0, 200, 200, 200)));
            }
            TextView buttonOk = dialogLayout.findViewById(R.id.ok);
            buttonOk.setOnClickListener(clicked -> closeDialog(alert, clicked));

        }
    }

    /**
     *
     * to close a dialog passed as param
     */
    private static void closeDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * to open Xiomi settings page
     */
    private void openXiomiSettings(View view) {
        startActivity(new Intent(this, XiomiSettingActivity.class));
    }

    /**
     * function sets the value of show alert flag to false
     * and dismisses given dalog box
     */
    private void dismissAlertForever(AlertDialog dialog, View view) {

        // Storing false for AlertBox stops onCreate from showing the manufacturer dialog again.
        editor.putBoolean("AlertBox", false);
        editor.commit();
        dialog.dismiss();

    }

    /**
     * function is called for memory management and  free up space
     */
    private void releaseViews(View v) {

        // Detaching the drawable callback drops the drawable's reference back to the view.
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }

        // Images are cleared. Groups are walked depth first and emptied only after all their
        // children have been released.
        if (v instanceof ImageView) {

            ((ImageView) v).setImageBitmap(null);

        } else if (v instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                releaseViews(((ViewGroup) v).getChildAt(i));
            }

            ((ViewGroup) v).removeAllViews();

        }
    }

    /**
     * function takes values from editext ,name id match
     * and color & brightness,match from database and then save accordingly
     */
    private void saveFilter(EditText et,
                            List<String> names,
                            TextView errorText,
                            String defaultOrNot,
                            long count,
                            RelativeLayout dialogForSave,
                            ConstraintLayout dialogAfterSave,
                            View dialogView) {

        // The values to save are read from preferences, not from the seek bars; the defaults apply
        // only when nothing has been stored yet.
        int brightness = getPrefs().getInt("brightness", 42);
        int color = getPrefs().getInt("color", 1399568728);

        List<FilterItem> filterItemList = filterDatabase.getFilterSummaries();

        // value ends as the index of the last saved filter with the same brightness and color, or
        // -1 when none matches.
        int value = -1;
        for (int i = 0; i < filterItemList.size(); i++) {

            if (filterItemList.get(i).brightness == brightness &&
                    filterItemList.get(i).color == color) {

                value = i;

            }
        }

        // There are three error cases: the same values are already saved, the name is empty, or
        // the name is in use. Otherwise the row is inserted.
        if (value == -1) {

            // A name made only of spaces counts as empty.
            if (et.getText().toString().trim().length() > 0) {

                // Example: "  night   mode " becomes "Night Mode".
                String name = capitalizeWords(et.getText().toString().trim());

                Log.d("TAG", "saveFiltersToDataBase: " + name.toLowerCase());
                // The lower-case lookup expects names to hold lower-case names. A clash shows the
                // layout's default error text, hidden again after 4000 ms.
                if (names.contains(name.toLowerCase().trim())) {

                    errorText.setVisibility(View.VISIBLE);
                    Handler handler = new Handler();
                    handler.postDelayed(() -> hideErrorText(errorText), 4000);

                } else {

                    errorText.setVisibility(View.GONE);
                    // The id passed here is 0 and the usage count starts at 0; the insert below
                    // leaves out the id column, so the table assigns it.
                    FilterItem filterItem = new FilterItem(0, name,
                            getPrefs().getInt("brightness", 42),
                            getPrefs().getInt("color", 1399568728),
                            defaultOrNot,
                            getPrefs().getInt("colorBarPosition", 55),
                            getPrefs().getInt("alphaBarPosition", 172),
                            0);

                    try {
                        // Values are bound as parameters, so quotes in the name cannot break the
                        // statement, and the numbers are bound as strings. A failing insert is
                        // only logged, and the dialog still moves on to the done view.
                        String query = "INSERT INTO filters (name, brightness, color, default_or_not, colorBarPosition, alphaBarPosition, noOfTimesUsed) VALUES (?, ?, ?, ?, ?, ?, ?)";
                        filterDatabase.getWritableDatabase().execSQL(query, new Object[]{
                                filterItem.name,
                                String.valueOf(filterItem.brightness),
                                String.valueOf(filterItem.color),
                                filterItem.defaultOrNot,
                                String.valueOf(filterItem.colorBarPosition),
                                String.valueOf(filterItem.alphaBarPosition),
                                String.valueOf(filterItem.usageCount)});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The analytics event gets the name and the values just stored.
                    FilterAnalytics.logFilterEvent("Saving Filter", name,
                            defaultOrNot,
                            getPrefs().getInt("brightness", 42),
                            getPrefs().getInt("color", 1399568728));

                    // Only while dimming is on does the new filter become RecentFilter, since the
                    // shown values now match it.
                    if (!stopped) {

                        SQLiteDatabase database = filterDatabase.getReadableDatabase();
                        // The highest ID is taken as the row just inserted; lastId stays 0 if the
                        // read returns no row.
                        Cursor cursor = database.rawQuery("SELECT ID from FILTERS order by ID DESC limit 1", null);
                        int lastId = 0;
                        if (cursor != null && cursor.moveToFirst()) {

                                lastId = cursor.getInt(0);
                                database.close();
                                cursor.close();

                        }

                        editor.putInt("RecentFilter", lastId);

                        // count is the number of rows before this insert, so the fav icon turns
                        // red only for the first filter, the one saved with defaultOrNot "true".
                        if (count > 0) {

                            favButton.setImageResource(R.drawable.fav);

                        } else {

                            favButton.setImageResource(R.drawable.fav_red);

                        }

                        editor.commit();
                    }

                    // Swaps the form for the success view inside the same dialog; its done button
                    // calls onSaveDone.
                    dialogForSave.setVisibility(View.GONE);
                    dialogAfterSave.setVisibility(View.VISIBLE);

                }

            } else {

                // Replaces the error text; resetNameErrorText restores the default text after 4000
                // ms.
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("Please enter a name first");
                Handler handler = new Handler();
                handler.postDelayed(() -> resetNameErrorText(errorText), 4000);

            }

        } else {

            errorText.setVisibility(View.VISIBLE);
            // names.get(value) uses the index found among the summaries, so names must list the
            // filters in the same order as getFilterSummaries.
            errorText.setText("A filter with name " + capitalizeWords(names.get(value)) + " already exists with these settings.");
            Handler handler = new Handler();
            handler.postDelayed(() -> resetNameError(errorText), 4000);

        }
    }

    /**
     * function gets called on save dialog finish
     * and resets to the filter list dialog
     */
    private void onSaveDone(AlertDialog alertDialog,
                            RelativeLayout dialogForSave,
                            ConstraintLayout dialogAfterSave,
                            View dialogView) {

        // Restores the form view for the next time and opens the filters list, where the new
        // filter can be seen.
        alertDialog.dismiss();
        dialogForSave.setVisibility(View.VISIBLE);
        dialogAfterSave.setVisibility(View.GONE);

        showFiltersDialog();

    }

    /*
   function sets error text visibility to gone
   */
    private static void hideErrorText(TextView errorText) {

        errorText.setVisibility(View.GONE);

    }

    /*
   Reset error text message
    */
    private static void resetNameError(TextView errorText) {

        // The empty-name and same-values paths replace the text, so it is set back to the default
        // before hiding.
        errorText.setText(R.string.sameName);
        errorText.setVisibility(View.GONE);

    }

    /*
      Reset error text message
     */
    private static void resetNameErrorText(TextView errorText) {

        errorText.setText(R.string.sameName);
        errorText.setVisibility(View.GONE);

    }

    /**
     * open privacy policy on click of link from the more menu
     */
    private void openPrivacyPolicy(View view) {

        // Acts only if the popup was created; it is closed before the browser opens.
        if (popupWindow != null) {
            popupWindow.dismiss();
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.appmaker.example/dimglo-privacy-policy.php"));
            startActivity(i);
        }
    }

    /**
     * open share intent on click of Share from the more menu
     */
    private void shareApp(View view) {

        if (popupWindow != null) {
            popupWindow.dismiss();
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT,
                    "Dimglo - Brightness Dimmer for Night Mode : " +
                            "https://play.google.com/store/apps/details?id=com.velberio.dimglo");
            i.setType("text/plain");
            startActivity(i);
        }
    }

    /**
     * open play store on click of Rate from the more menu
     */
    private void openMarketPage(View view) {

        // The market scheme needs an installed store app; without one, a toast is shown in place
        // of the failure.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(DimgloActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * dismiss popup when its view is touched
     *
     * @param popupView view for menu
     * @param motionEvent to touch for dismissal
     * @return always true
     */
    private boolean dismissPopupOnTouch(View popupView, MotionEvent motionEvent) {
        // Any touch on the popup body closes it. Returning true marks the event as handled, and
        // performClick keeps the view's accessibility click behaviour.
        if (popupWindow != null)
        {
            popupWindow.dismiss();
        }

        popupView.performClick();
        return true;
    }

    /**
     * helper function to capitalize all words from the name given
     * @param str sting param
     * @return capitalize string
     */
    private static String capitalizeWords(String str) {
        // Splits on single spaces after trimming. Each word gets an upper-case first letter and
        // keeps the rest as typed, so "dark ROOM" gives "Dark ROOM"; an input of only spaces gives
        // an empty string.
        StringBuilder ret = new StringBuilder();
        for (String word : str.trim().split(" ")) {
            // consecutive spaces give empty words
            if (word.isEmpty()) {
                continue;
            }
            ret.append(word.substring(0, 1).toUpperCase() + word.substring(1));
            ret.append(" ");
        }
        return ret.toString().trim();
    }

    /**
     * on clicking OK, the filter list dialog gets dismissed
     * and the applying flag is cleared
     */
    private void dismissAndReset(AlertDialog alert, View view) {
        // Clearing applyingFilter lets the seek bar listeners send values again after the list
        // dialog closes.
        applyingFilter = false;
        alert.dismiss();
    }

    /**
     * dismiss dialog
     */
    private static void dismissDialog(AlertDialog alert, View view) {
        alert.dismiss();
    }

    /**
     * dismisses the limit dialog and reopens the save dialog
     * if a filter was removed meanwhile
     */
    private void dismissLimitDialog(AlertDialog alert, View view) {

        // removedCount is a static field of FilterDatabase. A value of 0 or more sends the user on
        // to the save dialog, which counts rows again and may show this limit dialog once more;
        // the field is reset to -1 first.
        if (FilterDatabase.removedCount >= 0) {

            FilterDatabase.removedCount = -1;
            alert.dismiss();
            showSaveDialog();

        } else {

            alert.dismiss();

        }
    }

    /**
     *  helper function to dismiss dialog
     */
    private void dismissFiltersDialog(AlertDialog alert, View view) {

        alert.dismiss();
        applyingFilter = false;

    }

    /**
     * shows the dialog with the list of saved filters
     */
    private void showFiltersDialog() {

        com.crashlytics.android.a.b.c().a(new n("Opening Filters"));

        List<FilterItem> filterItemList = filterDatabase.getFilters();
        // Ordered by FilterUsageComparator; the limit dialog uses the reverse of this order.
        Collections.sort(filterItemList, new FilterUsageComparator());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.show_setting_list_dialog, null);
        builder.setView(dialogLayout);
        AlertDialog alert = builder.create();
        // Not cancelable, so the user can leave only through OK or close, and both of them clear
        // applyingFilter.
        alert.setCancelable(false);
        alert.show();

        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        }

        RecyclerView filterList = dialogLayout.findViewById(R.id.showFilterListRecycleView);
        Button buttonOk = dialogLayout.findViewById(R.id.showFilterListButtonOk);
        Button buttonClose = dialogLayout.findViewById(R.id.noFiltersClose);
        // Kept in fields so onListEmpty can switch to the empty view when the adapter reports its
        // list empty.
        noItemsLayout = dialogLayout.findViewById(R.id.noItemsBlock);
        itemBlocksLayout = dialogLayout.findViewById(R.id.itemBlocks);

        if (filterItemList.size() > 0) {

            noItemsLayout.setVisibility(View.GONE);
            itemBlocksLayout.setVisibility(View.VISIBLE);
            // With items shown, applyingFilter stays set while the dialog is open, so onToggle can
            // move the seek bars without their listeners sending values.
            applyingFilter = true;

        } else {

            noItemsLayout.setVisibility(View.VISIBLE);
            itemBlocksLayout.setVisibility(View.GONE);

        }

        filterList.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the empty-list, default-change and toggle listener.
        filterAdapter = new ShowFiltersAdapter(this, filterItemList, this, this, this);
        filterList.setAdapter(filterAdapter);

        buttonOk.setOnClickListener(clicked -> dismissAndReset(alert, clicked));
        buttonClose.setOnClickListener(clicked -> dismissFiltersDialog(alert, clicked));

    }

    /**
     * shows the dialog to save the current settings as a filter,
     * or the dialog to delete filters once the limit is reached
     */
    private void showSaveDialog() {

        // Rows are counted on each call, so a deletion made in the limit dialog is seen when it
        // reopens this one.
        long count = DatabaseUtils.queryNumEntries(filterDatabase.getReadableDatabase(), "filters");
        // With 3 rows saved, the suggested name is "Filter 4".
        String defaultName = "Filter " + String.valueOf(1L + count);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // With ten or more rows, no save form is offered; the list to delete from is shown
        // instead.
        if (count > 9L) {

            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.limit_exceed_dialog, null);
            builder.setView(dialogLayout);
            AlertDialog alert = builder.create();
            alert.show();

            if (alert.getWindow() != null) {
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
            }

            deleteFiltersList = dialogLayout.findViewById(R.id.deleteFiltersList);
            warningText = dialogLayout.findViewById(R.id.warningText);
            Button buttonOk = dialogLayout.findViewById(R.id.limitExceedDialogOkButton);

            List<FilterItem> filterItemList = filterDatabase.getFilters();
            Collections.sort(filterItemList, new FilterUsageComparator());
            // Sorted the same way as the filters dialog, then reversed.
            Collections.reverse(filterItemList);

            deleteFiltersList.setLayoutManager(new LinearLayoutManager(this));
            DeleteFiltersAdapter deleteFiltersAdapter = new DeleteFiltersAdapter(this, filterItemList, this);
            deleteFiltersList.setAdapter(deleteFiltersAdapter);

            buttonOk.setOnClickListener(clicked -> dismissLimitDialog(alert, clicked));
            return;
        }

        // Only the first filter saved is stored as the default one.
        String defaultOrNot = count > 0L ? "false" : "true";
        // Read once when the dialog opens and used by saveFilter for the duplicate-name check.
        List<String> names = filterDatabase.getFilterNames();

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.save_settings_dialogue, null);
        builder.setView(dialogLayout);
        AlertDialog alert = builder.create();
        alert.show();

        if (alert.getWindow() != null) {
            alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
        }

        EditText nameBox = dialogLayout.findViewById(R.id.filterNameBox);
        RelativeLayout dialogForSave = dialogLayout.findViewById(R.id.dialogForSave);
        ConstraintLayout dialogAfterSave = dialogLayout.findViewById(R.id.dialogAfterSave);
        Button buttonSave = dialogLayout.findViewById(R.id.button_save);
        Button buttonCancel = dialogLayout.findViewById(R.id.button_cancel);
        TextView errorText = dialogLayout.findViewById(R.id.errorText);
        Button buttonDone = dialogLayout.findViewById(R.id.button_success_done);

        nameBox.setText(defaultName);

        buttonDone.setOnClickListener(clicked -> onSaveDone(alert, dialogForSave, dialogAfterSave, clicked));
        // count is captured here, so saveFilter sees the row count from the moment the dialog
        // opened.
        buttonSave.setOnClickListener(clicked -> saveFilter(nameBox, names, errorText, defaultOrNot, count,
                dialogForSave, dialogAfterSave, clicked));
        buttonCancel.setOnClickListener(clicked -> dismissDialog(alert, clicked));

    }

    /**
     * registers the receiver that keeps the play and fav icons
     * in sync with the play, pause, stop, fav and shake actions
     */
    private void registerStateReceiver() {

        // Each branch sets stopped and the play and fav icons the same way the matching button
        // path in this class does, and touches the play icon only outside save mode.
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                SharedPreferences prefs = getPrefs();
                // running is false after onStop, so actions arriving then leave the state alone.
                boolean running = prefs.getBoolean("running", true);
                if (running) {
                    if (action != null) {
                        if (action.equals(favAction)) {

                            // Fav actions matter only when at least one default filter exists.
                            if (filterDatabase.getDefaultFilters().size() > 0) {

                                // When MyService.favoriteOn is true, the screen shows dimming
                                // stopped and clears RecentFilter; when it is false, it shows
                                // dimming on with the fav icon red.
                                if (MyService.favoriteOn) {
                                    adjustCount = 0;
                                    stopped = true;

                                    if (!saveMode) {
                                        playButton.setImageResource(R.drawable.start);
                                    }

                                    favButton.setImageResource(R.drawable.fav);
                                    resetRecentFilter();

                                } else {

                                    stopped = false;

                                    if (!saveMode) {
                                        playButton.setImageResource(R.drawable.pause);

                                    }

                                    favButton.setImageResource(R.drawable.fav_red);

                                    if (filterAdapter != null) {
                                        filterAdapter.notifyDataSetChanged();
                                    }

                                }

                            }

                        }else if (action.equals(playAction)) {

                            stopped= false;

                            if (!saveMode) {
                                playButton.setImageResource(R.drawable.pause);
                            }

                            // Play, and shake-on below, mark the saved filter that matches the
                            // stored values as recent.
                            selectFilter(getPrefs().getInt("brightness",42),getPrefs().getInt("color", 0));

                        } else if (action.equals(pauseAction)) {

                            // Pause, stop and shake-off all show the stopped state, clear
                            // RecentFilter and reset adjustCount.
                            adjustCount = 0;
                            stopped = true;

                            if (!saveMode) {
                                playButton.setImageResource(R.drawable.start);
                            }
                            resetRecentFilter();
                            favButton.setImageResource(R.drawable.fav);

                        } else if (action.equals(stopAction)) {

                            adjustCount = 0;
                            stopped = true;

                            if (!saveMode) {
                                playButton.setImageResource(R.drawable.start);
                            }

                            resetRecentFilter();
                            favButton.setImageResource(R.drawable.fav);

                        }else if ("shakeOff".equals(action)) {

                            stopped = true;

                            if (!saveMode) {
                                playButton.setImageResource(R.drawable.start);
                            }

                            resetRecentFilter();
                            favButton.setImageResource(R.drawable.fav);
                            adjustCount = 0;

                        } else if ("shakeOn".equals(action)) {

                            stopped = false;

                            if (!saveMode) {
                                playButton.setImageResource(R.drawable.pause);

                            }

                            selectFilter(getPrefs().getInt("brightness", 42), getPrefs().getInt("color", 0));
                        }
                    }
                }
            }
        };

        // One receiver with one IntentFilter per action; the single unregisterReceiver call in
        // onStop removes all six registrations.
        registerReceiver(stateReceiver, new IntentFilter(playAction));
        registerReceiver(stateReceiver, new IntentFilter(pauseAction));
        registerReceiver(stateReceiver, new IntentFilter(stopAction));
        registerReceiver(stateReceiver, new IntentFilter(favAction));
        registerReceiver(stateReceiver, new IntentFilter("shakeOff"));
        registerReceiver(stateReceiver, new IntentFilter("shakeOn"));

    }

    /**
     * helper function to popup the more menu
     */
    private void showPopup(View v) {

        showPopupMenu();

    }

    /**
     * helper func to stop the color filter
     */
    private void stopFilter() {

        // Clears RecentFilter and resets the fav icon before MyService is stopped.
        editor.putInt("RecentFilter", -1);
        editor.commit();
        favButton.setImageResource(R.drawable.fav);
        stopService(new Intent(this, MyService.class));

    }

    /**
     * helper function to show popup menu
     * @return popup view
     */
    private PopupWindow showPopupMenu() {

        try {

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View popupView = null;

            if (inflater != null) {

                popupView = inflater.inflate(R.layout.pop_up, null);
                // A touch on the popup body closes it; its three items share the app, open the
                // privacy policy and open the store page.
                popupView.setOnTouchListener((v, event) -> dismissPopupOnTouch(v, event));

                TextView share = popupView.findViewById(R.id.share);
                share.setOnClickListener(clicked -> shareApp(clicked));

                TextView policy = popupView.findViewById(R.id.policy);
                policy.setOnClickListener(clicked -> openPrivacyPolicy(clicked));

                TextView rate = popupView.findViewById(R.id.rate);
                rate.setOnClickListener(clicked -> openMarketPage(clicked));

                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            }

            // Focusable, so a touch outside the popup or a back press closes it.
            popupWindow = new PopupWindow(popupView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, true);

            // Shown below moreButton, shifted 5 px right and 5 px down.
            popupWindow.showAsDropDown(moreButton, 5, 5);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return popupWindow;
    }

    /**
     * toggles dimming on click of the play button,
     * or opens the save dialog while in save mode
     */
    private void onPlayClicked(View view) {

        // In save mode, the play button saves instead of toggling dimming.
        if (saveMode) {
            showSaveDialog();
        } else {

            if (stopped) {

                stopped = false;
                playButton.setImageResource(R.drawable.pause);

                /*
                filter stopped and now play it
                if there are some filters added in list
                pick the top one in list and apply
                 */

                if (filterDatabase.getDefaultFilters().size() > 0) {

                    // Muting the listeners while the seek bars move keeps them from sending
                    // values; the single updateService call below sends the stored values.
                    applyingFilter = true;
                    List<FilterItem> filterItemList = filterDatabase.getDefaultFilters();
                    editor.putInt("brightness", filterItemList.get(0).brightness);
                    editor.putInt("color", filterItemList.get(0).color);
                    // toProgress converts the brightness into the seek bar's scale.
                    brightnessSeekBar.setProgress(toProgress(filterItemList.get(0).brightness));
                    colorSeekBar.setColorBarPosition(filterItemList.get(0).colorBarPosition);
                    colorSeekBar.setAlphaBarPosition(filterItemList.get(0).alphaBarPosition);
                    favButton.setImageResource(R.drawable.fav_red);
                    favButton.invalidate();
                    // The first default filter becomes RecentFilter, which is why the fav icon is
                    // red.
                    editor.putInt("RecentFilter", filterItemList.get(0).id);
                    editor.commit();
                    applyingFilter = false;

                } else {

                    // With no default filter, the values last used are kept and matched against
                    // the saved filters.
                    selectFilter(getPrefs().getInt("brightness", 42), getPrefs().getInt("color", 0));

                }


                // Reads the values committed above, so with a default filter its brightness and
                // color are the ones sent.
                updateService(getPrefs().getInt("brightness", 42), getPrefs().getInt("color", 0), false);


            } else {

                /*
                stop dimming the screen
                 */

                stopped = true;

                playButton.setImageResource(R.drawable.start);
                stopFilter();

            }
        }
    }

    /**
     * function collapses the ui panel and switches the play button to save mode
     */
    void collapsePanel() {

        ImageSwapAnimator imageSwapAnimator = new ImageSwapAnimator();
        imageSwapAnimator.animateSwap(playButton, R.drawable.save_icon, -1);

        // Set before the animation, so a click on the play button saves from now on.
        saveMode = true;
        // Worked example with a 1000 x 800 px panel, a 300 px settings layout, a 200 px quote and
        // a 100 px menu: deltaHeight is 500, scaleFactor 4, heightRatio 125, targetWidth 1.25 *
        // 500 + 24 = 649, and expandedHeight 125 + 80 / 2 = 165.
        double deltaHeight = panelHeight - bottomHeight;

        // Dividing by scaleFactor, the panel height over the quote height, shrinks the quote area
        // by the same ratio as the panel.
        double heightRatio = deltaHeight / scaleFactor;

        // Multiplying by aspectRatio keeps the panel's width-to-height ratio, then 24 px are
        // added.
        double targetWidth = aspectRatio * deltaHeight + 24;

        // Together with collapsedHeight below, these are the start sizes the ResizeAnimation
        // constructor reads: the full fab height and the full menu size.
        targetHeight = quoteHeight + menuHeight / 2;

        expandedHeight = heightRatio + (menuHeight - 20) / 2;


        collapsedHeight = menuHeight;


        // Menu and play shrink by 20 px, fav by 18 px, and more by 16 px in height and 10 px in
        // width, while the panel goes to deltaHeight by targetWidth.
        DimgloActivity.ResizeAnimation resizeAnimation =
                new DimgloActivity.ResizeAnimation(topLayout, deltaHeight, targetWidth, (int) expandedHeight,
                        (int) (menuHeight - 20),
                        (int) (favHeight - 18), (int) (moreHeight -16), (int)(moreWidth - 10));

        resizeAnimation.setDuration(500);

        mainLayout.startAnimation(resizeAnimation);
        quoteText.setTextSize(10);
        quoteAuthor.setTextSize(10);
        dashText.setTextSize(10);

        // Stored as the start height of the fab layout for expandPanel's animation.
        targetHeight = expandedHeight;

        // The settings layout appears after 520 ms, just past the 500 ms animation.
        new Handler().postDelayed(() -> showSettingsLayout(), 520);

    }

    /**
     * function helps to to show the dialog on invoking the fav icon
     * which shows the list of saved filters
     */
    private void onFavClicked(View view) {

        showFiltersDialog();

    }

    /**
     * helper panel function to make panel expand
     */
    void expandPanel() {

        int drawableId;

        // Restores the icon that matches the current dimming state.
        if (stopped) {
            drawableId = R.drawable.start;
        } else {
            drawableId = R.drawable.pause;
        }

        ImageSwapAnimator imageSwapAnimator = new ImageSwapAnimator();
        imageSwapAnimator.animateSwap(playButton, drawableId, 1f);

        saveMode = false;

        // Hidden at once rather than after the animation.
        settingsLayout.setVisibility(View.GONE);

        quoteText.setTextSize(12);
        quoteAuthor.setTextSize(12);
        dashText.setTextSize(12);

        // The end height of the fab layout is the value measured at first layout; the menu starts
        // from its collapsed size.
        expandedHeight = quoteHeight + menuHeight / 2;
        collapsedHeight = menuHeight - 20;
        // The targets are the sizes measured at first layout, so the panel returns to the size it
        // had at start.
        ResizeAnimation resizeAnimation = new DimgloActivity.ResizeAnimation(topLayout, panelHeight, panelWidth,
                (int) expandedHeight, (int) menuHeight,
                (int) favHeight, (int) moreHeight, (int) moreWidth);

        resizeAnimation.setDuration(500);

        mainLayout.startAnimation(resizeAnimation);

    }

    /**
     * func gets called on clicking menu icon
     */
    private void onMenuClicked(View view) {

        if (panelExpanded) {

            panelExpanded = false;
            menuButton.setImageResource(R.drawable.down);
            collapsePanel();

        } else {

            menuButton.setImageResource(R.drawable.up);
            panelExpanded = true;
            settingsLayout.setVisibility(View.GONE);
            expandPanel();

        }

    }

    /**
     * help func to reset fav icon and playbutton
     */

    private void updateFavIcon() {

        // While collapsed, only the save icon is restored.
        if (!saveMode) {

            // The service's overlay flag decides here, and stopped is overwritten to match it.
            if (MyService.overlayVisible) {

                stopped = false;
                playButton.setImageResource(R.drawable.pause);

                if (filterDatabase.getDefaultFilters().size() > 0) {

                    List<FilterItem> filterItemList = filterDatabase.getDefaultFilters();

                    // The fav icon is red only if RecentFilter is the first default filter.
                    if (getPrefs().getInt("RecentFilter", -1) == filterItemList.get(0).id) {

                        favButton.setImageResource(R.drawable.fav_red);

                    } else {

                        favButton.setImageResource(R.drawable.fav);

                    }
                }

            } else {

                // With no overlay shown, no saved filter is in use, so RecentFilter is cleared.
                stopped = true;
                playButton.setImageResource(R.drawable.start);
                editor.putInt("RecentFilter", -1);
                editor.commit();

            }

        } else {

            playButton.setImageResource(R.drawable.save_icon);

        }

    }

    /**
     * reset last selected filter
     */
    private void resetRecentFilter() {

        editor.putInt("RecentFilter", -1);
        editor.commit();

        if (filterAdapter != null) {
            filterAdapter.notifyDataSetChanged();
        }

    }

    /**
     * get preference data
     * @return SharedPreference
     */
    private SharedPreferences getPrefs() {
        // Loaded lazily because onDestroy sets it to null.
        if (prefs == null) {
            prefs = getSharedPreferences("value", Context.MODE_PRIVATE);
        }

        return prefs;
    }

    /**
     * resets the flag of the first back press
     */
    private void resetBackPressed() {
        backPressed = false;
    }

    /**
     * helper to show page for max brightness and
     * color filter settings
     */

    private void showSettingsLayout() {
        settingsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * called when a filter of the list is switched on or off
     * toggle icon and handles service accordingly
     * @param data filter data from db
     * @param isPlaying whether the filter was switched on
     */

    @Override
    public void onToggle(FilterItem data, boolean isPlaying) {

        // Switching a list filter on writes its values and RecentFilter to preferences, moves the
        // seek bars while the filters dialog keeps applyingFilter set, and then sends the values
        // itself.
        if (isPlaying) {

            editor.putInt("brightness", data.brightness);
            editor.putInt("color", data.color);

            editor.putInt("RecentFilter", data.id);
            editor.commit();
            editor.apply();

            colorSeekBar.setColorBarPosition(data.colorBarPosition);
            colorSeekBar.setAlphaBarPosition(data.alphaBarPosition);
            // toProgress maps the brightness into the seek bar's 0..120 range.
            brightnessSeekBar.setProgress(toProgress(data.brightness));

            FilterAnalytics.logFilterEvent("Playing Filter", data.name,
                    data.defaultOrNot,
                    data.brightness,
                    data.color);

            updateService(getPrefs().getInt("brightness", 42), getPrefs().getInt("color", 0), false);

            stopped = false;

            if (!saveMode) {
                playButton.setImageResource(R.drawable.pause);
            }

            // The fav icon is red only when this filter is the one stored under favFilter.
            if (getPrefs().getInt("favFilter", -1) == data.id) {

                favButton.setImageResource(R.drawable.fav_red);

            } else {

                favButton.setImageResource(R.drawable.fav);
            }

        } else {

            // stopFilter also clears RecentFilter before the service stops.
            stopFilter();

            stopped = true;

            if (!saveMode) {
                playButton.setImageResource(R.drawable.start);

            }

            favButton.setImageResource(R.drawable.fav);

        }

    }

    /**
     * shows the empty state of the given filter list
     */
    @Override
    public void onListEmpty(String key) {

        // The key tells which adapter's list emptied; any other key is ignored.
        if (key.equals("DeleteFiltersDialogAdapter")) {

            deleteFiltersList.setVisibility(View.GONE);
            warningText.setVisibility(View.VISIBLE);
            warningText.setText(R.string.noFilters);

        } else if (key.equals("ShowFiltersDialogAdapter")) {

            itemBlocksLayout.setVisibility(View.GONE);
            noItemsLayout.setVisibility(View.VISIBLE);

        }

    }

    /**
     * updates the fav icon when the default filter changes
     */
    @Override
    public void onDefaultChanged(int id) {
        // Acts only while dimming is on, and turns the fav icon red only if the changed filter is
        // the one in use.
        if (!stopped) {
            if (getPrefs().getInt("RecentFilter", -1) == id) {
                favButton.setImageResource(R.drawable.fav_red);
                // The analytics event reports the first default filter's values as read after the
                // change.
                List<FilterItem> filterItems = filterDatabase.getDefaultFilters();
                String name = filterItems.get(0).name;
                int brightness = filterItems.get(0).brightness;
                int color = filterItems.get(0).color;

                com.crashlytics.android.a.b.c().a(new n("Make as Favourite")
                        .a("Filter Name", name)
                        .a("Brightness", String.valueOf(brightness))
                        .a("Color", String.valueOf(color)));
            } else {
                favButton.setImageResource(R.drawable.fav);
            }
        }
    }

    /**
     * expands the collapsed panel first, otherwise
     * exits only on a second back press
     */
    @Override
    public void onBackPressed() {

        // Back first expands a collapsed panel; only with the panel expanded does a press count
        // toward exiting.
        if (!panelExpanded) {

            menuButton.setImageResource(R.drawable.up);
            panelExpanded = true;
            settingsLayout.setVisibility(View.GONE);
            expandPanel();

        } else {

            if (backPressed) {
                super.onBackPressed();

            } else {

                backPressed = true;
                Toast.makeText(DimgloActivity.this, "Press back again to exit.", Toast.LENGTH_SHORT).show();
                // The second press must come within 2000 ms.
                new Handler().postDelayed(() -> resetBackPressed(), 2000);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dimglo);


        // A single editor is shared by every method.
        editor = getPrefs().edit();
        editor.apply();
        Window window = getWindow();

        // lay the content out behind the system bars
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KitKat, the window extends under translucent status and navigation bars.
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        // From Lollipop on, content is drawn under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);

        }

        brightnessSeekBar = findViewById(R.id.seekBar);
        // 120 steps cover brightness 0..100 through the mapping in onProgressChanged.
        brightnessSeekBar.setMax(120);
        brightnessSeekBar.setProgress(toProgress(getPrefs().getInt("brightness", 50)));


        // running lets the receiver act; onStop sets it to false.
        editor.putBoolean("running", true);
        editor.apply();

        filterDatabase = new FilterDatabase(this);
        brightnessSeekBar.setKeyProgressIncrement(1);
        quoteText = findViewById(R.id.text_quote);
        quoteAuthor = findViewById(R.id.text5);
        dashText = findViewById(R.id.dash);

        mainLayout = findViewById(R.id.mainLayout);
        topLayout = findViewById(R.id.layout1);
        fabLayout = findViewById(R.id.fab_layouts);

        filterLogger = new FilterAnalytics();
        settingsLayout = findViewById(R.id.layout2);
        // INVISIBLE still takes up space, so onGlobalLayout can measure its height; it is set to
        // GONE there after measuring.
        settingsLayout.setVisibility(View.INVISIBLE);
        menuButton = findViewById(R.id.menu);
        playButton = findViewById(R.id.playButton);
        favButton = findViewById(R.id.fav_save);
        moreButton = findViewById(R.id.more);
        colorSeekBar = findViewById(R.id.colorSlider);

        handler = new Handler();

        moreButton.setOnClickListener(clicked -> showPopup(clicked));

        a.a.a.a.c.a_2 fabricBuilder = new a.a.a.a.c.a_2(this)
                .a(new com.crashlytics.android.a_2());
        fabricBuilder.a_5 = true;

        a.a.a.a.c.a(fabricBuilder.a());

        com.crashlytics.android.a_2.a("12345");
        com.crashlytics.android.a_2.c("user@fabric.io");
        com.crashlytics.android.a_2.b("Test User");

        com.crashlytics.android.a.b answers = com.crashlytics.android.a.b.c();
        m contentViewEvent = new m();
        contentViewEvent.d.a("contentName", "Tweet");
        contentViewEvent.d.a("contentType", "Video");
        contentViewEvent.d.a("contentId", "1234");
        Integer favoritesCount = 20;
        com.crashlytics.android.a.c customAttributes = contentViewEvent.c_3;
        if (!customAttributes.a.a("Favorites Count", "key") && !customAttributes.a.a(favoritesCount, "value")) {
            customAttributes.a(customAttributes.a.a("Favorites Count"), favoritesCount);
        }
        m loggedEvent = contentViewEvent.a("Screen Orientation", "Landscape");
        if (answers.a_5) {
            com.crashlytics.android.a.b.a("logContentView");
        } else if (answers.b_3 != null) {
            ac analyticsManager = answers.b_3;
            a.a.a.a.c.a().a("Answers", "Logged predefined event: ".concat(String.valueOf(loggedEvent)));
            f eventsHandler = analyticsManager.b;
            ae.a_2 sessionEvent = new ae.a_2(ae.b.PREDEFINED);
            sessionEvent.f = loggedEvent.a();
            sessionEvent.g = loggedEvent.d.b;
            sessionEvent.e = loggedEvent.c_3.b;
            eventsHandler.a(sessionEvent, false, false);
        }

        // The bar positions are restored from the values stored with the last color change.
        colorSeekBar.setAlphaMinPosition(80);
        colorSeekBar.setThumbHeight(16);
        colorSeekBar.setMaxPosition(100);
        colorSeekBar.setColorSeeds(R.array.material_colors);
        colorSeekBar.setColorBarPosition(getPrefs().getInt("colorBarPosition",50));
        colorSeekBar.setAlphaBarPosition(getPrefs().getInt("alphaBarPosition", 200));
        colorSeekBar.setShowAlphaBar(true);
        colorSeekBar.setBarMargin(42);

        Random r = new Random();
        ImageView quoteImage = findViewById(R.id.imgMain);
        // nextInt(7) + 1 gives 1..7, so value is 0..6; the quote arrays need at least seven
        // entries, and quoteImages has exactly seven.
        final int randomNumber = r.nextInt(8 - 1) + 1;

        int value = randomNumber - 1;

        quoteText.setText(getResources().getStringArray(R.array.quote)[value]);
        quoteAuthor.setText(getResources().getStringArray(R.array.q_name)[value]);

        int[] quoteImages = {

                R.drawable.img1,
                R.drawable.img2,
                R.drawable.img3,
                R.drawable.img4,
                R.drawable.img5,
                R.drawable.img8,
                R.drawable.img7
        };

        quoteImage.setImageResource(quoteImages[value]);
        // Syncs stopped and the play and fav icons with the service before any listener is
        // attached.
        updateFavIcon();
        // Vertical drags of more than 200 px on the top layout collapse the panel when moving up
        // and expand it when moving down; every touch is consumed.
        topLayout.setOnTouchListener(new View.OnTouchListener() {

            float startY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:

                        startY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // startY greater than the current y means the finger moved up.
                        if (startY > event.getY() + 200) {

                            if (panelExpanded) {
                                panelExpanded = false;
                                menuButton.setImageResource(R.drawable.down);
                                collapsePanel();
                            }

                        } else if (event.getY() > startY + 200) {

                            if (!panelExpanded) {
                                panelExpanded = true;
                                menuButton.setImageResource(R.drawable.up);
                                expandPanel();
                            }
                        }
                        break;

                }
                mainLayout.invalidate();
                return true;
            }
        });

        // Runs at the first layout pass, when view sizes are known, and then removes itself.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                RelativeLayout quotLayout = findViewById(R.id.rl_quote);

                if (!layoutMeasured) {

                    layoutMeasured = true;
                    panelWidth = topLayout.getWidth();
                    panelHeight = topLayout.getHeight();
                    bottomHeight = settingsLayout.getHeight();
                    menuHeight = menuButton.getHeight();
                    collapsedHeight = menuHeight;
                    favHeight = favButton.getHeight();
                    moreHeight = moreButton.getHeight();
                    moreWidth = moreButton.getWidth();
                    quoteHeight = quotLayout.getHeight();
                    // scaleFactor and aspectRatio feed the collapse math in collapsePanel.
                    scaleFactor = panelHeight / quoteHeight;
                    aspectRatio = panelWidth / panelHeight;
                    expandedHeight = quoteHeight + menuHeight / 2;
                    targetHeight = expandedHeight;
                    // The fab layout starts at the quote height plus half the menu height.
                    fabLayout.getLayoutParams().height = (int)expandedHeight;
                    fabLayout.requestLayout();
                    // Hidden after measuring; collapsePanel shows it again.
                    settingsLayout.setVisibility(View.GONE);




                    // The shake guide is shown while showEditor is true; this class does not write
                    // that key.
                    if (getPrefs().getBoolean("showEditor", true)) {
                        ShakeGuideDialog dialog = new ShakeGuideDialog(DimgloActivity.this);

                        if ( dialog.getWindow() != null) {

                            dialog.getWindow()
                                    .setBackgroundDrawable
                                            (new ColorDrawable(Color.argb(0, 200, 200, 200)));
                            dialog.show();
                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);

                        }
                    }
                }

                // Below Jelly Bean, only the older method name exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        registerStateReceiver();

        menuButton.setOnClickListener(clicked -> onMenuClicked(clicked));
        favButton.setOnClickListener(clicked -> onFavClicked(clicked));
        playButton.setOnClickListener(clicked -> onPlayClicked(clicked));

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0..30 gives brightness 0..10 by integer division (29 gives 9), and
                // above 30 it gives progress - 20, so 120 gives 100.
                if (progress <= 30) {

                    brightness = progress / 3;

                } else if (progress > 30) {

                    brightness = progress - 20;

                }

                // Nothing is sent while saved values are loaded into the bar; the code loading
                // them sends the values itself.
                if (!applyingFilter) {

                    updateService(brightness, getPrefs().getInt("color", 0), true);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Touching the bar turns dimming on in this screen's state and detaches the shown
                // values from any saved filter.
                userAdjusting = true;
                stopped = false;
                editor.putInt("RecentFilter", -1);
                editor.commit();
                favButton.setImageResource(R.drawable.fav);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (editor != null) {

                    // Brightness is stored only when the drag ends; during the drag it goes
                    // straight to the service.
                    editor.putInt("brightness", brightness);
                    editor.commit();

                    // The "gone" action follows the "show" extra that updates during the drag set.
                    if (MyService.overlayVisible) {

                        Intent intent = new Intent();
                        intent.setAction("gone");
                        sendBroadcast(intent);
                    }
                }
                // Restarts the wait before applyBrightnessTask checks for a matching saved filter.
                handler.removeCallbacks(applyBrightnessTask);
                handler.postDelayed(applyBrightnessTask, 2500);
            }
        });

        colorSeekBar.setOnColorChangeListener((colorBarPosition, alphaBarPosition, color) ->
                onColorPicked(colorBarPosition, alphaBarPosition, color));

        // On KitKat and later, devices whose manufacturer string matches the checked one, ignoring
        // case, get this dialog until the user picks its never button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {

                if (getPrefs().getBoolean("AlertBox", true)) {

                    View alertLayout = LayoutInflater.from(this).inflate(R.layout.mi_alertbox, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setView(alertLayout);
                    AlertDialog miDialog = builder.create();
                    miDialog.show();

                    if (miDialog.getWindow() != null) {
                        miDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 200, 200, 200)));
                    }

                    Button never = alertLayout.findViewById(R.id.mi_never);
                    never.setOnClickListener(clicked -> dismissAlertForever(miDialog, clicked));

                    Button goToSetting = alertLayout.findViewById(R.id.mi_guide);
                    goToSetting.setOnClickListener(clicked -> openXiomiSettings(clicked));

                }
            }
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
        // getPrefs reloads prefs on its next use.
        prefs = null;
        editor = null;
        handler.removeCallbacks(applyBrightnessTask);
        // Releases drawables and child views across the whole screen tree.
        releaseViews(findViewById(R.id.mainLayout));
        Runtime.getRuntime().gc();

    }

    @Override
    protected void onRestart() {

        // Resyncs the icons with the service when the activity comes back.
        updateFavIcon();

        editor.putBoolean("running", true);
        editor.apply();
        // onStop unregistered the receiver, so it is registered again here.
        registerStateReceiver();

        super.onRestart();

    }

    @Override
    public void onStart() {

        // running is set on every start, and onStop clears it.
        editor.putBoolean("running", true);
        editor.commit();
        super.onStart();

    }

    @Override
    public void onStop() {

        editor.putBoolean("running", false);
        editor.commit();

        try {

            // unregisterReceiver throws when the receiver is not registered; that is caught and
            // logged.
            unregisterReceiver(stateReceiver);

        } catch (Exception e) {

            e.printStackTrace();

        }

        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Request code 500 is the overlay settings request from openOverlaySettings; the
        // permission dialog closes once it has been launched.
        if(requestCode==500){
            alertDialog.dismiss();
        }
    }

    /**
     * Animates the top layout's size and, in step with it, the fab layout height and the menu,
     * play, fav and more buttons, blending each size linearly from a start to a target by the
     * animation's interpolated time.
     */
    final class ResizeAnimation extends Animation {

        private final double targetWidth, targetHeight, targetLayoutHeight, targetMenuHeight, targetMoreHeight, targetMoreWidth;
        private final int startWidth, startHeight;
        private final double startMenuHeight, startLayoutHeight;
        View animatedView;
        private double targetFavHeight;

        /**
         * The panel's height target comes before its width target in the parameters.
         */
        private ResizeAnimation(View v, double targetHeight, double targetWidth, int targetLayoutHeight, int targetMenuHeight, int targetFavHeight, int targetMoreHeight, int targetMoreWidth) {

            this.targetMoreHeight = targetMoreHeight;
            this.targetMoreWidth = targetMoreWidth;

            animatedView = v;
            this.targetHeight = targetHeight;
            this.targetWidth = targetWidth;
            this.targetLayoutHeight = targetLayoutHeight;
            this.targetMenuHeight = targetMenuHeight;
            startWidth = v.getWidth();
            startHeight = v.getHeight();
            // The fab layout's start height is the outer targetHeight field and the menu's start
            // is collapsedHeight, both read here at construction, so callers set them first.
            startLayoutHeight = DimgloActivity.this.targetHeight;
            startMenuHeight = collapsedHeight;
            this.targetFavHeight = targetFavHeight;

        }

        /**
         * Tells the framework that this animation changes layout bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear blend: at interpolated time 0.5, an 800 px panel heading for 500 px is 650 px
            // tall.
            int newWidth = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
            int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
            int newLayoutHeight = (int) (startLayoutHeight + (targetLayoutHeight - startLayoutHeight) * interpolatedTime);
            int newMenuHeight = (int) (startMenuHeight + (targetMenuHeight - startMenuHeight) * interpolatedTime);
            // Menu and play buttons stay square, with width equal to height; the fav button does
            // as well.
            int newMenuWidth = (int) (startMenuHeight + (targetMenuHeight - startMenuHeight) * interpolatedTime);
            // Fav and more start from the sizes measured at first layout, not from their current
            // sizes.
            int newFavHeight = (int) (favHeight + (targetFavHeight - favHeight) * interpolatedTime);
            int newFavWidth = (int) (favHeight + (targetFavHeight - favHeight) * interpolatedTime);
            int newMoreHeight = (int) (moreHeight + (targetMoreHeight - moreHeight) * interpolatedTime);
            int newMoreWidth = (int) (moreWidth + (targetMoreWidth - moreWidth) * interpolatedTime);
            animatedView.getLayoutParams().width = newWidth;
            animatedView.getLayoutParams().height = newHeight;
            fabLayout.getLayoutParams().height = newLayoutHeight;
            menuButton.getLayoutParams().height = newMenuHeight;
            menuButton.getLayoutParams().width = newMenuWidth;
            playButton.getLayoutParams().height = newMenuHeight;
            playButton.getLayoutParams().width = newMenuWidth;
            favButton.getLayoutParams().height = newFavHeight;
            moreButton.getLayoutParams().height = newMoreHeight;
            favButton.getLayoutParams().width = newFavWidth;
            moreButton.getLayoutParams().width = newMoreWidth;
            // Requests a layout pass so the new sizes take effect on each frame.
            animatedView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }




}
