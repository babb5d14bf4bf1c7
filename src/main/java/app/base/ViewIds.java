package app.base;

import app.lib.R;

/**
 * The view ids of the library's layouts under the names its activities use.
 */
public final class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int sw_darktheme = R.id.sw_darktheme;
    public static final int sw_autotheme = R.id.sw_autotheme;
    public static final int hn_btnChangeLocation = R.id.hn_btnChangeLocation;
    public static final int txtdefpath = R.id.txtdefpath;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnSkipt = R.id.btnSkipt;
    public static final int btnUpdate = R.id.btnUpdate;
    public static final int progressBar = R.id.progressBar;
    public static final int txtSize = R.id.txtSize;
    public static final int hn_listLocations = R.id.hn_listLocations;
}
