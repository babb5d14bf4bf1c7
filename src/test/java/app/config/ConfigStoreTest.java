/*
 * Checks that a value written into the cached configuration and then saved survives the loss of
 * the cache, so loadConfig reads it back from storage.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.JsonUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    @After
    public void tearDown() {
        // The cache is static, so it is cleared to keep one test's configuration out of the next.
        ConfigStore.cachedConfig = null;
    }

    @Test
    public void editedValueIsReadBackAfterRestart() {
        Context context = RuntimeEnvironment.getApplication();
        JsonUtils.putString(ConfigStore.loadConfig(context), "theme", "dark");
        ConfigStore.saveConfig(context);

        // Acts as a restart: the next loadConfig has to reload instead of returning the object
        // that was just edited.
        ConfigStore.cachedConfig = null;
        assertEquals("dark", JsonUtils.getString(ConfigStore.loadConfig(context), "theme"));
    }
}
