/*
 * Applies the shared static locale, when it is set, by wrapping the base context through
 * LocaleUtil in attachBaseContext. ToolbarActivity reads the same field, so it must be set before
 * an activity is created.
 */
package miveren.hlibs.android.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.base.util.tools.LocaleUtil;

import java.util.Locale;

public class LocaleActivity extends AppCompatActivity {

    public static Locale locale;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(
                locale!=null?
                        LocaleUtil.wrap(base,locale):
                        base
        );
    }
    @Override
    protected void onCreate(Bundle sis) {
        super.onCreate(sis);
    }
}
