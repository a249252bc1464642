/*
 * Shows one tutorial image, decoded from a file in the app's private files directory. The file's
 * name must be set before the view is created.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.brilator.com.turnkeyandroid.R;

/**
 * One help center page: a tutorial image that TutorialManager saved in the app's files.
 */
public class HelpCenterFragment extends Fragment {
    private String fileName;

    /**
     * Must be called before onCreateView, which reads the name to find the file.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_center, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        // decodeFile returns null for a missing or undecodable file; the ImageView is then left
        // without an image.
        image.setImageBitmap(BitmapFactory.decodeFile(getActivity().getFileStreamPath(fileName).getPath()));
        return view;
    }
}
