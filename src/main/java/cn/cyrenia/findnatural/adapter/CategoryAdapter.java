/*
 * Binds channel names and icons into grid cells and appends one fixed "更多频道" cell, so the item
 * count is always one more than datas. A channel cell loads its icon from BaseUrl plus the
 * channel's image path; the last cell shows the local icon_more drawable. The list is held, not
 * copied, so changes made through datas show after a notify.
 */
package cn.cyrenia.findnatural.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.bean.CategoryInfo;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.UrlUtils;

import java.util.ArrayList;

/**
 * One grid cell a channel, then one last cell that leads to the channel chooser.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    public ArrayList<CategoryInfo.Category> datas;

    public CategoryAdapter(ArrayList<CategoryInfo.Category> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With three channels, positions 0 to 2 are channels and position 3 is the chooser cell;
        // an empty list yields just that one cell.
        if (position < datas.size()) {
            holder.tv_name.setText(datas.get(position).getChanel_name());
            ImageUtils.loadImage(holder.iv_icon, UrlUtils.BaseUrl + datas.get(position).getChanel_img());
        } else {
            holder.tv_name.setText("更多频道");
            holder.iv_icon.setImageResource(R.drawable.icon_more);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size() + 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_icon;
        public TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
