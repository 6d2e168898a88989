/*
 * Drives MainService end to end over a shadowed Bluetooth serial link. Setup builds the service,
 * waits for its accept thread's server socket, connects a fake head-unit device to it and waits
 * for STATE_CONNECTED. Tests then write raw frames into that socket's input feeder and read
 * six-byte replies from its output sink, checking broadcasts, started activities and services, and
 * BlueToothManager's static flags. Those flags and MainService.commandList are static, so
 * resetLink clears them before each test. Frames are handled off the test thread, so most checks
 * poll with waitFor.
 */
package com.eric.bluetooth.manager;

import static com.jallelix.bluetooth.TestApps.idle;
import static com.jallelix.bluetooth.TestApps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.jallelix.bluetooth.ConnectionWayActivity;
import com.jallelix.bluetooth.LauncherActivity;
import com.jallelix.bluetooth.RegulationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The head unit connects to MainService over SPP, as the app creates it, and sends its frames.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadUnitLinkTest {
    /**
     * Handshake frame. Every valid frame here starts AA 55 and ends with the low byte of the sum
     * of the bytes between; here 0x01 + 0x01 = 0x02.
     */
    private static final int[] SHAKE = {0xAA, 0x55, 0x01, 0x01, 0x02};
    private Application app;
    private MainService service;
    private BluetoothDevice headUnitDevice;
    /**
     * The head unit's end of the link, replaced whenever the link is rebuilt, so send and
     * readReply use the newest connection.
     */
    private BluetoothSocket headUnit;

    @Before
    public void connectHeadUnit() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static flags survive from the previous test, so they are cleared before the new service
        // starts reading them.
        resetLink();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        service = Robolectric.buildService(MainService.class).create().get();
        headUnitDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The server socket exists only once the service's accept thread is listening, so it is
        // polled for before connecting.
        headUnit = shadowOf(listeningSocket()).deviceConnected(headUnitDevice);
        waitFor(() -> service.getBlueService().getState() == BluetoothService.STATE_CONNECTED);
        // Drops everything startup produced, so each test's assertions see only what its own
        // frames and broadcasts cause.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
    }

    static void resetLink() {
        BlueToothManager.isHandShakeSuccss = false;
        BlueToothManager.isReguard = false;
        BlueToothManager.isEn = false;
        BlueToothManager.waitForAcce = false;
        BlueToothManager.delay_show_type = -1;
        MainService.commandList.clear();
    }

    @After
    public void stopService() {
        service.stopService(new Intent(service, MainService.class));
        // Stops the link threads too, since the next test builds a new service and connects a new
        // socket.
        service.getBlueService().stop();
    }

    @Test
    public void handshakeIsAnsweredAndBroadcast() throws Exception {
        send(SHAKE);
        byte[] reply = readReply();

        // Byte 3 is 0x81, which debugShakeLeadsToTheHandshake also checks; byte 4 is 0 because no
        // HDMI plug broadcast came; the sum is 0x02 + 0x81 + 0x00 = 0x83.
        assertArrayEquals(bytes(0xAA, 0x55, 0x02, 0x81, 0x00, 0x83), reply);
        assertTrue(BlueToothManager.isHandShakeSuccss);
        // The first DA_STATE broadcast after a good handshake carries state 2.
        assertEquals(2, broadcasts(MainService.DA_STATE).get(0).getIntExtra("state", -1));
        List<Intent> log = broadcasts(MainService.MESSAGE_ACTION_RECEIVER);
        // The message log holds the received frame as type 2, then the sent reply as type 3.
        assertEquals(2, log.get(0).getIntExtra("type", -1));
        assertArrayEquals(bytes(SHAKE), log.get(0).getByteArrayExtra("data"));
        assertEquals(3, log.get(1).getIntExtra("type", -1));
        assertArrayEquals(reply, log.get(1).getByteArrayExtra("data"));
    }

    @Test
    public void handshakeReplyTellsHdmiIsIn() throws Exception {
        // The HDMI state is recorded before the handshake, so the reply's byte 4 becomes 1 instead
        // of 0.
        app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        idle();
        send(SHAKE);
        assertEquals(1, readReply()[4]);
    }

    @Test
    public void regulationOnShowsRegulationScreenAndOffClosesIt() throws Exception {
        // The debug broadcast turns regulation on without any frame; the frame below turns it off
        // again.
        app.sendBroadcast(new Intent("com.eric.debug").putExtra("cmd", "startReguard"));
        Intent started = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertTrue(BlueToothManager.isReguard);
        assertEquals(RegulationActivity.class.getName(), started.getComponent().getClassName());

        send(0xAA, 0x55, 0x02, 0x02, 0x00, 0x04);
        // The lambda yields null while no finish broadcast exists and true once one does, so the
        // wait ends when the regulation screen is told to close.
        waitFor(() -> broadcasts("action.da.finish_regulation").isEmpty() ? null : true);
        assertFalse(BlueToothManager.isReguard);
    }

    @Test
    public void showAndHomeOpenTheLauncherWithTheirShowType() throws Exception {
        // The show type is the frame's data byte: 0x03 here, 0x05 in the next frame.
        send(0xAA, 0x55, 0x02, 0x03, 0x03, 0x08);
        assertEquals(3, waitFor(() -> shadowOf(app).getNextStartedActivity()).getIntExtra("showType", -1));
        send(0xAA, 0x55, 0x02, 0x03, 0x05, 0x0A);
        assertEquals(5, waitFor(() -> shadowOf(app).getNextStartedActivity()).getIntExtra("showType", -1));
        // With isReguard set, the home frame opens the launcher with show type 3; in
        // twoFramesInOneReadBothTakeEffect the same frame, with isReguard clear, gives 5.
        BlueToothManager.isReguard = true;
        send(0xAA, 0x55, 0x01, 0x04, 0x05);
        Intent home = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(3, home.getIntExtra("showType", -1));
    }

    @Test
    public void showWhileInAccessibilitySettingsOnlyWaits() throws Exception {
        // While waitForAcce is set, the show frame is only kept in delay_show_type; LauncherTest
        // shows that pending value being applied later on resume.
        BlueToothManager.waitForAcce = true;
        send(0xAA, 0x55, 0x02, 0x03, 0x06, 0x0B);
        waitFor(() -> BlueToothManager.delay_show_type == 6);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void languageBrightnessAndScreenFrames() throws Exception {
        // The brightness frame changes a live activity's window, so one is created before any
        // frame is sent.
        ConnectionWayActivity activity = Robolectric.buildActivity(ConnectionWayActivity.class).setup().get();
        send(0xAA, 0x55, 0x02, 0x05, 0x01, 0x08);
        assertTrue(waitFor(() -> broadcasts("com.action.launage").isEmpty() ? null : true));
        assertTrue(BlueToothManager.isEn);
        assertTrue(broadcasts("com.action.launage").get(0).getBooleanExtra("isEn", false));

        // Data 0x80 = 128 becomes a window brightness of 128 / 255, about 0.502.
        send(0xAA, 0x55, 0x02, 0x06, 0x80, 0x88);
        waitFor(() -> activity.getWindow().getAttributes().screenBrightness > 0);
        assertEquals(128 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Data 0x01 starts ScreenOrientonService with orientation 0 and isForce true.
        send(0xAA, 0x55, 0x02, 0x07, 0x01, 0x0A);
        Intent screen = waitFor(() -> shadowOf(app).getNextStartedService());
        assertEquals(ScreenOrientonService.class.getName(), screen.getComponent().getClassName());
        assertEquals(0, screen.getIntExtra("orientation", -1));
        assertTrue(screen.getBooleanExtra("isForce", false));
    }

    @Test
    public void twoFramesInOneReadBothTakeEffect() throws Exception {
        // Both frames arrive in one write, so the reader has to split the buffer at the second AA
        // 55 instead of taking one frame per read.
        send(0xAA, 0x55, 0x01, 0x01, 0x02, 0xAA, 0x55, 0x01, 0x04, 0x05);
        // Waits for the first frame's reply before checking what the second frame did.
        readReply();
        assertEquals(5, waitFor(() -> shadowOf(app).getNextStartedActivity()).getIntExtra("showType", -1));
    }

    @Test
    public void frameWithWrongSumChangesNothing() throws Exception {
        // Same bytes as SHAKE except the sum: 0x03 instead of 0x02.
        send(0xAA, 0x55, 0x01, 0x01, 0x03);
        // A rejected frame gives no signal to wait for, so the test waits about half a second,
        // draining the looper, before checking that nothing changed.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(BlueToothManager.isHandShakeSuccss);
        assertTrue(broadcasts(MainService.MESSAGE_ACTION_RECEIVER).isEmpty());
        // Not a single reply byte was written.
        assertEquals(0, shadowOf(headUnit).getOutputStreamSink().available());
    }

    @Test
    public void debugShakeLeadsToTheHandshake() throws Exception {
        // The handshake reply comes out even though the head unit never sent SHAKE.
        app.sendBroadcast(new Intent("com.eric.debug").putExtra("cmd", "shake"));
        assertEquals(0x81, readReply()[3] & 0xFF);
        assertTrue(BlueToothManager.isHandShakeSuccss);
    }

    @Test
    public void lostLinkAclDisconnectAndSppDisconnectRecoverAndListenAgain() throws Exception {
        // A handshake comes first, so the flag's reset after each loss can be observed.
        send(SHAKE);
        readReply();
        shadowOf(app).clearBroadcastIntents();
        // Closing the feeder ends the service's input stream, as a lost link would.
        shadowOf(headUnit).getInputStreamFeeder().close();
        assertRecoveredAndListening();

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headUnitDevice));
        assertRecoveredAndListening();

        app.sendBroadcast(new Intent(MainService.DISCONNECT_ACTION_RECEIVER));
        assertRecoveredAndListening();
    }

    /** Connected, the service has no server socket: one is there again once it listens. */
    private void assertRecoveredAndListening() throws Exception {
        // Each way of losing the link is followed by a DA_STATE broadcast with state 3.
        waitFor(() -> broadcasts(MainService.DA_STATE).isEmpty() ? null : true);
        assertEquals(3, broadcasts(MainService.DA_STATE).get(0).getIntExtra("state", -1));
        assertFalse(BlueToothManager.isHandShakeSuccss);
        // Connects to the new server socket, so the next disconnect case starts from a live link.
        headUnit = shadowOf(listeningSocket()).deviceConnected(headUnitDevice);
        waitFor(() -> service.getBlueService().getState() == BluetoothService.STATE_CONNECTED);
        shadowOf(app).clearBroadcastIntents();
        // Set back to true so the next case can see it cleared again.
        BlueToothManager.isHandShakeSuccss = true;
    }

    @Test
    public void bluetoothOffStopsTheLink() {
        // The broadcast carries no extras, so the adapter itself is switched off first.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        idle();
        assertEquals(BluetoothService.STATE_NONE, service.getBlueService().getState());
    }

    @Test
    public void commandTaskLeavesOtherTasksFreeAndDestroyReleasesTheService() throws Exception {
        // The default AsyncTask executor runs tasks one at a time; if the command task held it,
        // this task could not run within three seconds.
        CountDownLatch otherTaskRan = new CountDownLatch(1);
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                otherTaskRan.countDown();
                return null;
            }
        }.execute();
        assertTrue(otherTaskRan.await(3, TimeUnit.SECONDS));

        // Read by reflection before onDestroy, so the task and thread can still be checked after
        // it.
        AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field(service, "executeCommandTask");
        Thread observer = (Thread) field(service, "hdmiObserverThread");
        service.onDestroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.eric.debug")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(MainService.DISCONNECT_ACTION_RECEIVER)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("android.intent.action.HDMI_PLUGGED")));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        assertEquals(BluetoothService.STATE_NONE, service.getBlueService().getState());
        observer.join(3000);
        assertFalse(observer.isAlive());
        // The lambda returns the status only once it is FINISHED and null before that, so waitFor
        // keeps polling until the task ends.
        assertEquals(AsyncTask.Status.FINISHED, waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED ? task.getStatus() : null));
    }

    @Test
    public void notificationNamesTheService() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks the title of the first notification, the one posted while setup created the
        // service.
        assertEquals("智能手机互联", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void hdmiPluggedGivesDaState() {
        // Plug, then unplug: state 0 follows the plug and state 1 the unplug.
        app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        idle();
        app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", false));
        idle();
        List<Intent> states = broadcasts(MainService.DA_STATE);
        assertEquals(0, states.get(0).getIntExtra("state", -1));
        assertEquals(1, states.get(1).getIntExtra("state", -1));
    }

    private BluetoothServerSocket listeningSocket() throws Exception {
        return waitFor(this::serverSocket);
    }

    private BluetoothServerSocket serverSocket() throws Exception {
        Object acceptThread = field(service.getBlueService(), "mAcceptThread");
        // Returns null until the accept thread exists, which keeps waitFor polling.
        return acceptThread == null ? null : (BluetoothServerSocket) field(acceptThread, "mServerSocket");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the owner's own class, so a field declared in a
        // superclass would not be found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void send(int... frame) throws Exception {
        OutputStream feeder = shadowOf(headUnit).getInputStreamFeeder();
        // Bytes written to the feeder appear on the service's input stream.
        feeder.write(bytes(frame));
        feeder.flush();
    }

    private byte[] readReply() throws Exception {
        InputStream sink = shadowOf(headUnit).getOutputStreamSink();
        // Every reply is six bytes; the wait ensures a whole reply is there before the single
        // read.
        waitFor(() -> sink.available() >= 6);
        byte[] reply = new byte[6];
        assertEquals(6, sink.read(reply));
        // Lets broadcasts the service sends along with the reply land before the caller checks
        // them.
        idle();
        return reply;
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<>();
        // Matches are kept in the order they were sent, so index 0 is the earliest.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low byte, so 0xAA becomes -86.
            result[i] = (byte) values[i];
        }
        return result;
    }
}
