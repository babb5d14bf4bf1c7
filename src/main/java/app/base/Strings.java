package app.base;

import app.lib.R;

/**
 * The library's strings under the names its activities use.
 */
public final class Strings {
    public static final int more_setting = R.string.more_setting;
    public static final int update_beta = R.string.update_beta;
    public static final int hn_move_file = R.string.hn_move_file;
    public static final int hnresume = R.string.hnresume;
    public static final int hn_download_failed = R.string.hn_download_failed;
    public static final int hn_change_location = R.string.hn_change_location;
}
