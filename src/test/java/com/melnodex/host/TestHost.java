package com.melnodex.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.dj.MainActivity;
import com.melnodex.service.DDService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.server.ContentServer;

/**
 * The host's part that a device would do: the content stand-in runs, storage is mounted, the
 * launcher activity is built and the service that the app starts is created.
 */
public final class TestHost {
    private TestHost() {
    }

    public static ActivityController<MainActivity> startApp() {
        ContentServer.ensureStarted();
        return launch();
    }

    /** Starts the app while the content stand-in is down; ContentServer.ensureStarted() brings it back. */
    public static ActivityController<MainActivity> startAppServerDown() {
        ContentServer.stop();
        return launch();
    }

    private static ActivityController<MainActivity> launch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(DDService.class, service).create().startCommand(0, 1);
        }
        idle();
        return controller;
    }

    /**
     * The first view under root, depth first, of the given kind that the condition accepts; null
     * when there is none.
     */
    public static <T extends View> T find(View root, Class<T> kind, Predicate<T> accept) {
        if (kind.isInstance(root) && accept.test(kind.cast(root))) {
            return kind.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), kind, accept);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stands for the end of the process: System.exit throws it instead of ending the test JVM. */
    private static final class ExitCalled extends SecurityException {
    }

    /**
     * Runs the action and the main looper; fails unless the app then ends as its exit does: the
     * activity finishes, the service is unbound and stopped, and the process is killed and exits.
     */
    public static void assertAppEnds(MainActivity activity, Runnable action) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            action.run();
            idle();
            fail("the app did not end");
        } catch (ExitCalled expected) {
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
        assertEquals(1, app.getUnboundServiceConnections().size());
        assertEquals(DDService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, while background threads (network, decoders)
     * go on; fails after timeoutMs.
     */
    public static void waitFor(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
