/*
 * Runs the app's update check against an HTTP server on this machine, built from a temporary
 * folder. setUp writes an APK into the folder, serve writes a matching properties file and starts
 * UpdateServer on port 8080, and the tests check the dialogs, DownloadManager requests and
 * notifications that follow. The dialog gives the current version as 3.5.8: versionCode 359 brings
 * an offer and 358 brings none. UpdateManager's static flags are reset before each test, and the
 * server is stopped after it so the port is free again.
 */
package com.eric.update;

import static com.jallelix.bluetooth.TestApps.idle;
import static com.jallelix.bluetooth.TestApps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.eric.bluetooth.manager.MainService;
import com.jallelix.bluetooth.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import updateserver.UpdateServer;

/**
 * The update check against the stand-in update server on this machine (updates.example points at
 * 127.0.0.1 through the test JVM's hosts file).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public TemporaryFolder builds = new TemporaryFolder();
    private Application app;
    private HttpServer server;
    private File apk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static flags carry over between tests, so a previous download could otherwise block or
        // cancel this check.
        UpdateManager.isUpdating = false;
        UpdateManager.isUpdateCancle = false;
        // Its name matches the base name of the properties file that serve writes.
        apk = builds.newFile("bluetooth-3.5.9.apk");
        Files.write(apk.toPath(), "the new build".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(int versionCode) throws Exception {
        Files.write(new File(builds.getRoot(), "bluetooth-3.5.9.properties").toPath(), ("appId=com.jallelix.bluetooth\nversionCode="
                + versionCode + "\nversionName=3.5.9\ndescription=修复蓝牙重连\n").getBytes(StandardCharsets.UTF_8));
        // The port must match the one in the download URL checked below.
        server = UpdateServer.start(builds.getRoot(), 8080);
    }

    private static AlertDialog waitForDialog() throws Exception {
        return waitFor(ShadowAlertDialog::getLatestAlertDialog);
    }

    @Test
    public void newerBuildIsOfferedAndDownloaded() throws Exception {
        // 359 is above the installed 3.5.8's code, so a newer build is offered.
        serve(359);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = waitForDialog();

        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.contains("当前版本3.5.8") && message.contains("发现新版本：3.5.9") && message.contains("修复蓝牙重连"));

        // Accepting the offer queues the download and sets isUpdating.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The URL is built from the update host, port 8080 and the APK's file name.
        assertEquals("http://updates.example:8080/appUpdateService/download/bluetooth-3.5.9.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertTrue(UpdateManager.isUpdating);

        // The download fails: it ends with no file, and later checks may offer the update again.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Lets the completion receiver run before isUpdating is checked.
        idle();
        assertFalse(UpdateManager.isUpdating);
    }

    @Test
    public void sameBuildOrNoServerOffersNothing() throws Exception {
        // The first check runs with no server at all; the second with a server offering code 358,
        // the installed version.
        Robolectric.buildActivity(MainActivity.class).setup();
        // waitFor gives up and yields null when no dialog appears.
        assertNull(waitForDialog());
        serve(358);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(waitForDialog());
    }

    @Test
    public void serviceCheckPostsNotification() throws Exception {
        serve(359);
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification with the app_name id has been posted.
        waitFor(() -> shadowOf(notifications).getNotification(com.pelvivel.thread.R.string.app_name));
        // Stopping the service must leave the notification posted.
        service.get().stopService(new Intent(app, MainService.class));
        assertNotNull(shadowOf(notifications).getNotification(com.pelvivel.thread.R.string.app_name));
    }

    @Test
    public void downloadedFileIsOfferedButNotInstalledWithoutTheAppsSignature() throws Exception {
        serve(359);
        // A saved download_path pointing at an existing file makes the first dialog the
        // download-complete one instead of an update offer.
        File downloaded = new File(app.getCacheDir(), "update.apk");
        Files.copy(apk.toPath(), downloaded.toPath());
        // commit writes synchronously, so the path is stored before the activity reads it.
        app.getSharedPreferences("download", Context.MODE_PRIVATE).edit().putString("download_path", downloaded.getPath()).commit();

        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = waitForDialog();
        assertEquals("下载完成", shadowOf(dialog).getTitle().toString());
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The file carries no matching signature, so no installer activity starts; a signature
        // mismatch line is logged under the test tag instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("test").stream().anyMatch(log -> log.msg.startsWith("signature mismatch")));
    }
}
