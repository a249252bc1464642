/*
 * Lets the user name a new board, either by typing or by tapping a suggestion from a list, and
 * checks the name as it is typed. Each edit runs afterTextChanged, which finds every match of a
 * compliance pattern built from the user's blocked words. It colours each match red when it equals
 * a restricted word and yellow otherwise, and sets an error message on the field. The host reads
 * the result through getBoardName and isCompliant. The fragment slides in from the right and
 * slides back out to the right.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.LoginResponse;
import app.brilator.com.turnkeyandroid.storage.UserData;
import app.brilator.com.turnkeyandroid.util.RegexUtil;
import app.brilator.com.turnkeyandroid.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateBoardFragment extends Fragment
        implements SuggestionsRecyclerViewAdapter.OnListFragmentInteractionListener, TextWatcher {

    private EditText nameEditText;
    private List<String> suggestions;
    /**
     * Starts true, so a name that has never been edited counts as compliant.
     */
    private boolean compliant = true;
    /**
     * Read once, when the fragment is built; a blocked-word list that changes later is not seen by
     * this instance.
     */
    private LoginResponse.Keywords keywords = UserData.getInstance().getBlockedWords();
    /**
     * Built once from those keywords; when it is null, afterTextChanged does no matching and
     * clears any error.
     */
    private Pattern pattern = RegexUtil.compileComplianceRegex(keywords);

    /**
     * setSuggestions gives the list straight to the new instance; onCreate then replaces it with
     * the copy kept in the arguments.
     */
    public static CreateBoardFragment newInstance(List<String> suggestions) {
        CreateBoardFragment fragment = new CreateBoardFragment();
        fragment.setSuggestions(suggestions);
        // Kept in the arguments too, so a fragment the system makes again has them.
        Bundle args = new Bundle();
        args.putStringArrayList("suggestions", new ArrayList<>(suggestions));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CreateBoardFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            suggestions = getArguments().getStringArrayList("suggestions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggestion_list, container, false);

        // The fragment listens to its own text field, so every edit, typed or set by a tap, goes
        // through afterTextChanged.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        nameEditText = (EditText) view.findViewById(R.id.name);
        nameEditText.addTextChangedListener(this);
        Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Set the adapter
        recyclerView.setAdapter(new SuggestionsRecyclerViewAdapter(
                suggestions, CreateBoardFragment.this));
        return view;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // For a display 1080 px wide, entering moves from an offset of 1080 to 0 over 300 ms and
        // leaving moves from 0 to 1080; transit and nextAnim are ignored.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.graphics.Point outSize = new android.graphics.Point();
        display.getSize(outSize);

        float displayWidth = outSize.x;

        TranslateAnimation animation;
        if(enter) {
            animation = new TranslateAnimation(displayWidth, 0, 0, 0);
        } else {
            animation = new TranslateAnimation(0, displayWidth, 0, 0);
        }
        animation.setDuration(300);
        return animation;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onListFragmentInteraction(String item) {
        // setText fires afterTextChanged, so a picked suggestion is checked and coloured like
        // typed text.
        nameEditText.setText(item);
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions = suggestions;
    }

    /**
     * Needs the view to exist, as nameEditText is set only in onCreateView.
     */
    public String getBoardName() {
        return nameEditText.getText().toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Compares the whole match with each restricted word, ignoring case but with no partial
     * matching; a null list means nothing is restricted.
     */
    private boolean containsIgnoreCase(String word) {
        if(keywords.RESTRICTED_TURNKEY != null) {
            for(String compare: keywords.RESTRICTED_TURNKEY) {
                if(compare.equalsIgnoreCase(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean containsNonCompliantWords = false;
        boolean containsWarningWords = false;

        if(pattern != null) {
            Matcher matcher = pattern.matcher(s.toString());
            // Old colour spans go first, so each pass colours exactly the words matched now.
            for (ForegroundColorSpan old : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                s.removeSpan(old);
            }
            // Each match is red if it equals a restricted word and yellow otherwise, so a pattern
            // match outside the restricted list only warns.
            while(matcher.find()) {
                String match = matcher.group();
                int color = 0;
                if(containsIgnoreCase(match)) {
                    containsNonCompliantWords = true;
                    color = Color.RED;
                } else {
                    color = Color.YELLOW;
                    containsWarningWords = true;
                }

                ForegroundColorSpan span = new ForegroundColorSpan(color);
                // Exclusive on both edges, so text typed right before or after a match doesn't
                // take its colour.
                s.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                Log.d(CreateBoardFragment.class.getSimpleName(), "matched " + match);
            }
        }

        // The red error wins over the warning whenever both kinds of words are present.
        if(containsNonCompliantWords) {
            nameEditText.setError(getResources().getString(R.string.noncompliant_message));
        } else if(containsWarningWords) {
            nameEditText.setError(getResources().getString(R.string.warning_message));
        } else {
            nameEditText.setError(null);
        }
        // Only restricted words make the name non-compliant; warning words still leave it
        // compliant.
        compliant = !containsNonCompliantWords;
    }

    public boolean isCompliant() {
        return compliant;
    }
}
