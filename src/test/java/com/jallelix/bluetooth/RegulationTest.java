/*
 * Checks the regulation screen under Robolectric: it closes itself at once when
 * BlueToothManager.isReguard is off, switches its texts to English on a language broadcast,
 * ignores the back key and closes on a finish broadcast. It also checks that a newer instance
 * closes the older one while the static isShowing flag follows the newest one, and that its button
 * hands over to LauncherActivity. Every test starts with regulation on and the non-English texts.
 */
package com.jallelix.bluetooth;

import static com.jallelix.bluetooth.TestApps.app;
import static com.jallelix.bluetooth.TestApps.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.eric.bluetooth.manager.BlueToothManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegulationTest {

    /**
     * Runs after TestApps.reset(), which turns isReguard off, so the two flags must be set
     * afterwards or the screen would close during setup.
     */
    @Before
    public void regulated() {
        TestApps.reset();
        BlueToothManager.isReguard = true;
        BlueToothManager.isEn = false;
    }

    @Test
    public void shownOnlyWhileRegulated() {
        // With regulation off the activity is expected to finish during its own setup.
        BlueToothManager.isReguard = false;
        assertTrue(Robolectric.buildActivity(RegulationActivity.class).setup().get().isFinishing());
    }

    @Test
    public void languageSwitchesTextsAndFinishRegulationCloses() {
        RegulationActivity activity = Robolectric.buildActivity(RegulationActivity.class).setup().get();
        TextView warn = activity.findViewById(R.id.warn);
        assertEquals(activity.getString(R.string.warn), warn.getText().toString());

        // The language broadcast carries the choice in the boolean extra isEn; idling the main
        // looper delivers it before the texts are read.
        app().sendBroadcast(new Intent("com.action.launage").putExtra("isEn", true));
        idle();
        assertEquals(activity.getString(R.string.warn_en), warn.getText().toString());
        assertEquals(activity.getString(R.string.navi_or_music_en),
                ((TextView) activity.findViewById(R.id.btn_navi_or_music)).getText().toString());

        // The back key is expected not to close the screen; only the finish broadcast below does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        app().sendBroadcast(new Intent("action.da.finish_regulation"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newerScreenStaysShowingAndFinishSelfClosesALaterOne() {
        ActivityController<RegulationActivity> first = Robolectric.buildActivity(RegulationActivity.class).setup();
        ActivityController<RegulationActivity> second = Robolectric.buildActivity(RegulationActivity.class).setup();
        // Setting up the second instance is expected to close the first one.
        assertTrue(first.get().isFinishing());
        // Destroying the older, already finishing instance must leave isShowing set, because that
        // flag belongs to the newer one.
        first.destroy();
        assertTrue(RegulationActivity.isShowing);

        second.pause().stop().destroy();
        assertFalse(RegulationActivity.isShowing);
        // finishSelf is called while no instance is showing, and the test expects it still to
        // close an instance created afterwards within 2 s of looper time.
        RegulationActivity.finishSelf();
        RegulationActivity late = Robolectric.buildActivity(RegulationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(late.isFinishing());
    }

    @Test
    public void buttonOpensNaviAndMusicLauncher() {
        RegulationActivity activity = Robolectric.buildActivity(RegulationActivity.class).setup().get();
        activity.findViewById(R.id.btn_navi_or_music).performClick();

        Intent launcher = shadowOf(app()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
        // showType 3 is the value the launcher is expected to receive; -1 is only the default if
        // the extra is missing.
        assertEquals(3, launcher.getIntExtra("showType", -1));
        assertTrue(activity.isFinishing());
    }
}
