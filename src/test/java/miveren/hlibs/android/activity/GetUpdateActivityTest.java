/*
 * Tests GetUpdateActivity against a local FileServer. The update button downloads the served file
 * and starts an install intent, skip stores the offered version, and a failed download brings the
 * update button back labelled resume. Extras carry the URL and version. The download runs on
 * another thread that posts to the main looper, so runUntil alternates sleeping with idling that
 * looper.
 */
package miveren.hlibs.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.lib.R;
import app.base.util.tools.AppPaths;
import app.base.util.tools.SizeFormat;
import app.config.ConfigStore;
import app.core.FileServer;

@RunWith(RobolectricTestRunner.class)
public class GetUpdateActivityTest {
    private FileServer server;

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
    }

    @After
    public void tearDown() {
        server.close();
        // Clears any configuration the activity cached, so the next test starts fresh.
        ConfigStore.cachedConfig = null;
    }

    private GetUpdateActivity open(String path, int version) {
        Intent intent = new Intent()
                .putExtra("DEF_EXTRA_UPDATE", server.url(path))
                .putExtra("DEF_EXTRA_VERSION", version);
        // setup drives the activity through create, start and resume, so its views exist.
        return Robolectric.buildActivity(GetUpdateActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, as the download thread posts to it. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about 10 seconds, before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void updateDownloadsThenAsksToInstall() throws Exception {
        GetUpdateActivity activity = open("/file", 0);
        activity.findViewById(R.id.btnUpdate).performClick();
        // peek leaves the intent queued for getNextStartedActivity below.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The standard MIME type for an Android package, which asks the system to install it.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points to has to equal the served body byte for byte.
        assertArrayEquals(server.body, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        // The size label shows the body length formatted by SizeFormat, "97.7 KB" for 100,000
        // bytes.
        assertEquals(SizeFormat.format(server.body.length),
                ((TextView) activity.findViewById(R.id.txtSize)).getText().toString());
        // The activity finishes once it has handed off the install.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void apkLeftFromAnEarlierUpdateIsDownloadedAgain() throws Exception {
        GetUpdateActivity activity = open("/file", 7);
        // A 3-byte download.apk at the download path stands for an earlier update; resuming from
        // it would give those 3 bytes plus the body from byte 3, so matching the body shows it was
        // fetched again.
        Files.write(new File(new AppPaths(activity).getFilePath("download.apk")).toPath(), new byte[] {1, 2, 3});
        activity.findViewById(R.id.btnUpdate).performClick();
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(server.body, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void skipKeepsVersion() {
        GetUpdateActivity activity = open("/file", 7);
        activity.findViewById(R.id.btnSkipt).performClick();
        // The version from the intent, 7, is stored under "_skipt_update_code" in the default
        // preferences.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(activity).getInt("_skipt_update_code", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadOffersResume() throws Exception {
        GetUpdateActivity activity = open("/missing", 0);
        // With version 0 the skip button starts hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnSkipt).getVisibility());
        Button update = activity.findViewById(R.id.btnUpdate);
        update.performClick();
        // Waits until the button is visible, then its text has to be the resume label.
        runUntil(() -> update.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.hnresume), update.getText().toString());
    }
}
