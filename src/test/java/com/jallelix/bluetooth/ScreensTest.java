/*
 * Starts each of the smaller screens on its own under Robolectric (the consent dialog, the main
 * status screen, the help, version and calibration screens, the orientation service and the
 * in-call overlay) and checks what each one shows and starts. Broadcasts go through the
 * application and are delivered by idling the main looper. Started activities and services are
 * read back from the application shadow's queue, which is cleared wherever the next entry must
 * come from one particular click. Static flags in BlueToothManager and in the screens carry state
 * from one call to the next, so each test begins with TestApps.reset().
 */
package com.jallelix.bluetooth;

import static com.jallelix.bluetooth.TestApps.app;
import static com.jallelix.bluetooth.TestApps.idle;
import static com.jallelix.bluetooth.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eric.bluetooth.manager.BlueToothManager;
import com.eric.bluetooth.manager.MainService;
import com.eric.bluetooth.manager.PhoneStatReceiver;
import com.eric.bluetooth.manager.ScreenOrientonService;
import com.eric.bluetooth.utils.ScreenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The smaller screens, each from its own start.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        TestApps.reset();
        // reset() marks the handshake done; clearing it here makes the main screen open in its
        // not-connected state, as the first assertions of the main screen test expect.
        BlueToothManager.isHandShakeSuccss = false;
    }

    /**
     * Pops the oldest started activity off the shadow queue. If nothing was started,
     * getNextStartedActivity gives null and this fails with a NullPointerException rather than
     * returning null.
     */
    private static Class<?> nextStarted() {
        return classOf(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Turns the intent's component name into a Class so that asserts can compare it with class
     * literals. A ClassNotFoundException becomes an AssertionError, so callers need no throws
     * clause.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void consentAgreeOpensMainScreenAndIsRemembered() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("应用隐私声明", shadowOf(dialog).getTitle().toString());

        TextView message = dialog.findViewById(R.id.tv_message);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the dialog message is the policy link. Clicking it should
        // start PrivateContentActivity, which is then built with that same intent so that it
        // receives the extras.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(message);
        Intent policy = shadowOf(app()).getNextStartedActivity();
        assertEquals(PrivateContentActivity.class, classOf(policy));
        PrivateContentActivity content = Robolectric.buildActivity(PrivateContentActivity.class, policy).setup().get();
        assertTrue(((TextView) content.findViewById(R.id.tv_message)).getText().toString().startsWith("隐私政策"));

        // The positive button is expected to start MainActivity and close the consent screen after
        // the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class, nextStarted());
        assertTrue(activity.isFinishing());

        // The queue is cleared so the next entry can only come from the second launch. That launch
        // must skip the dialog, finish at once and go straight to MainActivity, which shows the
        // agreement was saved.
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(Robolectric.buildActivity(PrivateActivity.class).setup().get().isFinishing());
        assertEquals(MainActivity.class, nextStarted());
    }

    @Test
    public void consentNotNowCloses() {
        PrivateActivity activity = Robolectric.buildActivity(PrivateActivity.class).setup().get();
        // The neutral button closes the screen and starts nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Sends one link-state broadcast and idles the looper so the main screen's receiver has run
     * before the caller asserts.
     */
    private static void state(int state) {
        app().sendBroadcast(new Intent(MainService.DA_STATE).putExtra("state", state));
        idle();
    }

    @Test
    public void mainScreenFollowsLinkStateAndItsButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.da_state);
        View reconnect = activity.findViewById(R.id.btn_reconnect);
        View bluetoothSettings = activity.findViewById(R.id.blueSetting);
        assertEquals(activity.getString(R.string.hdmi_disconnect), title.getText().toString());
        assertEquals(View.VISIBLE, bluetoothSettings.getVisibility());

        // After a successful handshake the title shows the app name, reconnect appears and the
        // Bluetooth settings button hides. A Bluetooth disconnect then hides reconnect again.
        state(MainService.DA_STATE_SHAKE_HAND_SUCCESS);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertEquals(View.VISIBLE, reconnect.getVisibility());
        assertEquals(View.GONE, bluetoothSettings.getVisibility());
        state(MainService.DA_STATE_BT_DISCONNECTED);
        assertEquals(activity.getString(R.string.bluetooth_disconnect), title.getText().toString());
        assertEquals(View.GONE, reconnect.getVisibility());
        // Set before HDMI_OUT so that this case runs with a completed handshake; the test expects
        // the not-connected title together with a visible reconnect button.
        BlueToothManager.isHandShakeSuccss = true;
        state(MainService.DA_STATE_HDMI_OUT);
        assertEquals(activity.getString(R.string.hdmi_disconnect), title.getText().toString());
        assertEquals(View.VISIBLE, reconnect.getVisibility());

        reconnect.performClick();
        // Reconnect is expected to send the disconnect broadcast. It is looked for among all
        // broadcasts sent, not just the last one.
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> MainService.DISCONNECT_ACTION_RECEIVER.equals(i.getAction())));
        shadowOf(app()).clearNextStartedActivities();
        bluetoothSettings.performClick();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        // Buttons and the screens they open are matched by index, so the two arrays must stay in
        // the same order and have the same length.
        int[] buttons = {R.id.btn_detail, R.id.btn_version, R.id.btn_connection_way, R.id.iv_icon};
        Class<?>[] screens = {DetailActivity.class, VersionActivity.class, ConnectionWayActivity.class, UsageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i], nextStarted());
        }
    }

    @Test
    public void sixTapsAtTheTopRightShowTheFrameLog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView log = activity.findViewById(R.id.debug_list);
        // Each tap lands 10 px from the right edge and 10 px from the top. The log must still be
        // hidden before each of the six taps and visible only after the sixth, with the function
        // panel hidden in its place.
        float x = ScreenUtil.getScreenWidth(activity) - 10;
        for (int i = 0; i < 6; i++) {
            assertEquals(View.GONE, log.getVisibility());
            activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        }
        assertEquals(View.VISIBLE, log.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.function).getVisibility());

        // A type 2 message is logged as received and a type 3 message as sent. For received data
        // the test expects zero-padded hex that stops before the final 0x00 byte. For sent data it
        // expects unpadded hex for all six bytes, each followed by a space.
        app().sendBroadcast(new Intent(MainService.MESSAGE_ACTION_RECEIVER).putExtra("type", 2)
                .putExtra("data", new byte[]{(byte) 0xAA, 0x55, 0x01, 0x01, 0x02, 0x00}));
        app().sendBroadcast(new Intent(MainService.MESSAGE_ACTION_RECEIVER).putExtra("type", 3)
                .putExtra("data", new byte[]{(byte) 0xAA, 0x55, 0x02, (byte) 0x81, 0x01, (byte) 0x84}));
        idle();
        assertEquals("收到:  0xaa 0x55 0x01 0x01 0x02", log.getAdapter().getItem(0));
        assertEquals("发送:  0xaa 0x55 0x2 0x81 0x1 0x84 ", log.getAdapter().getItem(1));
    }

    @Test
    public void finishDelayClosesTheMainScreenAfterASecond() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isFinishDelay", true)).setup().get();
        // At 900 ms the screen is still open and by 1100 ms it has finished, so the delayed finish
        // is timed between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpScreensShowOneSectionPerTab() {
        ConnectionWayActivity connection = Robolectric.buildActivity(ConnectionWayActivity.class).setup().get();
        ((RadioGroup) connection.findViewById(R.id.rg_connection)).check(R.id.rb_run_app);
        assertEquals(View.VISIBLE, connection.findViewById(R.id.ll_run_app).getVisibility());
        assertEquals(View.GONE, connection.findViewById(R.id.sv_connection).getVisibility());
        assertEquals(View.GONE, connection.findViewById(R.id.ll_host_operation).getVisibility());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        RadioGroup tabs = detail.findViewById(R.id.rg_connection);
        tabs.check(R.id.rb_navi_list);
        TextView navi = detail.findViewById(R.id.tv_nav_app_list);
        assertEquals(View.VISIBLE, navi.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_introduction).getVisibility());
        assertEquals("百度地图\n高德地图\n谷歌地图\n腾讯地图\n", navi.getText().toString());
        tabs.check(R.id.rb_music_list);
        TextView music = detail.findViewById(R.id.tv_music_app_list);
        assertEquals(View.VISIBLE, music.getVisibility());
        assertEquals(View.GONE, navi.getVisibility());
        assertTrue(music.getText().toString().contains("QQ音乐\n"));

        VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
        assertTrue(((TextView) version.findViewById(R.id.tv_version)).getText().toString().endsWith(" 3.5.8"));
        assertFalse(Robolectric.buildActivity(UsageActivity.class).setup().get().isFinishing());
    }

    @Test
    public void calibrationDrawsFiveTargetsAndReportsTheChosenCentre() {
        ScreenCheckActivity activity = Robolectric.buildActivity(ScreenCheckActivity.class).setup().get();
        // ScreenCheckActivity is expected to ignore finish(): after the call it still reports that
        // it is not finishing.
        activity.finish();
        assertFalse(activity.isFinishing());

        ScreenCheckView view = new ScreenCheckView(activity);
        int[] reported = new int[2];
        view.setTouchCallBack((x, y) -> {
            reported[0] = x;
            reported[1] = y;
        });
        // Selecting point 2 and drawing is expected to record 6 circles and 2 lines, and to report
        // the centre at three quarters of the screen width and one quarter of its height. For
        // example, a 480 x 800 screen gives (360, 200). The reported values come from the screen
        // size, not the 100 x 100 bitmap.
        view.setPoint(2);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Relies on legacy graphics, where the canvas shadow counts draw calls instead of drawing
        // pixels.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        assertEquals(6, drawn.getCirclePaintHistoryCount());
        assertEquals(2, drawn.getLinePaintHistoryCount());
        assertEquals((int) (ScreenUtil.getScreenWidth(activity) * 0.75), reported[0]);
        assertEquals((int) (ScreenUtil.getScreenHeight(activity) * 0.25), reported[1]);
    }

    @Test
    public void orientationOverlayForcesLandscapeAndIsReleased() {
        // Orientation 0 with isForce set is expected to set isLand and broadcast SCREEN_HORIZON as
        // the latest state. Only the last broadcast is checked.
        ServiceController<ScreenOrientonService> service = Robolectric.buildService(ScreenOrientonService.class,
                new Intent().putExtra("orientation", 0).putExtra("isForce", true)).create().startCommand(0, 1);
        assertTrue(ScreenOrientonService.isLand);
        List<Intent> states = shadowOf(app()).getBroadcastIntents();
        assertEquals(MainService.DA_STATE_SCREEN_HORIZON, states.get(states.size() - 1).getIntExtra("state", -1));

        // withIntent replaces the intent for the second start. Orientation -1 should clear isLand
        // and broadcast SCREEN_AUTO.
        service.withIntent(new Intent().putExtra("orientation", -1)).startCommand(0, 2);
        assertFalse(ScreenOrientonService.isLand);
        states = shadowOf(app()).getBroadcastIntents();
        assertEquals(MainService.DA_STATE_SCREEN_AUTO, states.get(states.size() - 1).getIntExtra("state", -1));
    }

    @Test
    public void orientationMonitorEndsWhenReplacedOrDestroyed() throws Exception {
        ServiceController<ScreenOrientonService> service = Robolectric.buildService(ScreenOrientonService.class,
                new Intent().putExtra("orientation", 0)).create().startCommand(0, 1);
        // Each start replaces the monitor thread. The earlier thread must end within 3 s once a
        // new start replaces it, and the current thread must end within 3 s of destroy().
        Thread first = monitor(service.get());
        service.startCommand(0, 2);
        Thread second = monitor(service.get());
        first.join(3000);
        assertFalse(first.isAlive());

        service.destroy();
        second.join(3000);
        assertFalse(second.isAlive());
    }

    /**
     * Reads the private field appMonitorThread by reflection, so renaming that field breaks this
     * test.
     */
    private static Thread monitor(ScreenOrientonService service) throws Exception {
        Field field = ScreenOrientonService.class.getDeclaredField("appMonitorThread");
        field.setAccessible(true);
        return (Thread) field.get(service);
    }

    @Test
    public void inCallOverlayShowsNumberThenTimeMovesAndHangsUp() throws Exception {
        Intent offHook = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086");
        // The receiver is called directly first. The off-hook state puts up the overlay with the
        // caller's number, which then changes to the elapsed time; the test polls for up to about
        // 3 s until the time reads one second.
        new PhoneStatReceiver().onReceive(app(), offHook);
        View overlay = PhoneActiveDialogView.activeView;
        TextView tip = overlay.findViewById(R.id.tv_calling_tip);
        assertEquals("10086", tip.getText().toString());
        assertTrue(waitFor(() -> tip.getText().toString().equals(" 00:00:01")));

        // A drag from (10, 10) to (200, 300) moves 190 px in x, and the window's x is expected to
        // become 190.
        PhoneActiveDialogView.getInstance(app()).onTouch(overlay, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        PhoneActiveDialogView.getInstance(app()).onTouch(overlay, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 300, 0));
        assertEquals(190, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);

        // Hanging up removes the overlay and clears the static activeView.
        overlay.findViewById(R.id.ll_hungup).performClick();
        assertNull(PhoneActiveDialogView.activeView);

        // The off-hook state, now sent as a real broadcast, must bring the overlay back, and the
        // idle state must remove it.
        app().sendBroadcast(offHook);
        idle();
        assertNotNull(PhoneActiveDialogView.activeView);
        Intent callEnded = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app().sendBroadcast(callEnded);
        idle();
        assertNull(PhoneActiveDialogView.activeView);

        // An overlay whose window is already gone (removeView throws) does not block the next call's.
        app().sendBroadcast(offHook);
        idle();
        app().getSystemService(WindowManager.class).removeView(PhoneActiveDialogView.activeView);
        app().sendBroadcast(callEnded);
        idle();
        app().sendBroadcast(offHook);
        idle();
        assertTrue(PhoneActiveDialogView.activeView.isAttachedToWindow());
    }

    @Test
    public void nonActivityKeepsOneInstanceAndTestActivityStartsTheService() {
        // Setting up a second NonActivity is expected to close the first one, and the class keeps
        // reporting a showing instance until finishActivity() is called.
        ActivityController<NonActivity> first = Robolectric.buildActivity(NonActivity.class).setup();
        Robolectric.buildActivity(NonActivity.class).setup();
        assertTrue(first.get().isFinishing());
        assertTrue(NonActivity.isShowing());
        NonActivity.finishActivity();
        assertFalse(NonActivity.isShowing());

        // Clears the service queue so the next started service can only be the one TestActivity
        // starts.
        shadowOf(app()).clearStartedServices();
        Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals(MainService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }
}
