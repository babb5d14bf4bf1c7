/*
 * Activity base that localizes its context from LocaleActivity.locale, installs the layout's
 * R.id.toolbar as the action bar on every setContentView, and lets visible fragments handle back
 * and menu events before the activity does. A fragment's onOptionsItemSelected result decides
 * whether the activity finishes or the default handling runs.
 */
package miveren.hlibs.android.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.lib.R;
import app.base.util.tools.LocaleUtil;

import java.util.List;

/** With home fragment supported */
public class ToolbarActivity extends AppCompatActivity {

	/** Toolbar */
	protected Toolbar toolbar;

	/**	Drawer */
	private DrawerLayout drawerLayout;

	/** Drawer */
	private Boolean useDrawer = false;
	
    @Override
    protected void attachBaseContext(Context base) {
		super.attachBaseContext(
				// localize
				(LocaleActivity.locale != null)
						? LocaleUtil.wrap(base, LocaleActivity.locale)
						: base
		);
    }
	public void setupToolbar(int id) {
    	toolbar = findViewById(id);
		setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	// Without a drawer, home shows as an up arrow, and a press on it reaches
        	// onOptionsItemSelected.
        	ab.setDisplayHomeAsUpEnabled(!useDrawer);
        	ab.setHomeButtonEnabled(true);
			ab.setDisplayShowTitleEnabled(true);
        }
	}
	
	/*
	 * fragment parser
	 * */
	@Override
    public void onBackPressed() {
    	// Each visible fragment gets onOptionsItemSelected(null), so fragments must accept a null
    	// item; true finishes the activity, and false suppresses the default back handling.
    	List<Fragment> frag = getSupportFragmentManager().getFragments();
    	boolean superAllowed = true;
		if (frag != null)
        for (Fragment f : frag) {
        	if(f == null) continue;
        	if (f.isVisible()) {
				if (f.onOptionsItemSelected(null)) {
					finish();
				} else {
					superAllowed = false;
		        }
			}
        }
        if(superAllowed)
        	super.onBackPressed();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The first visible fragment that returns false ends handling with false; one that returns
		// true finishes the activity while checking continues.
		List<Fragment> frag = getSupportFragmentManager().getFragments();
		if (frag != null)
			for (Fragment f : frag) {
				if(f == null) continue;
				if (f.isVisible()) {
					if (f.onOptionsItemSelected(item)) {
						finish();
					} else
						return false;
				}
			}
		// Home is handled as back; when a drawer is in use, it is opened and the event is reported
		// as unhandled.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			if(useDrawer && this.drawerLayout != null) {
				this.drawerLayout.openDrawer(Gravity.START);
				return false;
			}
		}
	    return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void setContentView(int layoutResID) {
		// The no-title feature must be requested before the content is set, and every layout
		// passed here must contain R.id.toolbar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(layoutResID);
		setupToolbar(R.id.toolbar);
	}

	@Override
	public ComponentName startService(Intent intent) {
		// From API 26, services are started as foreground services, which must call
		// startForeground soon after starting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return startForegroundService(intent);
		}
		return super.startService(intent);
	}
}
