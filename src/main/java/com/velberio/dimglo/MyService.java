/*
 * Dims the screen from a foreground service using three full-screen overlay windows: a
 * colour-tinted layer, a translucent layer whose alpha comes from a brightness percentage, and a
 * slider panel showing the current level. Commands arrive as broadcasts, chiefly from the buttons
 * of a custom notification, and from an accelerometer shake detector. Both paths toggle the
 * overlays through showOverlays and hideOverlays, which keep overlayHidden matched to what is
 * attached to the WindowManager. Shake mode, the last favourite filter id and the stored
 * brightness and colour live in the "value" preferences. Icon changes on notificationView appear
 * only once the notification is posted again.
 */
package com.velberio.dimglo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.velberio.dimglo.data.FilterDatabase;
import com.velberio.dimglo.data.FilterItem;
import com.velberio.dimglo.utils.ShakeDetector;

import java.util.List;

public class MyService extends Service {
    /**
     * Static, so it outlives the instance; true while the first favourite filter is applied from
     * the notification, and the "fav" case reads it to choose between applying and removing that
     * filter.
     */
    static boolean favoriteOn;
    /**
     * Static flag set by showOverlays and the favourite path and cleared by hideOverlays and
     * tearDown; updateOverlay reads it to choose between relaying out attached views and attaching
     * them.
     */
    static boolean overlayVisible;
    private WindowManager.LayoutParams colorParams;
    private View colorView;
    private BroadcastReceiver actionReceiver;
    private final String channelId = "dimglo_channel";
    private NotificationCompat.Builder notificationBuilder;
    /**
     * One id serves startForeground and every notify call, so each post replaces the foreground
     * notification instead of adding a second one.
     */
    private int notificationId = 1338;
    private NotificationManager notificationManager;
    /**
     * Whether the overlays are on as far as shaking is concerned: a shake hides them when true and
     * shows them when false.
     */
    private boolean overlayActive = false;
    /**
     * Last brightness extra received by actionReceiver; any broadcast with extras overwrites it,
     * with 0 when the key is absent, and updateOverlay prints it in the slider text.
     */
    private int brightnessValue;
    private SharedPreferences.Editor editor;
    // true while the overlay views are not attached to the window manager
    private boolean overlayHidden = true;
    /**
     * Gate for shake handling: set whenever overlays are shown or updated, cleared by the "stop"
     * case and tearDown, so shakes do nothing after stopping.
     */
    private boolean overlaysEnabled = false;
    private final String playAction = "play";
    private final String pauseAction = "pause";
    private ImageView brightnessIcon;
    private TextView brightnessText;
    private final String shakeAction = "shake";
    private final String stopAction = "stop";
    private final String updatingAction = "updating";
    private final String favAction = "fav";
    /**
     * Inner panel of sliderView; "gone" hides it after a delay and updateOverlay makes it visible
     * when asked to show the level.
     */
    RelativeLayout sliderLayout;
    private WindowManager.LayoutParams sliderParams;
    private View sliderView;
    private RemoteViews notificationView;
    private WindowManager.LayoutParams touchParams;
    private View touchView;
    private WindowManager windowManager;
    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;
    private SharedPreferences preferences;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Order matters here: notificationView must exist before updateFavoriteIcon sets its icon, the
     * receiver must be built before it is registered, and createOverlays runs last and attaches
     * all three views.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Every preference read and write in the service goes through this private "value" file
        // and the single editor taken from it.
        preferences = getSharedPreferences("value", MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();


        notificationView = new RemoteViews(getPackageName(), R.layout.notification_panel);
        // The shake setting defaults to on, so the enabled icon shows until the user turns it off.
        notificationView.setImageViewResource(R.id.shake, preferences.getBoolean("isShakeOn", true) ? R.drawable.ic_shake_on : R.drawable.ic_stop_shake);

        updateFavoriteIcon();


        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("Dimglo")
                .setAutoCancel(false);
        Intent intent = new Intent(this, DimgloActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification body opens DimgloActivity, clearing any activities above an
        // existing instance of it.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContent(notificationView);
        notificationBuilder.setContentIntent(contentIntent);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
        shakeDetector.listener = new ShakeDetector.OnShakeListener() {
            @Override
            public final void onShake() {
                // A shake acts only while the shake setting is on and overlaysEnabled is set;
                // overlayActive then decides whether it hides or shows.
                if (preferences.getBoolean("isShakeOn", true) && overlaysEnabled) {
                    if (overlayActive) {
                        hideOverlays();
                        // The pause button now sends "play" and shows the play icon, so the next
                        // tap reshows the overlays; the shakeOff broadcast announces the change.
                        updateNotification("play");
                        notificationView.setImageViewResource(R.id.pause, R.drawable.ic_play);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        Intent shakeIntent = new Intent();
                        shakeIntent.setAction("shakeOff");
                        sendBroadcast(shakeIntent);
                    } else {
                        showOverlays();
                        // Mirror of the hide branch: the pause button now sends "pause", its icon
                        // becomes pause, and shakeOn is broadcast.
                        updateNotification("pause");
                        notificationView.setImageViewResource(R.id.pause, R.drawable.ic_pause);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        Intent shakeIntent = new Intent();
                        shakeIntent.setAction("shakeOn");
                        sendBroadcast(shakeIntent);
                    }
                }
            }
        };
        actionReceiver =  new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                int brightness = 0;
                boolean show = false;
                int color = 0;
                // Without extras, brightness and colour stay 0 and show stays false.
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    brightness = extras.getInt("brightnessValue");
                    brightnessValue = extras.getInt("brightnessValue");
                    show = extras.getBoolean("show");
                    color = extras.getInt("colorValue");
                }
                switch (action) {
                    case "play":
                        showOverlays();
                        updateFavoriteIcon();
                        notificationView.setImageViewResource(R.id.pause, R.drawable.ic_pause);
                        updateNotification("pause");
                        return;
                    case "fav":
                        // A second tap turns the favourite off: overlays hide, the heart returns
                        // to the like icon, and the last updateNotification call leaves the pause
                        // button sending "play".
                        if (favoriteOn) {
                            hideOverlays();
                            notificationView.setImageViewResource(R.id.play_fav, R.drawable.like);
                            notificationView.setImageViewResource(R.id.pause, R.drawable.ic_play);
                            updateNotification("fav");
                            updateNotification("play");
                            favoriteOn = false;
                        } else {
                            FilterDatabase filterDatabase = new FilterDatabase(MyService.this);
                            // Only the first stored filter counts as the favourite; its id is
                            // saved as RecentFilter, which updateFavoriteIcon compares on the next
                            // onCreate.
                            if (filterDatabase.getFilters().size() > 0) {
                                updateNotification("fav");
                                favoriteOn = true;
                                notificationView.setImageViewResource(R.id.play_fav, R.drawable.fav_red_noti);
                                notificationView.setImageViewResource(R.id.pause, R.drawable.ic_pause);
                                updateNotification("pause");
                                List<FilterItem> filterItems = filterDatabase.getFilters();
                                editor.putInt("RecentFilter", filterItems.get(0).id);
                                editor.commit();
                                editor.apply();
                                // Attached overlays are updated in place with show false, so the
                                // slider panel stays as it is; detached ones are attached with the
                                // favourite's values. Brightness 80, for example, gives alpha (100
                                // - 80) / 100 = 0.2.
                                if (overlayVisible) {
                                    updateOverlay(filterItems.get(0).brightness, filterItems.get(0).color, false);
                                } else if (overlayHidden) {
                                    overlaysEnabled = true;
                                    overlayActive = true;
                                    overlayVisible = true;
                                    touchParams.screenBrightness = 0.1f;
                                    touchParams.alpha = (float) ((100 - filterItems.get(0).brightness) / 100.0d);
                                    colorView.setBackgroundColor(filterItems.get(0).color);
                                    windowManager.addView(colorView, colorParams);
                                    windowManager.addView(touchView, touchParams);
                                    windowManager.addView(sliderView, sliderParams);
                                    overlayHidden = false;
                                }
                                return;
                            }
                            // With no stored filters the favourite stays off and a toast explains
                            // why.
                            favoriteOn = false;
                            Toast.makeText(MyService.this, "You don't have any favorite filter", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    case "pause":
                        // Pausing also leaves favourite mode and resets its icon, so the next
                        // "fav" tap applies the favourite again.
                        hideOverlays();
                        favoriteOn = false;
                        notificationView.setImageViewResource(R.id.play_fav, R.drawable.like);
                        notificationView.setImageViewResource(R.id.pause, R.drawable.ic_play);
                        updateNotification("play");
                        return;
                    case "stop":
                        // tearDown unregisters this receiver, removes the overlays and leaves the
                        // foreground state before the stopSE broadcast and stopService end the
                        // service.
                        tearDown();
                        overlaysEnabled = false;
                        Intent stopIntent = new Intent();
                        stopIntent.setAction("stopSE");
                        sendBroadcast(stopIntent);
                        stopService(new Intent(MyService.this, MyService.class));
                        return;
                    case "updating":
                        // Applies the extras: a brightness percentage, an ARGB colour, and whether
                        // to reveal the slider panel.
                        updateOverlay(brightness, color, show);
                        return;
                    case "shake":
                        // Flips the stored shake setting with a synchronous commit and swaps its
                        // icon; the notification is posted directly because no click bindings
                        // change.
                        if (preferences.getBoolean("isShakeOn", true)) {
                            editor.putBoolean("isShakeOn", false);
                            editor.commit();
                            notificationView.setImageViewResource(R.id.shake, R.drawable.ic_stop_shake);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                            return;
                        }
                        editor.putBoolean("isShakeOn", true);
                        editor.commit();
                        notificationView.setImageViewResource(R.id.shake, R.drawable.ic_shake_on);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        return;
                    case "gone":
                        // The Handler binds to the calling thread's looper, the main thread for
                        // this receiver, and the panel disappears 500 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                sliderLayout.setVisibility(View.GONE);
                            }
                        }, 500);
                }
            }
        };
        // The same receiver is registered once per action; the single unregisterReceiver in
        // tearDown removes all of these registrations.
        registerActionReceiver("play");
        registerActionReceiver("fav");
        registerActionReceiver("stop");
        registerActionReceiver("pause");
        registerActionReceiver("updating");
        registerActionReceiver("shake");
        registerActionReceiver("show");
        registerActionReceiver("gone");
        editor.commit();
        // overlayHidden starts true, so on a new instance this block is skipped and createOverlays
        // below attaches the views.
        if (!overlayHidden) {
            hideOverlays();
            overlayHidden = true;
        }
        createOverlays();
    }

    /**
     * From API 33 the receiver is registered as not exported, so other apps cannot reach it; older
     * versions use the plain overload.
     */
    private void registerActionReceiver(String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    /**
     * Runs on every start request; from API 26 the channel must exist before startForeground posts
     * on it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle("Dimglo")
                .setSmallIcon(R.drawable.notification_icon2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Dimglo", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // startForeground posts a plain ongoing notification first; 100 ms later
        // updateNotification posts the custom layout under the same id, with its pause button
        // sending "pause".
        startForeground(notificationId, builder.build());
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                updateNotification("pause");
            }
        }, 100);
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again.
        return Service.START_STICKY;
    }

    /**
     * Marks the overlays on and applies a brightness percentage and colour. Attached views are
     * relaid out and detached ones are attached through showOverlays; when the views do not exist
     * yet, createOverlays builds them from the stored brightness and colour, and the passed values
     * are not applied on that path.
     */
    private void updateOverlay(int brightness, int color, boolean show) {
        overlaysEnabled = true;
        overlayActive = true;
        if (touchView != null && colorView != null) {
            if (touchParams != null) {
                // Brightness 30 gives (100 - 30) / 100 = 0.7; 100 gives 0, a fully transparent
                // window.
                touchParams.alpha = (float) ((100 - brightness) / 100.0d);
            } else {
                // createOverlays replaces all three views and their params, so the colour below
                // lands on the new colorView.
                createOverlays();
            }
            colorView.setBackgroundColor(color);
            if (overlayVisible) {
                // The new alpha reaches the window only through updateViewLayout; the colour was
                // already set on the view itself.
                windowManager.updateViewLayout(colorView, colorParams);
                windowManager.updateViewLayout(touchView, touchParams);
                if (!show) {
                    return;
                }
                sliderLayout.setVisibility(View.VISIBLE);
                // The text shows the brightnessValue field from the last broadcast, not the
                // brightness argument; for "updating" broadcasts both come from the same extra.
                brightnessText.setText(String.valueOf(brightnessValue));
                // Up to 30 shows the moon, 31 to 70 normal, and above 70 bright.
                if (brightnessValue <= 30) {
                    brightnessIcon.setImageResource(R.drawable.ic_moon);
                } else if (brightnessValue < 30 || brightnessValue > 70) {
                    brightnessIcon.setImageResource(R.drawable.ic_bright);
                } else {
                    brightnessIcon.setImageResource(R.drawable.ic_normal);
                }
            } else {
                showOverlays();
            }
        } else {
            createOverlays();
        }
    }

    /**
     * pauseButtonAction is the action the pause button sends, so one button serves as play or
     * pause. Every call rebinds all four buttons and reposts.
     */
    private void updateNotification(String pauseButtonAction) {
        Intent actionIntent = new Intent();
        actionIntent.setAction(pauseButtonAction);
        // All four PendingIntents share request code 0 but carry different actions, so each is
        // distinct; FLAG_UPDATE_CURRENT reuses the existing one for an action already seen.
        PendingIntent pauseBroadcast = PendingIntent.getBroadcast(MyService.this, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent shakeIntent = new Intent();
        shakeIntent.setAction("shake");
        PendingIntent shakeBroadcast = PendingIntent.getBroadcast(MyService.this, 0, shakeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent favIntent = new Intent();
        favIntent.setAction("fav");
        PendingIntent favBroadcast = PendingIntent.getBroadcast(MyService.this, 0, favIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent stopIntent = new Intent();
        stopIntent.setAction("stop");
        PendingIntent stopBroadcast = PendingIntent.getBroadcast(MyService.this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView.setOnClickPendingIntent(R.id.pause, pauseBroadcast);
        notificationView.setOnClickPendingIntent(R.id.stop, stopBroadcast);
        notificationView.setOnClickPendingIntent(R.id.shake, shakeBroadcast);
        notificationView.setOnClickPendingIntent(R.id.play_fav, favBroadcast);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Inflates the three layouts without a parent and builds one LayoutParams per window; from API
     * 26, app overlays must use TYPE_APPLICATION_OVERLAY.
     */
    private void createOverlays() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        touchView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head2, null);

        colorView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head, null);
        sliderView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.head3, null);
        sliderLayout = sliderView.findViewById(R.id.lay);
        brightnessIcon = sliderView.findViewById(R.id.imageBrightValue);
        brightnessText = sliderView.findViewById(R.id.textSeek);
        int overlayType = Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // Each window fills the screen and takes neither focus nor touches, so input passes
        // through to apps below, and it is translucent so alpha and colour blend with the screen.
        colorParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        touchParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        sliderParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Defaults when nothing is stored: brightness 50 gives alpha 0.5, and colour 0 is fully
        // transparent.
        touchParams.alpha = (float) ((100 - preferences.getInt("brightness", 50)) / 100.0d);
        colorView.setBackgroundColor(preferences.getInt("color", 0));
        touchView.setClickable(false);
        touchView.setKeepScreenOn(false);
        touchView.setLongClickable(false);
        touchView.setFocusableInTouchMode(false);
        // showOverlays attaches the new views only while overlayHidden is true.
        showOverlays();
    }

    /**
     * Shows the active heart when RecentFilter equals the first stored filter's id, and the like
     * icon otherwise; with no stored filters the icon is left unchanged.
     */
    private void updateFavoriteIcon() {
        FilterDatabase filterDatabase = new FilterDatabase(this);
        if (filterDatabase.getFilters().size() > 0) {
            List<FilterItem> filterItems = filterDatabase.getFilters();
            if (preferences.getInt("RecentFilter", -1) == filterItems.get(0).id) {
                notificationView.setImageViewResource(R.id.play_fav, R.drawable.fav_red_noti);
                return;
            } else {
                notificationView.setImageViewResource(R.id.play_fav, R.drawable.like);
                return;
            }
        }
    }

    /**
     * The overlayHidden check keeps the views from being added twice, which WindowManager rejects
     * with an exception; screenBrightness 0.1 is set on the touch window's params before it is
     * added.
     */
    private void showOverlays() {
        if (overlayHidden) {
            overlaysEnabled = true;
            overlayActive = true;
            overlayVisible = true;
            touchParams.screenBrightness = 0.1f;
            windowManager.addView(colorView, colorParams);
            windowManager.addView(touchView, touchParams);
            windowManager.addView(sliderView, sliderParams);
            overlayHidden = false;
        }
    }

    /**
     * Reached from the "stop" case and again from onDestroy, so it must survive a second run:
     * unregisterReceiver throws for a receiver that is no longer registered, hence the catch, and
     * hideOverlays does nothing once overlayHidden is true.
     */
    private void tearDown() {
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayVisible = false;
        overlaysEnabled = false;
        hideOverlays();
        stopForeground(true);
        sensorManager.unregisterListener(shakeDetector);
        stopSelf(notificationId);
    }

    /**
     * The flags clear on every call, but views are removed only while attached;
     * removeViewImmediate detaches them synchronously, and the null checks skip views never
     * created.
     */
    public final void hideOverlays() {
        overlayActive = false;
        overlayVisible = false;
        if (!overlayHidden) {
            if (colorView != null) {
                windowManager.removeViewImmediate(colorView);
            }
            if (touchView != null) {
                windowManager.removeViewImmediate(touchView);
            }
            if (sliderView != null) {
                windowManager.removeViewImmediate(sliderView);
            }
            overlayHidden = true;
        }
    }

    /**
     * Runs tearDown even when the service stops without a "stop" broadcast, so the sensor
     * listener, receiver and overlays are released either way.
     */
    @Override
    public void onDestroy() {
        tearDown();
        super.onDestroy();
    }
}
