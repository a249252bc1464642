/*
 * Lists the apps linked to the user through deep linking. Each time the fragment resumes, it
 * registers a receiver for the "getdeeplinkdata" broadcast, asks DeepLinking to load data for the
 * current user, and shows a progress spinner. When the broadcast arrives, the receiver hides the
 * spinner and setup builds a new list adapter from the JSON array that DeepLinking now holds. The
 * receiver is removed on pause, so broadcasts are handled only while the fragment is resumed.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.LinksRecyclerViewAdapter;
import app.brilator.com.turnkeyandroid.network.DeepLinking;
import app.brilator.com.turnkeyandroid.storage.UserData;
import app.brilator.com.turnkeyandroid.view.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkedAppsFragment extends Fragment {
	private ProgressBar progress;
	private RecyclerView recyclerView;
	/**
	 * Registered through the activity without a handler, so onReceive runs on the main thread and
	 * can touch the views.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("turnkey", "here");
			progress.setVisibility(View.INVISIBLE);
			setup();
		}
	};

	public DeepLinkedAppsFragment() {
		// Required empty public constructor
	}

	private void setup() {
		// Skips the work when the fragment has no activity, since the adapter needs one.
		if (getActivity() != null) {
			JSONArray data = DeepLinking.instance().data;
			ArrayList<JSONObject> linkedApps = new ArrayList<>();

			// Only JSON objects are kept; an entry that isn't an object throws and is skipped
			// without a trace.
			for (int loop = 0; loop < data.length(); loop++) {
				try {
					JSONObject linkedApp = data.getJSONObject(loop);
					linkedApps.add(linkedApp);
					Log.d("turnkey", "linkedApp = " + linkedApp);

				} catch (JSONException e) {

				}
			}

			LinksRecyclerViewAdapter adapter = new LinksRecyclerViewAdapter(getActivity(),
					getActivity(), linkedApps);
			recyclerView.setAdapter(adapter);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_deep_linked_apps, container, false);

		progress = (ProgressBar) view.findViewById(R.id.progress);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter("getdeeplinkdata");
		// Registered here and removed in onPause, so each register has one matching unregister.
		getActivity().registerReceiver(receiver , filter);

		DeepLinking instance = DeepLinking.instance();
		// A fresh load starts on every resume, so the list is rebuilt each time the fragment comes
		// back.
		instance.loadDeepLinkData(UserData.getInstance().getUserId(),
				UserData.getInstance().getToken());
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}
}
