/*
 * Shows a list of user comments in a RecyclerView, one inflated comment_item row per
 * CommentInfo.Comment. onCreateViewHolder inflates a row and caches its child views in ViewHolder.
 * onBindViewHolder copies the comment's user name, time and content into those views and picks one
 * of four avatar drawables at random.
 */
package cn.cyrenia.findnatural.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.bean.CommentInfo;

import java.util.ArrayList;
import java.util.Random;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    /**
     * Held by reference from the constructor, not copied, so getItemCount and onBindViewHolder
     * read whatever the caller's list holds when RecyclerView next asks for rows.
     */
    public ArrayList<CommentInfo.Comment> datas=null;

    public CommentAdapter(ArrayList<CommentInfo.Comment> datas) {
        this.datas = datas;
    }

    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(CommentAdapter.ViewHolder viewHolder, int position) {
        viewHolder.comment_user.setText(datas.get(position).getUsername());
        viewHolder.comment_time.setText(datas.get(position).getComment_time());
        // nextInt(4) yields 0 to 3, one per case, and a fresh Random is drawn on every bind, so a
        // comment scrolled away and back can show a different avatar.
        viewHolder.comment_content.setText(datas.get(position).getComment_content());
        // 随机显示icon
        switch (new Random().nextInt(4)) {
            case 0:
                viewHolder.comment_icon.setImageResource(R.drawable.usericon1);
                break;
            case 1:
                viewHolder.comment_icon.setImageResource(R.drawable.usericon2);
                break;
            case 2:
                viewHolder.comment_icon.setImageResource(R.drawable.usericon3);
                break;
            case 3:
                viewHolder.comment_icon.setImageResource(R.drawable.usericon4);
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Finds the four child views once per inflated row, so each later bind only sets text and
     * images.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView comment_user;
        public TextView comment_time;
        public TextView comment_content;
        private ImageView comment_icon;

        public ViewHolder(View view) {
            super(view);
            comment_user = (TextView) view.findViewById(R.id.comment_user);
            comment_time = (TextView) view.findViewById(R.id.comment_time);
            comment_content = (TextView) view.findViewById(R.id.comment_content);
            comment_icon = (ImageView) view.findViewById(R.id.comment_icon);
        }
    }
}
