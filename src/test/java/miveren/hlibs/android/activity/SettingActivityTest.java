/*
 * Tests SettingActivity and LocaleActivity under Robolectric: the toolbar title and home button,
 * back handled by a shown fragment, the chosen locale applied to activities, the night-mode
 * switches, and moving data to another location through ChangeLocationActivity. tearDown resets
 * the static night mode, locale and configuration cache, since each test changes process-wide
 * state that would otherwise leak into the next.
 */
package miveren.hlibs.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.lib.R;
import app.base.util.tools.StorageInfo;
import app.config.ConfigStore;
import app.location.DefaultAddressService;
import miveren.hlibs.android.dialog.ChangeLocationActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /** A shown fragment that answers back and home with the given value. */
    public static class AnsweringFragment extends Fragment {
        /**
         * What onOptionsItemSelected returns; false until a test sets it.
         */
        boolean answer;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A plain view, so the fragment is shown in the content frame.
            return new View(inflater.getContext());
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return answer;
        }
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        LocaleActivity.locale = null;
        ConfigStore.cachedConfig = null;
    }

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void toolbarIsActionBarHomeFinishesAndServicesStart() {
        SettingActivity activity = open();
        assertEquals(activity.getString(R.string.more_setting), activity.getSupportActionBar().getTitle());
        // The same title on the support action bar and on the toolbar field shows that the toolbar
        // serves as the action bar.
        assertEquals(activity.getString(R.string.more_setting), activity.toolbar.getTitle());

        Intent service = new Intent(activity, DefaultAddressService.class);
        activity.startService(service);
        // Robolectric records started services instead of running them, so only the recorded start
        // is compared.
        assertEquals(service.getComponent(), shadowOf(activity).getNextStartedService().getComponent());

        // The home button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visibleFragmentDecidesBack() {
        SettingActivity activity = open();
        AnsweringFragment fragment = new AnsweringFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        activity.onBackPressed();
        // The fragment answers false, so back does not finish the activity; once it answers true,
        // back does.
        assertFalse(activity.isFinishing());
        fragment.answer = true;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Locale localeOf(Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    @Test
    public void activitiesShowChosenLocale() {
        // With no locale chosen, an activity keeps the default locale.
        assertEquals(Locale.getDefault(), localeOf(open()));
        // The static locale applies to activities opened afterwards.
        LocaleActivity.locale = Locale.FRENCH;
        assertEquals(Locale.FRENCH, localeOf(open()));
        ActivityController<LocaleActivity> controller = Robolectric.buildActivity(LocaleActivity.class);
        // an app gives its activities an AppCompat theme
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        assertEquals(Locale.FRENCH, localeOf(controller.setup().get()));
    }

    @Test
    public void themeSwitchesSetNightModeAndLockEachOther() {
        SettingActivity activity = open();
        // The default-path label shows StorageInfo.getDefaultPath.
        assertEquals(StorageInfo.getDefaultPath(activity),
                ((TextView) activity.findViewById(R.id.txtdefpath)).getText().toString());
        SwitchCompat dark = activity.findViewById(R.id.sw_darktheme);
        SwitchCompat auto = activity.findViewById(R.id.sw_autotheme);

        dark.setChecked(true);
        // Turning dark on sets MODE_NIGHT_YES and disables the auto switch; turning it off sets
        // MODE_NIGHT_NO and enables auto again.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(auto.isEnabled());
        dark.setChecked(false);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertTrue(auto.isEnabled());

        auto.setChecked(true);
        // Turning auto on sets MODE_NIGHT_AUTO_BATTERY and disables the dark switch.
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.getDefaultNightMode());
        assertFalse(dark.isEnabled());
    }

    private static File put(File file) throws IOException {
        // Writes the file's own name as its content, creating parent folders first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), file.getName().getBytes());
        return file;
    }

    @Test
    public void movesDataToPickedLocation() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // notes.db sits in the app's databases folder and has to end up under databases/ in the
        // new location.
        File db = put(context.getDatabasePath("notes.db"));
        File backup = put(new File(context.getFilesDir(), "backup/b.zip"));
        File other = put(new File(context.getFilesDir(), "f.txt"));
        File cache = put(new File(context.getCacheDir(), "c.tmp"));
        // The first external files folder, which getLocations lists at index 1.
        File external = context.getExternalFilesDir(null);
        File externalCache = context.getExternalCacheDir();

        SettingActivity settings = open();
        settings.findViewById(R.id.hn_btnChangeLocation).performClick();
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The settings screen asks for the picker with request code 109.
        assertEquals(109, request.requestCode);

        ChangeLocationActivity picker = Robolectric.buildActivity(ChangeLocationActivity.class, request.intent).setup().get();
        ListView list = picker.findViewById(R.id.hn_listLocations);
        // One row per location, with internal storage at row 0.
        assertEquals(StorageInfo.getLocations(context).size(), list.getCount());
        // Row 1 is the external files folder held in external.
        shadowOf(list).performItemClick(1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker saves the index itself before it returns.
        assertEquals(1, StorageInfo.getLocationIndex(context));

        // the move runs on a new thread and ends by posting System.exit(0): wait for the thread,
        // and leave the main looper alone
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Delivers the picker's result to the settings screen as the system would.
        settings.onActivityResult(request.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Joins only the threads that appeared after onActivityResult, waiting up to 10 seconds
        // for each.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) thread.join(10_000);
        }

        // Databases, the backup folder and other files go under the external files folder, and
        // cache files go under the external cache folder.
        for (File moved : new File[] {new File(external, "databases/notes.db"), new File(external, "backup/b.zip"),
                new File(external, "f.txt"), new File(externalCache, "c.tmp")}) {
            assertTrue(moved.getPath(), moved.isFile());
        }
        // None of the original files remain.
        for (File old : new File[] {db, backup, other, cache}) {
            assertFalse(old.getPath(), old.exists());
        }
        // Reloading from storage shows that the new index was persisted, not just cached.
        ConfigStore.cachedConfig = null;
        assertEquals(1, StorageInfo.getLocationIndex(context));
    }
}
