/*
 * Checks the content URIs that the preferences provider builds under the application's authority.
 * Paths join the base, a backup builder switches to the .backup root, and setting a backup type
 * adds a backup query.
 */
package com.galtenor.lebian.preferences.provider;

import static org.junit.Assert.assertEquals;

import com.galtenor.lebian.preferences.model.Backup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUriProviderTest {

    @Test
    public void buildsPathsUnderTheBaseOrBackupRootWithTheBackupQuery() {
        PreferencesUriProvider provider = new PreferencesUriProvider(RuntimeEnvironment.getApplication());
        String base = "content://com.prirotia.twgp.lebian.preferences";
        assertEquals(base, provider.getBaseUri().toString());
        assertEquals(base + "/game/level", provider.newBuilder().setFirstPath("game").setSecondPath("level").build().toString());
        // A USER backup type gives backup=true.
        assertEquals(base + ".backup/game?backup=true",
                provider.newBuilder().setBackup(true).setFirstPath("game").setBackupType(Backup.Type.USER).build().toString());
        // A SYSTEM type gives backup=false even without setBackup, and a second path alone still
        // sits right under the base.
        assertEquals(base + "/level?backup=false",
                provider.newBuilder().setSecondPath("level").setBackupType(Backup.Type.SYSTEM).build().toString());
    }
}
