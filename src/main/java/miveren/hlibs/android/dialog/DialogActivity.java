package miveren.hlibs.android.dialog;

import miveren.hlibs.android.activity.ToolbarActivity;

/** Base of the library's dialogs; the dialog look comes from the theme the manifest gives them */
public class DialogActivity extends ToolbarActivity {
}
