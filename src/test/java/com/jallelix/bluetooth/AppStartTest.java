/*
 * Checks what the Application does when Robolectric creates it for each test: the CrashHandler
 * singleton becomes the default uncaught-exception handler, and MainService is started. The second
 * test puts its own default handler in place and calls init again, so CrashHandler hands crashes
 * on to that handler. It then checks that one crash is written to a crash- file in the files
 * directory and also passed on.
 */
package com.jallelix.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.eric.bluetooth.manager.CrashHandler;
import com.eric.bluetooth.manager.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startInstallsCrashHandlerAndStartsMainService() {
        Application app = RuntimeEnvironment.getApplication();
        // assertSame proves the installed handler is the singleton itself, not a wrapper around
        // it.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void crashIsWrittenToAFileAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Throwable[] handedOn = new Throwable[1];
        // Set before init, so init picks up this lambda as the handler to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        CrashHandler.getInstance().init(app);
        RuntimeException crash = new RuntimeException("boom");

        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        // Only files named crash-* count; the first one is taken to be this crash's log.
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash-"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("java.lang.RuntimeException: boom"));
    }
}
