/*
 * Downloads a URL on a new background thread, resuming from the bytes already at the destination
 * path with an HTTP Range request. It writes to that path or to a supplied stream, and reports
 * percent, byte count and whether the total is known through a three-argument listener. The static
 * cancel flag, cookie settings and User-Agent are shared by every download. The complete callback
 * runs only on cancellation or an IOException; a finished transfer ends with a progress report of
 * 100 instead.
 */
package app.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class Downloader {

    /**
     * Shared by all downloads: each call to the main download method resets it to false, and
     * setting it to true stops whichever transfer loop checks it next.
     */
    public static Boolean cancelled = false;

    /**
     * Sent as the User-Agent header on every request, and copied to a redirect target along with
     * the other headers.
     */
    private static String userAgent = "Mozilla/5.0 (Linux; U; Android 2.3; en-us; LG-P930 Build/GRJ90) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /**
     * When true, cookie is sent unchanged as the Cookie header; both are static, so they apply to
     * every later download.
     */
    public static boolean useCookie = false;
    public static String cookie = "";

    /**
     * Adapts a two-argument callback by dropping the byte count, so it receives only the percent
     * and the known-total flag.
     */
    public static void download(String sourceUrl, String destPath, PairConsumer<Integer, Boolean> progressCallback, Runnable completeCallback) {
        ProgressListener<Integer, Long, Boolean> listener = (percent, bytesSoFar, force) -> {
            progressCallback.accept(percent, force);
        };
        download(null, sourceUrl, destPath, listener, completeCallback);
    }

    public static void download(String sourceUrl, String destPath, ProgressListener<Integer, Long, Boolean> progressCallback, Runnable completeCallback) {
        download(null, sourceUrl, destPath, progressCallback, completeCallback);
    }

    /**
     * When fos is given, data goes to it instead of a new file, but destPath is still used to work
     * out the resume offset and is deleted on cancel.
     */
    public static void download(FileOutputStream fos, String sourceUrl, String destPath, ProgressListener<Integer, Long, Boolean> progressCallback, Runnable completeCallback) {
        // Reset before the thread starts, so an earlier cancel does not stop this download.
        cancelled = false;
        new Thread(() -> {
            URL url = null;
            HttpURLConnection urlConn = null;
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                url = new URL(sourceUrl);
                urlConn = (HttpURLConnection)url.openConnection();

                // Ask for an uncompressed body
                urlConn.setRequestProperty("Accept-Encoding", "identity");

                urlConn.setRequestProperty("User-Agent", userAgent);
                urlConn.setRequestProperty("Accept", "*/*");

                if (useCookie) {
                    urlConn.setRequestProperty("Cookie", cookie);
                }

                // Find how much is already downloaded
                long currentLength = 0;
                // With no path there is nothing to resume, so currentLength stays 0.
                if (destPath != null) {
                    File checkFile = new File(destPath);

                    // Resumes from the existing file: 500 bytes on disk sends "bytes=500-", and
                    // the file is then opened for append when the server answers 206.
                    if (checkFile.exists()) {
                        currentLength = checkFile.length();
                        urlConn.setRequestProperty("Range", "bytes="+currentLength+"-");
                    }
                }

                urlConn.setInstanceFollowRedirects(true);

                // Follow a 302 redirect by hand, with the same request headers
                Map<String, List<String>> headers = urlConn.getRequestProperties();
                // getResponseCode sends the request, which is why the headers were captured just
                // above, while the connection was still unconnected; only the first value of each
                // header is copied to the new connection.
                if (urlConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = urlConn.getHeaderField("Location");
                    urlConn.disconnect();
                    urlConn = (HttpURLConnection)new URL(location).openConnection();
                    for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                        urlConn.setRequestProperty(header.getKey(), header.getValue().get(0));
                    }
                }

                // Start the query
                urlConn.connect();

                // A range that starts at the end of the file is refused: it is already complete
                if (urlConn.getResponseCode() == 416) {
                    // The supplied stream is closed and completion is reported without reading a
                    // body; the last argument is true only when bytes were already on disk.
                    if (fos != null) {
                        fos.close();
                    }
                    progressCallback.accept(100, currentLength, currentLength > 0);
                    return;
                }

                // An error status makes getInputStream throw an IOException, which is handled by
                // the catch block below.
                inputStream = new BufferedInputStream(urlConn.getInputStream());
                // A server that ignores the range sends the whole body, which replaces the file
                if (urlConn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // Forces the new-file branch below, so the full body overwrites the old data
                    // instead of being appended to it.
                    currentLength = 0;
                }
                if (fos != null) {
                    // A supplied stream is used as it is, whatever the server answered to the
                    // range.
                    outputStream = fos;
                } else {
                    // An offset of 0 truncates the file; a resumed 206 download appends to it.
                    if (currentLength == 0) {
                        outputStream = new FileOutputStream(destPath);
                    } else {
                        outputStream = new FileOutputStream(destPath, true);
                    }
                }

                // Reads in chunks of up to 16 KB.
                byte data[] = new byte[16384];
                int count;

                // Last percent reported, so the listener is only called when the whole-number
                // value changes.
                int percent = 0;

                // Total size, including what was already downloaded
                long total = urlConn.getContentLength() < 0 ? -1 : urlConn.getContentLength() + currentLength;

                // Finished. No need to download
                if (total == currentLength) {
                    // Reached when the server reports a zero-length body; an unknown length gives
                    // a total of -1, which never matches because currentLength is at least 0.
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();
                    progressCallback.accept(100, currentLength, total > 0);
                    return;
                }

                // The first report always carries percent 0 and byte count 0, even when resuming.
                progressCallback.accept(0, 0l, total > 0);

                // Time of the last report, used to throttle updates when the total is unknown.
                long lastProgress = System.currentTimeMillis();
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = inputStream.read(data, 0, data.length)) > 0) {
                    // Cancel discards the partial file and runs the complete callback instead of
                    // reporting 100.
                    if (cancelled) {
                        outputStream.flush();
                        outputStream.close();

                        inputStream.close();

                        if (destPath != null) {
                            new File(destPath).delete();
                        }

                        if (completeCallback != null) {
                            completeCallback.run();
                        }
                        return;
                    }

                    // Counts bytes already on disk as well, so percent reflects the whole file.
                    currentLength += count;

                    if (total > 0) {
                        // Example: 500 bytes on disk and a Content-Length of 1500 give a total of
                        // 2000; after 1000 new bytes, 1500 * 100 / 2000 = 75.
                        int newProgress = (int)(currentLength * 100 / total);
                        if (percent != newProgress) {
                            percent = newProgress;

                            if (percent != 100) {
                                progressCallback.accept(percent, currentLength, true);
                            }
                        }
                    } else {
                        // Without a total, a report goes out at most once a second with a fixed
                        // percent of 1 and the byte count so far.
                        if (System.currentTimeMillis() - lastProgress > 1000) {
                            // Indicate that we are downloading but we don't know the total
                            progressCallback.accept(1, currentLength, false);
                            lastProgress = System.currentTimeMillis();
                        }
                    }

                    // Bytes are counted and reported before they are written.
                    outputStream.write(data, 0, count);
                }

                outputStream.flush();
                outputStream.close();

                inputStream.close();

                // The only report of 100 on a normal finish; the complete callback is not run on
                // this path.
                progressCallback.accept(100, currentLength, total > 0);
            } catch (IOException e) {
                // Closing errors are ignored so that the complete callback still runs after a
                // failure.
                if (completeCallback != null) {
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }

                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ex) {   }

                    completeCallback.run();
                }
            }
        }).start();
    }
}
