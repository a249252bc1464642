/*
 * Lets the user pick Pinterest boards and returns the choice to the caller. It loads existing
 * boards and suggested names from the server, then shows them in a PinboardFragment list. A
 * CreateBoardFragment takes a new board name. The existing list is the shared state: the same
 * JSONObjects go to each list fragment, which reports checkbox changes as "selected" flags, and
 * new boards are appended to it. exit turns the selected boards into a JSON result in the "boards"
 * extra.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.CreateBoardFragment;
import app.brilator.com.turnkeyandroid.fragments.PinboardFragment;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.PinterestService;
import app.brilator.com.turnkeyandroid.storage.UserData;

import dmax.dialog.SpotsDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinboardActivity extends AppCompatActivity implements PinboardFragment
        .OnListFragmentInteractionListener {

    /**
     * Used as the result code for every outcome; callers tell a choice from none by whether the
     * result intent is null.
     */
    public static final int RESULT_CODE = 10;
    private SpotsDialog dialog;
    CreateBoardFragment createBoardFragment;
    /**
     * Each entry has a "name", an "id" once the board exists on the server, and a "selected" flag
     * once toggled or created.
     */
    List<JSONObject> existing = new ArrayList<>();
    List<String> suggested = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pinboard);

        dialog = new SpotsDialog(this, R.style.spots_dialog);
        dialog.setMessage(getString(R.string.loading_pin_boards));

        final UserData userData = UserData.getInstance();

        // Default result, so leaving by Back or after a failed load reports no boards.
        setResult(RESULT_CODE, null);

        dialog.show();

        PinterestService.getPinBoards(userData.getUserId(), userData.getToken(), new HttpCallback() {
            @Override
            public void success(String result) {
                try {
                    JSONObject data = new JSONObject(result).getJSONObject("data");
                    Object existingJson = data.get("existing");
                    // Only an id-to-name object is read; any other form leaves the existing list
                    // empty.
                    if (existingJson instanceof JSONObject) {
                        populateList((JSONObject)existingJson, existing);
                    }
                    populateList(data.getJSONArray("suggested"), suggested);
                    PinboardFragment pinboardFragment = PinboardFragment.newInstance
                            (existing);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.stay);
                    fragmentTransaction.add(R.id.container, pinboardFragment, "existing");
                    fragmentTransaction.commit();

                    dialog.hide();

                }
                catch (JSONException e){
                   // A malformed reply is handled as a failed request.
                   Log.d(PinboardActivity.class.getSimpleName(), e.getMessage(), e);
                   failure(getString(R.string.service_timeout));
                }
            }

            @Override
            public void failure(String result) {
                // Dismisses the dialog, shows the message and closes the screen, so no list is
                // shown after a failed load.
                dialog.dismiss();
                Toast.makeText(PinboardActivity.this, result, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    private void populateList(JSONArray jsonArray, List list) throws JSONException {
        for(int i = 0; i < jsonArray.length(); ++i) {
            list.add(jsonArray.get(i));
        }
    }

    /**
     * Turns an id-to-name map into board objects, e.g. {"42":"Recipes"} becomes
     * {"id":"42","name":"Recipes"}, in the key order the JSONObject gives.
     */
    private void populateList(JSONObject jsonObject, List list) throws JSONException {
        Iterator<String> ids = jsonObject.keys();
        while(ids.hasNext()) {
            String id = ids.next();
            JSONObject board = new JSONObject();
            board.put("id", id);
            board.put("name", jsonObject.getString(id));
            list.add(board);
        }
    }


    public void newBoard(View view) {
        // Kept in a field because createBoard reads the name from it, so createBoard only works
        // after newBoard has run.
        createBoardFragment = CreateBoardFragment.newInstance(suggested);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, createBoardFragment, "create");
        fragmentTransaction.commit();
    }

    private void showBoardList() {
        // A fresh fragment over the same existing list, so a board just added appears in it.
        PinboardFragment pinboardFragment = PinboardFragment.newInstance
                (existing);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, pinboardFragment, "existing");
        fragmentTransaction.commit();
    }

    public void createBoard(View view) {
        String newBoardName = createBoardFragment.getBoardName();
        // Compliance is checked first, so only a compliant name reaches the empty-name check.
        if (!createBoardFragment.isCompliant()) {
            Toast.makeText(this, getString(R.string.noncompliant_board_name),
                    Toast.LENGTH_LONG).show();
        }
        else if (newBoardName != null && !newBoardName.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A new board has no id and starts selected, which is how exit knows to ask for it
                // to be created.
                jsonObject.put("name", newBoardName);
                jsonObject.put("selected", true);
                existing.add(jsonObject);
            }
            catch (JSONException e) {
                Log.d(PinboardActivity.class.getSimpleName(), e.getMessage(), e);
            }
            showBoardList();
        } else {
            Toast.makeText(this, getString(R.string.missing_board_name), Toast
                    .LENGTH_LONG).show();
        }
    }

    public void cancel(View view) {
        showBoardList();
    }

    /**
     * Example: with {"id":"7",selected:true}, an unselected {"id":"8"} and a new
     * {"name":"Trips",selected:true}, ids becomes ["7",{"create":"Trips"}] and boards becomes [the
     * "7" object, {"create":"Trips"}]. Both are sent as {"boards":[...],"ids":[...]}.
     */
    public void exit(View view) {
        JSONObject result = new JSONObject();
        JSONArray ids = new JSONArray();
        JSONArray boards = new JSONArray();
        for (JSONObject jsonObject :existing) {
            try {
                if (jsonObject.optBoolean("selected")) {
                    // The arrays are put into result on the first selected entry and filled
                    // afterward, so result stays empty, and no intent is returned, when nothing is
                    // selected.
                    result.put("boards", boards);
                    result.put("ids", ids);
                    String id = jsonObject.optString("id", null);
                    if (id != null) {
                        boards.put(jsonObject);
                        ids.put(id);
                    }
                    else {
                        // boards without an id still have to be created
                        String name = jsonObject.getString("name");
                        JSONObject create = new JSONObject();
                        create.put("create", name);
                        ids.put(create);
                        boards.put(create);
                    }
                }
            }
            catch (JSONException e) {
                // An entry that fails is logged and skipped; the others still count.
                Log.d(PinboardActivity.class.getSimpleName(), e.getMessage(), e);
            }
        }
        if (result.length() > 0) {
            Intent intent = new Intent();
            intent.putExtra("boards", result.toString());
            setResult(RESULT_CODE, intent);
        }
        else {
            setResult(RESULT_CODE, null);
        }
        finish();
    }

    @Override
    public void onListFragmentInteraction(JSONObject item, boolean checked) {
        try {
            // item is one of the existing objects, so this flag is what exit reads later.
            item.put("selected", checked);
            // An unchecked new board would be dropped by exit and never created, so the user is
            // warned.
            if (!checked && item.optString("id", null) == null) {
                Toast.makeText(this, getString(R.string.unchecked_new_board),
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.d(PinboardActivity.class.getSimpleName(), e.getMessage(), e);
        }
    }
}
