/*
 * Dialog that offers an update: it reads a download URL and an offered version code from the
 * launching intent, and lets the user cancel, skip that version or update. Update first reuses a
 * kept download.apk whose version code matches the offer. Otherwise Downloader fetches into a
 * download_cache file while a callback drives the progress bar on the UI thread, and the finished
 * file is renamed to an apk and handed to installApk. Cancel and skip set the shared
 * Downloader.cancelled flag, and a failed download restores the button so the user can resume.
 */
package miveren.hlibs.android.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.lib.R;
import app.core.Downloader;
import app.base.util.tools.AppPaths;
import app.base.util.tools.SizeFormat;
import app.base.util.tools.StorageInfo;
import app.base.util.tools.TaskRunner;

import miveren.hlibs.android.dialog.DialogActivity;

import java.io.File;
import java.lang.reflect.Method;

@Deprecated
public class GetUpdateActivity extends DialogActivity {

	void installApk(File file) {
		Uri uri = Uri.fromFile(file);
		// fix android 7
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			try {
				Method m = StrictMode.class.getMethod(
						"disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// The installer runs as a new, cleared task; setDataAndType keeps this Uri and adds the
		// package-archive MIME type, and this dialog finishes once the installer is started.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// start
		setContentView(R.layout.hn_dialog_getupdate);
		// Both extras come from getExtras(), so the launching intent must carry extras; a missing
		// version reads as 0.
		String updateUrl = getIntent().getExtras().getString("DEF_EXTRA_UPDATE");
		int offeredVersion = getIntent().getExtras().getInt("DEF_EXTRA_VERSION");
		
		setTitle(getString(R.string.update_beta));
		// The result is set to OK before any button is used, so every later finish() reports OK to
		// the caller.
		setResult(RESULT_OK, new Intent());
		
		findViewById(R.id.btnCancel).setOnClickListener(v -> {
            Downloader.cancelled = true;
            finish();
        });
		// Version 0 leaves nothing to skip, so the skip button is hidden; otherwise skipping
		// stores the offered code under _skipt_update_code.
		if (offeredVersion == 0) {
        	findViewById(R.id.btnSkipt).setVisibility(View.GONE);
        } else {
        	findViewById(R.id.btnSkipt).setOnClickListener(v -> {
				PreferenceManager.getDefaultSharedPreferences(
						GetUpdateActivity.this)
						.edit()
						.putInt(
								"_skipt_update_code",
								offeredVersion).apply();
				Downloader.cancelled = true;
				finish();
			});
        }
		
		findViewById(R.id.btnUpdate).setOnClickListener(v -> {
            // Hiding the button keeps a second tap from starting another download; the failure
            // callback shows it again.
            findViewById(R.id.btnUpdate).setVisibility(View.GONE);
            final File file = new File(
                    new AppPaths(GetUpdateActivity.this).getFilePath("download.apk"));
            // An apk kept from an earlier download is installed only if it is the version offered
            PackageInfo kept = getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (file.exists() && kept != null && kept.versionCode == offeredVersion) {
                TaskRunner.run(() -> installApk(file));
                return;
            }
            final ProgressBar bar = findViewById(R.id.progressBar);
            final AppCompatTextView sizeText = findViewById(R.id.txtSize);
            bar.setVisibility(View.VISIBLE);
            String tempPath = "";
            // Below API 24 with location index 0, a storage path is required, and an empty one
            // ends the dialog with a toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    && StorageInfo.getLocationIndex(GetUpdateActivity.this) == 0) {
                tempPath = StorageInfo.getStoragePath(GetUpdateActivity.this);
                if ("".equals(tempPath)) {
                    Toast.makeText(
                            GetUpdateActivity.this,
                            "With android 6.0 and oldest you need a sdcard or intenal storage to download file!",
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            // If the check above filled tempPath, /download_cache is added to it; otherwise
            // download_cache is appended to getStoragePath() with no separator added here.
            if ("".equals(tempPath)) {
                tempPath = StorageInfo.getStoragePath(GetUpdateActivity.this) + "download_cache";
            } else {
                tempPath = tempPath + "/download_cache";
            }
            final String tempPathFile = tempPath;
            Downloader.download(updateUrl, tempPath,
                    (progress,size,isDownloading) -> {
                // The callback work touches views, so it is posted with runOnUiThread.
                runOnUiThread(() -> {
                    if (isDownloading) {
                        // Progress 0 while downloading switches the bar to determinate; progress 0
                        // while not downloading switches it back to indeterminate.
                        if (progress == 0) {
                            bar.setIndeterminate(false);
                        }
                        bar.setProgress(progress);
                    } else {
                        if (progress == 0) {
                            bar.setIndeterminate(true);
                        }
                    }
                    // A size of 0 leaves the previous size text in place.
                    if (size != 0) {
                        sizeText.setText(SizeFormat.format(size));
                    }
                    // At 100, the cache file is renamed to an apk under the storage path for index
                    // 0 or under AppPaths otherwise; a failed rename is only logged, and
                    // installing the target is still attempted.
                    if (progress == 100) {
                        File tempFileCache = new File(tempPathFile);
                        if (tempFileCache.exists()) {
                            Runnable runnable;
                            if (StorageInfo.getLocationIndex(GetUpdateActivity.this) == 0) {
                                File out = new File(StorageInfo
                                        .getStoragePath(GetUpdateActivity.this)
                                        + "/download.apk");
                                if (!tempFileCache.renameTo(out)) {
                                    Log.w(getPackageName(),
                                            "Move failed!");
                                }
                                runnable = () -> installApk(out);
                            } else {
                                File out = new File(
                                        new AppPaths(GetUpdateActivity.this)
                                                .getFilePath("download")
                                                + ".apk");
                                if (!tempFileCache.renameTo(out)) {
                                    Log.w(getPackageName(),
                                            "Move failed!");
                                }
                                runnable = () -> installApk(out);
                            }
                            TaskRunner.run(runnable);
                        }
                    }
                });
            }, () -> runOnUiThread(() -> {
                // On failure, the update button comes back labelled as resume, and tapping it runs
                // the whole click handler again.
                Button btn = findViewById(R.id.btnUpdate);
                btn.setVisibility(View.VISIBLE);
                btn.setText(R.string.hnresume);
                Toast.makeText(GetUpdateActivity.this,
                        R.string.hn_download_failed,
                        Toast.LENGTH_LONG).show();
            }));
        });
	}

}
