/*
 * RecyclerView adapter that lists posts, showing each post's caption, type, clock time and
 * platform icon. For each bound row it adds a headless PlatformFragment of the post's platform and
 * gives it the post's preview data. toggleDeleting switches all rows into a delete mode, where
 * tapping the icon deletes the post on the server. After that deletion the post is removed from
 * the list, DayViewActivity is told, and the shared MediaItems post cache is reloaded.
 */
package app.brilator.com.turnkeyandroid.activities;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.brilator.com.turnkeyandroid.R;
import app.brilator.com.turnkeyandroid.fragments.FacebookBusinessFragment;
import app.brilator.com.turnkeyandroid.fragments.FacebookFragment;
import app.brilator.com.turnkeyandroid.fragments.InstagramFragment;
import app.brilator.com.turnkeyandroid.fragments.LinkedInFragment;
import app.brilator.com.turnkeyandroid.fragments.PinterestFragment;
import app.brilator.com.turnkeyandroid.fragments.PlatformFragment;
import app.brilator.com.turnkeyandroid.fragments.TwitterFragment;
import app.brilator.com.turnkeyandroid.models.MediaItems;
import app.brilator.com.turnkeyandroid.models.Post;
import app.brilator.com.turnkeyandroid.models.Posts;
import app.brilator.com.turnkeyandroid.network.HttpCallback;
import app.brilator.com.turnkeyandroid.network.MediaService;
import app.brilator.com.turnkeyandroid.social.SocialPlatformsUtil;
import app.brilator.com.turnkeyandroid.storage.UserData;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {
    private static final String TAG = PostAdapter.class.getSimpleName();
    private final ArrayList<Post> posts;
    private LayoutInflater layoutInflater;
    /**
     * Both formats use the default locale; together they turn the server's "yyyy-MM-dd HH:mm:ss"
     * into a clock time, e.g. a post at 14:05:00 shows "2:05 PM".
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
    /**
     * Cast to AppCompatActivity to reach the fragment manager, and to DayViewActivity after a
     * deletion, so it must be such an activity.
     */
    private final Context context;

    public PostAdapter(ArrayList<Post> posts, Context context){
        this.posts = posts;
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.post_list_item, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        final Post post = posts.get(position);
        holder.comment.setText(post.caption);
        holder.type.setText(post.post_type);
        try {
            Date time = simpleDateFormat.parse(post.date_time);
            holder.time.setText(timeFormat.format(time));
        } catch (ParseException e) {
            Log.d(TAG, "onBindViewHolder: " + e.getMessage(), e);
        }

        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager()
                .beginTransaction();
        PlatformFragment fragment = null;
        // Maps the platform name to a platform button id; each case sets the row's icon and picks
        // the matching fragment type.
        switch(SocialPlatformsUtil.getViewId(post.platform_name)) {
            case R.id.facebook_business_button:
                holder.platform_icon.setImageResource(R.drawable.facebook_business);
                fragment = new FacebookBusinessFragment();
                break;
            case R.id.facebook_button:
                holder.platform_icon.setImageResource(R.drawable.facebook);
                fragment = new FacebookFragment();
                break;
            case R.id.twitter_button:
                holder.platform_icon.setImageResource(R.drawable.twitter);
                fragment = new TwitterFragment();
                break;
            case R.id.linkedin_button:
                holder.platform_icon.setImageResource(R.drawable.linkedin);
                fragment = new LinkedInFragment();
                break;
            case R.id.pinterest_button:
                holder.platform_icon.setImageResource(R.drawable.pinterest);
                fragment = new PinterestFragment();
                break;
            case R.id.instagram_button:
                holder.platform_icon.setImageResource(R.drawable.instagram);
                fragment = new InstagramFragment();
                break;
        }
        // Each bind adds a headless fragment, only used to hold the post's share data, in place of
        // the one the row's last bind added.
        if (holder.fragment != null) {
            transaction.remove(holder.fragment);
        }
        holder.fragment = fragment;
        transaction.add(fragment, null);
        transaction.commit();

        // Set right after commit, which the fragment manager runs later on the main thread.
        fragment.setPlatformShareData(post.preview_data.toJsonObject());
        // In delete mode the platform icon set above is replaced by a delete icon that deletes
        // this post.
        if (deleting) {
            holder.platform_icon.setImageResource(R.drawable.delete);
            holder.platform_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final UserData userData = UserData.getInstance();
                    // share_id is turned into a string by concatenation.
                    MediaService.deletePost(userData.getUserId(), userData.getToken(), "" +
                            post.share_id, new HttpCallback() {
                        @Override
                        public void success(String result) {
                            // Removed locally once the server has deleted it.
                            posts.remove(post);
                            ((DayViewActivity)context).checkForDeletionOfNewPost(post);

                            // Rebinds every row, since positions after the removed post have
                            // shifted.
                            notifyDataSetChanged();
                            // reload the posts after a successful deletion
                            final UserData userData = UserData.getInstance();
                            MediaService.getPosts(userData.getToken(), userData.getUserId(), new HttpCallback() {
                                @Override
                                public void success(String result) {
                                    // Replaces the shared MediaItems post cache with the server's
                                    // list; a failed reload is ignored and leaves the old cache in
                                    // place.
                                    MediaItems.setPosts(new Gson().fromJson(result, Posts.class));
                                }

                                @Override
                                public void failure(String result) {
                                }
                            });
                        }

                        @Override
                        public void failure(String result) {
                            Toast.makeText(context, context.getString(R.string.service_timeout), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
        else {
            // Rows are recycled, so the delete listener must be cleared when delete mode is off.
            holder.platform_icon.setOnClickListener(null);
        }
    }

    /**
     * When true, every bound row shows the delete icon and deletes its post on tap.
     */
    boolean deleting = false;
    public boolean toggleDeleting() {
        deleting = !deleting;
        // Rebinds all rows so their icons and listeners switch, then returns the new mode.
        notifyDataSetChanged();
        return deleting;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public ImageView platform_icon;
        public TextView comment;
        public TextView time;
        public TextView type;
        /**
         * The fragment added by this row's last bind, removed on the next bind so a row keeps only
         * one.
         */
        PlatformFragment fragment;
        public Holder(View itemView) {
            super(itemView);
            platform_icon = (ImageView) itemView.findViewById(R.id.platform_icon);
            comment = (TextView) itemView.findViewById(R.id.comment);
            time = (TextView) itemView.findViewById(R.id.time);
            type = (TextView) itemView.findViewById(R.id.schedule_type);
        }
    }
}
