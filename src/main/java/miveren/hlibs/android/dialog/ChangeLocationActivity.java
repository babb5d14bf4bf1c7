/*
 * Shows every data location as a single-choice list with the current index checked. A tap saves
 * the new index through StorageInfo and finishes with RESULT_OK, returning the old and new paths
 * and indexes so the caller can move the data. The old path has to be read before setLocationIndex
 * runs, because getStoragePath always reflects the saved index.
 */
package miveren.hlibs.android.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.lib.R;
import app.base.util.tools.StorageInfo;

import java.util.List;

/** Lists the data locations; the one picked is kept and handed back with the one before it */
public class ChangeLocationActivity extends DialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hn_dialog_changelocation);
		setTitle(getString(R.string.hn_change_location));

		List<String> locations = StorageInfo.getLocations(this);
		int current = StorageInfo.getLocationIndex(this);
		ListView list = findViewById(R.id.hn_listLocations);
		// Row positions match StorageInfo indexes because getLocations lists in index order, with
		// "" rows for absent volumes, so tapping row 1 selects index 1.
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, locations));
		list.setItemChecked(current, true);
		list.setOnItemClickListener((parent, view, position, id) -> {
			Intent data = new Intent();
			// Read before the index changes; after setLocationIndex the same call returns the new
			// folder.
			data.putExtra("_data_pre", StorageInfo.getStoragePath(this));
			data.putExtra("_data_pre_index", current);
			StorageInfo.setLocationIndex(this, position);
			data.putExtra("_data", StorageInfo.getStoragePath(this));
			data.putExtra("_data_index", position);
			setResult(RESULT_OK, data);
			finish();
		});
	}
}
