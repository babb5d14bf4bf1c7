package app.base;

import app.lib.R;

/**
 * The library's layouts under the names its activities use.
 */
public final class Layouts {
    public static final int hn_dialog_settings = R.layout.hn_dialog_settings;
    public static final int hn_dialog_getupdate = R.layout.hn_dialog_getupdate;
    public static final int hn_dialog_changelocation = R.layout.hn_dialog_changelocation;
}
