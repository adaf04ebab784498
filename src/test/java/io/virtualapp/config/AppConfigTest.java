/*
 * Checks that AppConfig writes its VIP, secret-zone and virtual-GPS flags and its install list to
 * Prefs. It does this by building a second AppConfig with the declared no-argument constructor and
 * reading the values back. A new AppConfig's install list already holds an entry at index 0, so
 * the first added entry lands at index 1.
 */
package io.virtualapp.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.util.List;

import io.virtualapp.home.models.PrvInstallInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    /** A new process builds its AppConfig from what Prefs kept. */
    private static AppConfig newProcess() throws Exception {
        // Bypasses getInstance(), so each call builds a new object from Prefs instead of returning
        // the shared instance. setAccessible(true) allows the call whatever the constructor's
        // access.
        Constructor<AppConfig> constructor = AppConfig.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void flagsAndInstallListSurviveANewProcess() throws Exception {
        AppConfig config = newProcess();
        assertFalse(config.isVip());
        config.setVip(true);
        config.setSecretZoneOpen(true);
        config.setVirtualGpsOpen(true);
        config.addInstallInfo(new PrvInstallInfo("com.example.chat", 1));

        AppConfig fresh = newProcess();
        assertTrue(fresh.isVip());
        assertTrue(fresh.isSecretZoneOpen());
        assertTrue(fresh.isVirtualGpsOpen());
        List<PrvInstallInfo> infos = fresh.getInstallInfos();
        // Two entries: the one a new config starts with, then the added package with user 1.
        assertEquals(2, infos.size());
        assertEquals("com.example.chat", infos.get(1).getPackageName());
        assertEquals(1, infos.get(1).getUserId());
    }

    @Test
    public void removeInstallInfoNeedsPackageAndUserToMatch() throws Exception {
        AppConfig config = newProcess();
        config.addInstallInfo(new PrvInstallInfo("com.example.chat", 0));
        config.addInstallInfo(new PrvInstallInfo("com.example.chat", 1));

        // Only an entry that matches both package and user is removed. chat/1 goes, chat/0 stays,
        // and other/0 matches nothing.
        config.removeInstallInfo("com.example.chat", 1);
        config.removeInstallInfo("com.example.other", 0);

        // The reloaded list holds the starting entry at 0 and chat with user 0 at 1.
        List<PrvInstallInfo> infos = newProcess().getInstallInfos();
        assertEquals(2, infos.size());
        assertEquals("0000000", infos.get(0).getPackageName());
        assertEquals(0, infos.get(1).getUserId());
    }

    @Test
    public void deadlineHasPassed() {
        // Read from the singleton; the deadline check must report false.
        assertFalse(AppConfig.getInstance().isBeforeDeadline());
    }
}
