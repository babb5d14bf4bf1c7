/*
 * Runs Downloader against a local FileServer and checks the destination file, the Range and Cookie
 * headers that arrive, and the callbacks. Each test waits on one of two latches: finished opens
 * when progress reports 100, and completed opens when the last argument to download runs. That
 * argument runs on cancel or error, and not when the file was already complete. Downloader keeps
 * its cookie settings in static fields, so setUp resets them before every test.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FileServer server;
    private File dest;
    /**
     * -1 until the first progress report, so a test can tell "never reported" apart from 0%.
     */
    private final AtomicInteger lastPercent = new AtomicInteger(-1);
    private final CountDownLatch finished = new CountDownLatch(1);
    private final CountDownLatch completed = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = new FileServer();
        dest = new File(folder.getRoot(), "file.bin");
        // Static state would otherwise carry the cookie test's values into later tests.
        Downloader.cookie = "";
        Downloader.useCookie = false;
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Wraps the test's listener so every test records the last percent and opens finished at 100,
     * and the same report still reaches the listener.
     */
    private void download(String path, ProgressListener<Integer, Long, Boolean> onProgress) throws Exception {
        Downloader.download(server.url(path), dest.getPath(), (percent, bytes, known) -> {
            lastPercent.set(percent);
            if (onProgress != null) onProgress.accept(percent, bytes, known);
            if (percent == 100) finished.countDown();
        }, completed::countDown);
    }

    @Test
    public void downloadsWholeFileWithCookieAndEndsAt100() throws Exception {
        Downloader.useCookie = true;
        Downloader.cookie = "session=1";
        download("/file", null);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertArrayEquals(server.body, Files.readAllBytes(dest.toPath()));
        assertEquals(100, lastPercent.get());
        // No partial file existed, so no Range header was sent.
        assertNull(server.lastRange);
        assertEquals("session=1", server.lastCookie);
    }

    @Test
    public void resumesFromPartialFileWithRange() throws Exception {
        // A 40,000-byte prefix of the body stands for an interrupted download; the request has to
        // ask for bytes 40000 onward, and the file has to end equal to the full 100,000 bytes.
        Files.write(dest.toPath(), Arrays.copyOf(server.body, 40_000));
        download("/file", null);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals("bytes=40000-", server.lastRange);
        assertArrayEquals(server.body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void serverIgnoringRangeReplacesPartialFile() throws Exception {
        Files.write(dest.toPath(), Arrays.copyOf(server.body, 40_000));
        // The server answers 200 with the whole body; matching the body shows that it replaced the
        // 40,000 bytes already on disk instead of being appended to them, which would give
        // 140,000.
        server.ignoreRange = true;
        download("/file", null);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertArrayEquals(server.body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void completeFileEndsAt100WithoutError() throws Exception {
        // Every byte is already present, so a request for the rest from byte 100000 gets
        // FileServer's 416; Downloader still has to report 100 and leave the file unchanged.
        Files.write(dest.toPath(), server.body);
        download("/file", null);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // The count is still 1, so the completion callback never ran.
        assertEquals(1, completed.getCount());
        assertArrayEquals(server.body, Files.readAllBytes(dest.toPath()));
    }

    @Test
    public void cancelDeletesFileAndCallsBack() throws Exception {
        download("/file", (percent, bytes, known) -> {
            // Cancels from inside the first report above 0%, which stops the download partway
            // through.
            if (percent > 0) Downloader.cancelled = true;
        });
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        // A cancelled download removes the partial file.
        assertFalse(dest.exists());
        assertTrue(lastPercent.get() < 100);
    }

    @Test
    public void cancelWithStreamAndNoPathCallsBack() throws Exception {
        // Writes through a stream the test opens and passes null in the slot after the URL, so
        // there is no path to delete; the completion callback still has to run.
        Downloader.download(new FileOutputStream(dest), server.url("/file"), null, (percent, bytes, known) -> {
            if (percent > 0) Downloader.cancelled = true;
        }, completed::countDown);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void missingFileCallsBack() throws Exception {
        // FileServer answers 404 for any path other than /file.
        download("/missing", null);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertFalse(dest.exists());
    }
}
