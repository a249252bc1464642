/*
 * Lets the user choose one business page from a list of JSON objects and reports the choice by
 * local broadcast. newInstance stores the list in a field and also writes it as JSON text into the
 * arguments. When the system recreates the fragment, onCreate rebuilds the list from those
 * arguments. onCreateView fills a spinner with each page's "name". The OK handler broadcasts
 * PAGE_SELECTED_ACTION with the chosen page's "id" and "name", then dismisses the dialog.
 */
package app.brilator.com.turnkeyandroid.dialogs;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import app.brilator.com.turnkeyandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog used to pick from a list of business accounts and broadcast the selected account
 * back to the caller
 */
public class BusinessPickerDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Receivers register with LocalBroadcastManager for this action and read the "pageId" and
     * "pageName" extras.
     */
    public static final String PAGE_SELECTED_ACTION = "business.page.selected";
    /**
     * Starts empty so onCreate can tell a fragment built by newInstance from one recreated from
     * its arguments.
     */
    private List<JSONObject> pages = new ArrayList<>();
    private AppCompatSpinner spinner;

    /**
     * Pages are held in a field and, as JSON text, in the argument bundle, from which a fragment
     * recreated by the system reads them again.
     */
    public static BusinessPickerDialog newInstance(List<JSONObject> pageIds) {

        Bundle args = new Bundle();
        args.putString("pages", new JSONArray(pageIds).toString());
        BusinessPickerDialog fragment = new BusinessPickerDialog();
        // Also set directly, so the returned instance uses the given objects without parsing the
        // arguments again.
        fragment.setPages(pageIds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list from newInstance is parsed again here and stays empty.
        if (pages.isEmpty() && getArguments() != null) {
            try {
                JSONArray saved = new JSONArray(getArguments().getString("pages"));
                for (int i = 0; i < saved.length(); i++) {
                    pages.add(saved.optJSONObject(i));
                }
            } catch (JSONException e) {
                Log.d(BusinessPickerDialog.class.getSimpleName(), e.getMessage(), e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The title bar must be removed before the dialog's content is set, and this runs before
        // that happens.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.business_picker_dialog, null);
        spinner = (AppCompatSpinner) view.findViewById(R.id.business_picker);

        List<String> names = new ArrayList<>();
        for (JSONObject object : pages) {
            // optString yields an empty string when "name" is missing, so such a page shows as a
            // blank entry.
            names.add(object.optString("name"));
        }
        // Names are added in the same order as pages, which keeps spinner indices aligned with the
        // list.
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names);
        spinner.setAdapter(stringArrayAdapter);

        AppCompatButton okButton = (AppCompatButton) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);


        return view;
    }

    private void setPages(List<JSONObject> pages) {
        this.pages = pages;
    }

    @Override
    public void onClick(View v) {
        // The spinner index maps straight into pages.
        JSONObject page = pages.get(spinner.getSelectedItemPosition());
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        Intent intent = new Intent(PAGE_SELECTED_ACTION);
        // A page without "id" is sent with an empty string.
        intent.putExtra("pageId", page.optString("id"));
        intent.putExtra("pageName", page.optString("name"));
        localBroadcastManager.sendBroadcast(intent);
        // LocalBroadcastManager.sendBroadcast only queues delivery, so receivers run after this
        // dismiss.
        dismiss();
    }
}
