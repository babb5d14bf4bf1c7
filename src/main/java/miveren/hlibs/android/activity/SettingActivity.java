/*
 * Settings dialog that manages night mode and moves app data to another storage location. Two
 * switches drive NightMode through DarkThemeListener and AutoThemeListener, and each switch
 * disables the other while it is checked, so forced dark and auto-battery are never both chosen.
 * The change-location button opens ChangeLocationActivity for result 109, and that result names
 * the old and new paths and their location indexes, where 0 means internal app storage. A worker
 * thread then moves database files, backup files, other top-level files and cache files, updates
 * the progress dialog on the UI thread, and ends the process when it is done.
 */
package miveren.hlibs.android.activity;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import app.lib.R;
import app.config.ConfigStore;
import app.base.util.theme.NightMode;
import app.base.util.tools.AppPaths;
import app.base.util.tools.PathUtil;
import app.base.util.tools.StorageInfo;

import miveren.hlibs.android.dialog.ChangeLocationActivity;
import miveren.hlibs.android.dialog.DialogActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingActivity extends DialogActivity {

	/**
	 * Both switches are found in onCreate before their listeners are set, so the theme handlers
	 * can always toggle the other switch.
	 */
	private SwitchCompat darkThemeSwitch;
	private SwitchCompat autoThemeSwitch;

	// progress dialog
	ProgressDialog progressDialog;
	
	//	accesible listener (methods)
	//	theme
	void onAutoThemeChanged(CompoundButton buttonView, Boolean isChecked) {
		// Auto mode follows battery saver, and the dark switch is locked while it is on; turning
		// it off unlocks the dark switch and falls back to MODE_NIGHT_NO.
		if(isChecked) {
			NightMode.setMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, this);
			darkThemeSwitch.setEnabled(false);
		} else {
			darkThemeSwitch.setEnabled(true);
			NightMode.setMode(AppCompatDelegate.MODE_NIGHT_NO, this);
		}
	}

	void onDarkThemeChanged(CompoundButton buttonView, Boolean isChecked) {
		// Forced dark locks the auto switch while it is on; unchecking unlocks it and returns to
		// MODE_NIGHT_NO.
		if (isChecked) {
			NightMode.setMode(AppCompatDelegate.MODE_NIGHT_YES, this);
			autoThemeSwitch.setEnabled(false);
		} else {
			autoThemeSwitch.setEnabled(true);
			NightMode.setMode(AppCompatDelegate.MODE_NIGHT_NO, this);
		}
	}
	public void changeLocation(View v) {
		// Request code 109 is matched in onActivityResult to pick up the chosen location.
		startActivityForResult(new Intent(this, ChangeLocationActivity.class), 109);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results with another code or no data are ignored; an absent index extra reads as 0, the
		// internal storage.
		if (requestCode == 109) {
			if (data != null) {
				String pathPre = data.getStringExtra("_data_pre");
				String path = data.getStringExtra("_data");
				int pathPreIndex = data.getIntExtra("_data_pre_index", 0);
				int pathIndex = data.getIntExtra("_data_index", 0);
				// Choosing the current location again does nothing.
				if (pathPre.equals(path))
					return;
				// The indeterminate dialog stays up until the worker thread has handled all four
				// groups, and it is dismissed just before the process exits.
				progressDialog = ProgressDialog.show(this, "Moving data", "Please wait", true);
				new Thread(() -> {
                    // database
                    File sourceDir;
                    // Database files come from the databases folder of dataDir for index 0, or
                    // from databases under the old path otherwise; for index 0 targets go through
                    // getDatabasePath, otherwise through AppPaths.
                    if (pathPreIndex == 0) {
                        sourceDir = new File(PathUtil.normalizeDir(
                                getApplicationInfo().dataDir)
                                + "databases/");
                    } else {
                        sourceDir = new File(
                                PathUtil.normalizeDir(pathPre + "/databases/"));
                    }
                    // listFiles returns null for a missing or unreadable folder, so that group is
                    // skipped; subfolders fail the isFile check and are skipped, and each moved
                    // file's name is shown on the dialog.
                    File[] fileList = sourceDir.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            try {
                                if (!file.isFile()) {
                                    continue;
                                }
                                String name = file.getName();
                                runOnUiThread(() -> progressDialog.setMessage(getString(R.string.hn_move_file) + name));
                                File outFile;
                                if (pathIndex == 0) {
                                    ContextWrapper cw = new ContextWrapper(SettingActivity.this);
                                    outFile = cw.getDatabasePath(name);
                                } else {
                                    outFile = new File(new AppPaths(SettingActivity.this).getDatabasePath(name));
                                }
                                // An existing target is kept and its source is left in place, so a
                                // repeated move does not overwrite data already at the new
                                // location.
                                if (outFile.exists())
                                    continue;
                                // = copy
                                byte[] buffer = new byte[1024];
                                // The copy runs in 1024-byte chunks until read returns no more
                                // bytes; the source is deleted only after the whole copy succeeds,
                                // and an IOException removes the partial target instead.
                                int len = 0;
                                FileOutputStream f;
                                try {
                                    FileInputStream in = new FileInputStream(
                                            file.getPath());
                                    f = new FileOutputStream(outFile.getPath());

                                    while ((len = in.read(buffer)) > 0) {
                                        f.write(buffer, 0, len);
                                    }
                                    f.close();
                                    f.flush();
                                    in.close();
                                    file.delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A partly copied file would be taken as moved by a later move
                                    outFile.delete();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // backup
                    if (pathPreIndex == 0) {
                        // Backup files come from a backup folder under filesDir for index 0, or
                        // under the old path otherwise; for an external target, the backup folder
                        // is created before the copy.
                        sourceDir = new File(PathUtil.normalizeDir(
                                new ContextWrapper(SettingActivity.this).getFilesDir().getPath())
                                + "backup/");
                    } else {
                        sourceDir = new File(
                                PathUtil.normalizeDir(pathPre) + "backup/");
                    }
                    fileList = sourceDir.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            try {
                                if (!file.isFile()) {
                                    continue;
                                }
                                String name = file.getName();
                                runOnUiThread(() -> progressDialog.setMessage(getString(R.string.hn_move_file) + name));
                                File outFile;
                                if (pathIndex == 0) {
                                    ContextWrapper cw = new ContextWrapper(SettingActivity.this);
                                    outFile = new File(PathUtil.normalizeDir(cw.getFilesDir().getPath()) + "backup/" + name);
                                } else {
                                    AppPaths.makeDirs(PathUtil.normalizeDir(path) + "backup/");
                                    outFile = new File(PathUtil.normalizeDir(path) + "backup/" + name);
                                }
                                if (outFile.exists())
                                    continue;
                                // = copy
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                FileOutputStream f;
                                try {
                                    FileInputStream in = new FileInputStream(
                                            file.getPath());
                                    f = new FileOutputStream(outFile.getPath());

                                    while ((len = in.read(buffer)) > 0) {
                                        f.write(buffer, 0, len);
                                    }
                                    f.close();
                                    f.flush();
                                    in.close();
                                    file.delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    outFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // others
                    if (pathPreIndex == 0) {
                        // Other files are the top-level plain files of filesDir or of the old
                        // path; folders such as backup are skipped here by the isFile check.
                        sourceDir = new File(
                                PathUtil.normalizeDir(new ContextWrapper(SettingActivity.this)
                                        .getFilesDir().getPath()));

                    } else {
                        sourceDir = new File(PathUtil.normalizeDir(pathPre));
                    }
                    fileList = sourceDir.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            try {
                                if (!file.isFile()) {
                                    continue;
                                }
                                String name = file.getName();
                                runOnUiThread(() -> progressDialog.setMessage(getString(R.string.hn_move_file) + name));
                                File outFile;
                                if (pathIndex == 0) {
                                    outFile = new File(
                                            PathUtil.normalizeDir(getFilesDir().getPath())
                                                    + name);
                                } else {
                                    outFile = new File(PathUtil.normalizeDir(path) + name);
                                }
                                if (outFile.exists())
                                    continue;
                                // = copy
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                FileOutputStream f;
                                try {
                                    FileInputStream in = new FileInputStream(
                                            file.getPath());
                                    f = new FileOutputStream(outFile.getPath());

                                    while ((len = in.read(buffer)) > 0) {
                                        f.write(buffer, 0, len);
                                    }
                                    f.close();
                                    f.flush();
                                    in.close();
                                    file.delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    outFile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // cache
                    if (pathPreIndex == 0) {
                        // Cache index 0 is the internal cache dir, and index n reads
                        // getExternalCacheDirs()[n - 1], so index 2 uses the second external cache
                        // dir.
                        sourceDir = new File(
                                PathUtil.normalizeDir(new ContextWrapper(SettingActivity.this)
                                        .getCacheDir().getPath()));
                    } else {
                        File[] exdir = ContextCompat.getExternalCacheDirs(SettingActivity.this);
                        sourceDir = new File(
                                PathUtil.normalizeDir(exdir[pathPreIndex - 1].getPath()));
                    }
                    fileList = sourceDir.listFiles();
                    if (fileList != null) {
                        for (File file : fileList) {
                            try {
                                if (!file.isFile()) {
                                    continue;
                                }
                                String name = file.getName();
                                runOnUiThread(() -> progressDialog.setMessage(getString(R.string.hn_move_file) + name));
                                File outFile;
                                if (pathIndex == 0) {
                                    outFile = new File(
                                            PathUtil.normalizeDir(new ContextWrapper(SettingActivity.this).getCacheDir().getPath())
                                                    + name);
                                } else {
                                    outFile = new File(
                                            PathUtil.normalizeDir(ContextCompat
                                                    .getExternalCacheDirs(SettingActivity.this)[pathIndex - 1]
                                                    .getPath())
                                                    + name);
                                }

                                // Unlike the other groups, an existing cache target is deleted and
                                // replaced by the copy.
                                if (outFile.exists())
                                    outFile.delete();
                                // = copy
                                byte[] buffer = new byte[1024];
                                int len = 0;
                                FileOutputStream f;
                                try {
                                    FileInputStream in = new FileInputStream(
                                            file.getPath());
                                    f = new FileOutputStream(outFile.getPath());

                                    while ((len = in.read(buffer)) > 0) {
                                        f.write(buffer, 0, len);
                                    }
                                    f.close();
                                    f.flush();
                                    in.close();
                                    file.delete();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    outFile.delete();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // After all four groups, the dialog is dismissed and the process exits, so the
                    // app must be started again after a move.
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        System.exit(0);
                    });
                }).start();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hn_dialog_settings);
		setTitle(getString(R.string.more_setting));
		
		// Switch states are restored before the listeners are attached, so setting them here does
		// not call NightMode.setMode again.
		darkThemeSwitch = findViewById(R.id.sw_darktheme);
		autoThemeSwitch = findViewById(R.id.sw_autotheme);
		
		findViewById(R.id.hn_btnChangeLocation).setOnClickListener(this::changeLocation);
		
		// dark mode
		int mode = NightMode.getMode();
		// MODE_NIGHT_YES checks dark and locks auto, MODE_NIGHT_AUTO_BATTERY checks auto and locks
		// dark, and any other mode leaves both switches unchecked and enabled.
		if(mode == AppCompatDelegate.MODE_NIGHT_YES){
			darkThemeSwitch.setChecked(true);
			autoThemeSwitch.setEnabled(false);
		}
		if(mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY){
			darkThemeSwitch.setEnabled(false);
			autoThemeSwitch.setChecked(true);
		}

		darkThemeSwitch.setOnCheckedChangeListener(new DarkThemeListener(this));
		autoThemeSwitch.setOnCheckedChangeListener(new AutoThemeListener(this));
		
		// settings
		ConfigStore.loadConfig(this);
		
		// The default data path from StorageInfo is shown after the config has been loaded.
		AppCompatTextView txtdefpath = findViewById(R.id.txtdefpath);
		txtdefpath.setText( StorageInfo.getDefaultPath(this) );
	}
}
