/*
 * Loads the user's leads from the server when the view is created and lists them. A progress
 * dialog stays up until the reply arrives. The two sort buttons stay disabled until the leads
 * adapter is in place. Tapping one asks the adapter to sort by name or by date and redraws the
 * list.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.adapters.LeadAdapter;
import app.brilator.com.turnkeyandroid.models.Leads;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.LeadsService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

public class LeadsFragment extends Fragment implements View.OnClickListener{

	RecyclerView recyclerView;
	private SpotsDialog dialog;

	public LeadsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_leads, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		dialog = new SpotsDialog(getActivity(), R.style.spots_dialog);

		final Button alpha = (Button) view.findViewById(R.id.alpha);
		alpha.setOnClickListener(this);
		// Both buttons stay disabled until the adapter exists, since onClick casts the current
		// adapter to LeadAdapter.
		alpha.setEnabled(false);

		final Button date = (Button) view.findViewById(R.id.date);
		date.setOnClickListener(this);
		date.setEnabled(false);

		UserData userData = UserData.getInstance();
		dialog.show();
		// A new request is made each time the view is created.
		LeadsService.getLeads(userData.getUserId(), userData.getToken(), new HttpCallback() {
			@Override
			public void success(String result) {
				// The reply is parsed before the activity check, so a reply that comes after
				// detach is still parsed and then dropped.
				Leads leads = new Gson().fromJson(result, Leads.class);
				if (getActivity() != null) {
					LeadAdapter adapter = new LeadAdapter(leads, getActivity());
					recyclerView.setAdapter(adapter);
					dialog.dismiss();
					alpha.setEnabled(true);
					date.setEnabled(true);
				} else {
					Crashlytics.log(Log.ERROR, "LeadsFragment",
							"getActivity() returned null trying to set leads adapter.");
				}

			}

			@Override
			public void failure(String result) {
				// On failure the buttons stay disabled, so no sort can run on an empty list.
				if (getActivity() != null) {
					dialog.dismiss();
					Toast.makeText(getActivity(),
							getString(R.string.service_timeout), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A reply that comes once the fragment has left its activity no longer dismisses the dialog.
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.alpha:
				((LeadAdapter)recyclerView.getAdapter()).sortByAlpha();
				break;
			case R.id.date:
				((LeadAdapter)recyclerView.getAdapter()).sortByDate();
				break;
			default:
				break;
		}
		// Runs on every click, the default case included, redrawing the list in its new order.
		recyclerView.getAdapter().notifyDataSetChanged();
	}
}
