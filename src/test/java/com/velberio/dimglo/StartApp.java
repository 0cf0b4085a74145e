/*
 * Prints the text of two of the activity's views, then, only if pressing play produced a start
 * intent, builds MyService from it and reports whether its overlays are showing.
 */
package com.velberio.dimglo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app in Robolectric, the Android host here (README: the start command); not a test.
 * The launcher opens DimgloActivity, the user presses play with the overlay permission granted,
 * and the host creates MyService from the intent the activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        DimgloActivity activity = Robolectric.buildActivity(DimgloActivity.class).setup().get();
        System.out.println("DimgloActivity: " + ((TextView) activity.findViewById(R.id.text_quote)).getText()
                + " - " + ((TextView) activity.findViewById(R.id.text5)).getText());
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.playButton).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // With no start intent the run ends after printing the activity's text.
        if (intent != null) {
            Robolectric.buildService(MyService.class, intent).create().startCommand(0, 1);
            // Idling lets the service's posted start-up work finish before overlayVisible is read.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("MyService running, overlays shown: " + MyService.overlayVisible);
        }
    }
}
