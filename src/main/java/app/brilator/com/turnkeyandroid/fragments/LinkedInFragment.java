/*
 * Shows a LinkedIn share preview for a post, on top of the share data that PlatformFragment
 * provides. loadView reads the image, title, description and aspect ratio from the data object and
 * fills views found through the activity. It makes the preview box visible and sizes the image to
 * a third of its parent's width, with the height taken from the ratio.
 */
package app.brilator.com.turnkeyandroid.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.models.Item;

import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkedInFragment extends PlatformFragment {

	public LinkedInFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_linkedin, container, false);
	}

	@Override
	public void loadView() {
		try {
			// Any missing key throws and is only logged; fields read after that key are not
			// filled, and the preview box stays as it was.
			JSONObject data = this.platformShareData.getJSONObject("data");
			String image = data.getString("image");
			String title = data.getString("title");
			String description = data.getString("description");
			String ratio = data.getString("aspectRatio");

			float heightRatio = Item.getHeightRatio(ratio);
			getActivity().findViewById(R.id.preview_box).setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) getActivity().findViewById(R.id.post_image);
			ViewGroup.LayoutParams params = imageView.getLayoutParams();
			int width = ((RelativeLayout) imageView.getParent()).getWidth();
			// A parent 900 px wide gives a 300 px image; with a height ratio of 0.5 the height is
			// 150 px.
			params.width = width/3;
			params.height = (int) (params.width * heightRatio);
			imageView.setLayoutParams(params);
			// onlyScaleDown keeps a small source image at its own size, not stretched to fill the
			// box.
			Picasso.with(getActivity()).load(image).resize(params.width, params.height).
					onlyScaleDown().into(imageView);
			((TextView) getActivity().findViewById(R.id.preview_title)).setText(title);
			((TextView) getActivity().findViewById(R.id.description)).setText(description);

		} catch (JSONException e) {
			Log.d(FacebookFragment.class.getSimpleName(), e.getMessage(), e);
		}

	}
}
