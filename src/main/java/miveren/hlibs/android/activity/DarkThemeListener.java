/*
 * Forwards checked-state changes of a switch to SettingActivity.onDarkThemeChanged, so the
 * activity that holds both theme switches applies or clears forced night mode.
 */
package miveren.hlibs.android.activity;

import android.widget.CompoundButton;

public final class DarkThemeListener implements CompoundButton.OnCheckedChangeListener {
  private final SettingActivity settingActivity;

  public DarkThemeListener(SettingActivity settingActivity) {
    this.settingActivity = settingActivity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    settingActivity.onDarkThemeChanged(buttonView, isChecked);
  }
}
