/*
 * Forwards checked-state changes of a switch to SettingActivity.onAutoThemeChanged, so the
 * activity that holds both theme switches applies the auto-battery night mode choice.
 */
package miveren.hlibs.android.activity;

import android.widget.CompoundButton;

public final class AutoThemeListener implements CompoundButton.OnCheckedChangeListener {
  private final SettingActivity settingActivity;

  public AutoThemeListener(SettingActivity settingActivity) {
    this.settingActivity = settingActivity;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    settingActivity.onAutoThemeChanged(buttonView, isChecked);
  }
}
