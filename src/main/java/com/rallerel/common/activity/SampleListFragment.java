/*
 * Installs an adapter over a fresh, empty list once the host activity exists, so no rows are ever
 * shown.
 */
package com.rallerel.common.activity;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Default behind-view content of SMBaseActivity: an empty list until the activity puts its own
 * menu fragment in menu_frame.
 */
public class SampleListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ListFragment keeps showing its loading spinner until an adapter is set, even an empty
		// one.
		setListAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, new ArrayList<String>()));
	}
}
