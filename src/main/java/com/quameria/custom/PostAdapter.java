/*
 * Adapts user posts into feed rows with author, time, text, like count, a like toggle and a share
 * action. getView reuses rows through a Holder in the view tag and rebinds the click handlers on
 * every call, so a recycled row acts on its current position. Tapping the like area runs
 * likeClick, which flips the shine button, adds or removes the current user in the post's likedBy
 * map, updates the count text and saves the post through the shared FireBaseHelper. Likes are
 * keyed by Constants.user.userId.
 */
package com.quameria.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quameria.R;
import com.quameria.models.UserPost;
import com.quameria.server.FireBaseHelper;
import com.quameria.utils.Constants;
import com.quameria.utils.RoundImageView;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.ArrayList;

public class PostAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<UserPost> postArrayList;
    private Context mContext;
    /**
     * Created once with the adapter and reused for every like save.
     */
    private FireBaseHelper fireBaseHelper;

    public PostAdapter(Context context, ArrayList<UserPost> postArrayList) {

        try {

            this.mContext = context;
            fireBaseHelper = new FireBaseHelper(mContext);
            this.postArrayList = postArrayList;

            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getCount() {
        return postArrayList.size();
    }

    @Override
    public UserPost getItem(int position) {
        return postArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {

            convertView = layoutInflater.inflate(R.layout.custom_post, parent, false);

            holder = new Holder();

            holder.TV_posted_by = convertView.findViewById(R.id.tv_sk_name);
            holder.TV_time = convertView.findViewById(R.id.tv_sk_time);
            holder.TV_post = convertView.findViewById(R.id.tv_sk_post);
            holder.TV_likes = convertView.findViewById(R.id.tv_sk_likes_count);

            holder.IV_post_icon = convertView.findViewById(R.id.iv_sk_dp);
            holder.shineButton = convertView.findViewById(R.id.sb_like) ;
            holder.share = convertView.findViewById(R.id.ll_share) ;
            holder.like = convertView.findViewById(R.id.fl_like) ;
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.TV_post.setText(getItem(position).post);
        holder.TV_time.setText(Constants.getTimeInDisplayFormat(getItem(position).postedOn));
        holder.TV_posted_by.setText(getItem(position).postedByName);
        Constants.MapImageURLintoIV(mContext,
                getItem(position).postedByDP_URL, holder.IV_post_icon);

        // The count is the size of likedBy, so a map with three entries shows "3 likes".
        String likes = getItem(position).likedBy.size() + " likes";
        holder.TV_likes.setText(likes);
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionShare(getItem(position));
            }
        });
        // The checked state is reset from likedBy on every bind, so a recycled row reflects this
        // post rather than the previous one.
        holder.shineButton.setChecked(getItem(position).likedBy.containsKey(Constants.user.userId));

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Passes isShineButton as false, which decides the add-or-remove branch in
               // likeClick.
               likeClick(holder,position,false);
            }
        });
        holder.shineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return convertView;
    }

    private void likeClick(Holder holder, int position, boolean isShineButton) {

        // State is read before toggling. With isShineButton false, an unchecked button (isLike
        // false) matches and adds the user with the current time in milliseconds, and a checked
        // one removes the user. The in-memory post and the count text change before SaveLike is
        // called, so the row updates without waiting for the save.
        boolean isLike = holder.shineButton.isChecked();
        holder.shineButton.setChecked(!isLike,true);
        UserPost userPost = getItem(position);
        if (isShineButton == isLike) {
            userPost.likedBy.put(Constants.user.userId,
                    String.valueOf(Constants.getCurrentTimeinMilliSec()));
            String likes = getItem(position).likedBy.size() + " likes";
            holder.TV_likes.setText(likes);
            fireBaseHelper.SaveLike(userPost);
        } else {
            userPost.likedBy.remove(Constants.user.userId);
            String likes = getItem(position).likedBy.size() + " likes";
            holder.TV_likes.setText(likes);
            fireBaseHelper.SaveLike(userPost);
        }

    }

    private void actionShare(UserPost data) {

        // The shared text is the post body, a period and a newline, then the common ending from
        // Constants.
        String msg = data.post + ".\n"+Constants.share_msg_ending;
        Constants.TextShare(mContext,msg);
    }


    private class Holder {
        private TextView TV_post;
        private TextView TV_posted_by;
        private TextView TV_likes;
        private TextView TV_time;
        private RoundImageView IV_post_icon;
        private ShineButton shineButton;
        private View share;
        private View like;

    }

}
