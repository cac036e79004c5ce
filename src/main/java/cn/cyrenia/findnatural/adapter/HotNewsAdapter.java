/*
 * Feeds a RecyclerView of news articles that can show four row layouts: text only, one picture,
 * three pictures, or a video. getItemViewType maps each article's image-type string to an ITEM_*
 * constant. onCreateViewHolder inflates the matching news_item layout into one of the four
 * ViewHolder classes, and onBindViewHolder fills in the fields. Picture rows load images only
 * while the "isShowImage" preference is true. Tapping a text or picture row opens
 * NewsDetailActivity with the article's id and title.
 */
package cn.cyrenia.findnatural.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.activity.NewsDetailActivity;
import cn.cyrenia.findnatural.bean.CategoryNews;
import cn.cyrenia.findnatural.global.ITNewsApplication;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.SpUtil;
import cn.cyrenia.findnatural.utils.UrlUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class HotNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Shared by reference with the caller and read on every count, type lookup and bind, so its
     * contents decide both how many rows exist and which layout each row gets.
     */
    public  ArrayList<CategoryNews.NewsInfo> datas=null;
    /**
     * Only used to call startActivity from row click listeners. The Intent itself is built with
     * the application context.
     */
    private final Context context;
    /**
     * These four values are the view types returned by getItemViewType and dispatched on in
     * onCreateViewHolder, so the two methods must agree on them.
     */
    private final int ITEM_TEXT=0;//纯文本
    private final int ITEM_PIC=1;//一张图
    private final int ITEM_PICS=2;//组图
    private final int ITEM_VIDEO=3;//视频
    public HotNewsAdapter(Context context, ArrayList<CategoryNews.NewsInfo> datas) {
        this.datas = datas;
        this.context=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder = null;

        if (viewType == ITEM_PIC) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item1, viewGroup, false);
            holder = new ViewHolder1(view);
        } else if (viewType == ITEM_PICS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item2, viewGroup, false);
            holder = new ViewHolder2(view);
        } else if (viewType == ITEM_TEXT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item3, viewGroup, false);
            holder = new ViewHolder3(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item4, viewGroup, false);
            holder = new ViewHolder4(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Chooses by the article's image-type string. "1" gives ITEM_PIC, "0" gives ITEM_TEXT, "2"
        // gives ITEM_PICS, and any other value, for example "3", falls through to ITEM_VIDEO.
        return datas.get(position).getArticle_image_type().equals("1") ? ITEM_PIC : datas.get(position).getArticle_image_type().equals("0") ? ITEM_TEXT:datas.get(position).getArticle_image_type().equals("2") ?ITEM_PICS:ITEM_VIDEO;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // 这里加这样的判断是因为item的ViewHolder可能会随着滚动复用，
        // 尤其是当item类型不一样的时候会乱入，用这样的方式比较保险
        // 下面显示内容也是如此，避免出错
        if (viewHolder instanceof ViewHolder1) {
            ((ViewHolder1) viewHolder).item1_title.setText(datas.get(position).getArticle_title());
            ((ViewHolder1) viewHolder).item1_from.setText(datas.get(position).getArticle_from());
            ((ViewHolder1) viewHolder).item1_time.setText(datas.get(position).getArticle_time());
            // 用显示图片的属性控制是否加载图片
            if (SpUtil.getBoolean(ITNewsApplication.getContext(), "isShowImage", true)) {
                // The article's image is a path appended to UrlUtils.BaseUrl; for example "a.jpg"
                // loads BaseUrl + "a.jpg". The preference is read on every bind, so a changed
                // setting shows as rows rebind. The else branch puts back the placeholder so a
                // recycled row does not keep an earlier article's picture.
                ImageUtils.loadImage(((ViewHolder1) viewHolder).item1_pic, UrlUtils.BaseUrl + datas.get(position).getArticle_image());
            } else {
                ((ViewHolder1) viewHolder).item1_pic.setImageResource(R.drawable.icon_normal);
            }
            ((ViewHolder1) viewHolder).rl_news1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final at bind time. The listener is set again on
                    // each bind, so a recycled row opens the article it currently shows. "id" and
                    // "title" are the extra keys handed to NewsDetailActivity.
                    Intent intent = new Intent(ITNewsApplication.getContext(),NewsDetailActivity.class);
                    intent.putExtra("id", datas.get(position).getArticle_id());
                    intent.putExtra("title", datas.get(position).getArticle_title());
                    context.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof ViewHolder2) {
            ((ViewHolder2) viewHolder).item2_title.setText(datas.get(position).getArticle_title());
            ((ViewHolder2) viewHolder).item2_from.setText(datas.get(position).getArticle_from());
            ((ViewHolder2) viewHolder).item2_time.setText(datas.get(position).getArticle_time());
            if (SpUtil.getBoolean(ITNewsApplication.getContext(), "isShowImage", true)) {
                // A three-picture article stores its images as one comma-separated string, and the
                // code reads indexes 0 to 2, so it needs at least three entries. For example
                // "a.jpg,b.jpg,c.jpg" loads BaseUrl + "a.jpg", BaseUrl + "b.jpg" and BaseUrl +
                // "c.jpg".
                String[] images=datas.get(position).getArticle_image().split(",");
                ImageUtils.loadImage(((ViewHolder2) viewHolder).item2_pic1, UrlUtils.BaseUrl + images[0]);
                ImageUtils.loadImage(((ViewHolder2) viewHolder).item2_pic2, UrlUtils.BaseUrl + images[1]);
                ImageUtils.loadImage(((ViewHolder2) viewHolder).item2_pic3, UrlUtils.BaseUrl + images[2]);
            } else {
                ((ViewHolder2) viewHolder).item2_pic1.setImageResource(R.drawable.icon_normal);
                ((ViewHolder2) viewHolder).item2_pic2.setImageResource(R.drawable.icon_normal);
                ((ViewHolder2) viewHolder).item2_pic3.setImageResource(R.drawable.icon_normal);
            }
            ((ViewHolder2) viewHolder).rl_news2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ITNewsApplication.getContext(),NewsDetailActivity.class);
                    intent.putExtra("id", datas.get(position).getArticle_id());
                    intent.putExtra("title", datas.get(position).getArticle_title());
                    context.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof ViewHolder3) {
            ((ViewHolder3) viewHolder).item3_title.setText(datas.get(position).getArticle_title());
            ((ViewHolder3) viewHolder).item3_from.setText(datas.get(position).getArticle_from());
            ((ViewHolder3) viewHolder).item3_time.setText(datas.get(position).getArticle_time());
            ((ViewHolder3) viewHolder).rl_news3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ITNewsApplication.getContext(),NewsDetailActivity.class);
                    intent.putExtra("id", datas.get(position).getArticle_id());
                    intent.putExtra("title", datas.get(position).getArticle_title());
                    context.startActivity(intent);
                }
            });
        } else if (viewHolder instanceof ViewHolder4) {
            ((ViewHolder4) viewHolder).item4_title.setText(datas.get(position).getArticle_title());
            ((ViewHolder4) viewHolder).item4_from.setText(datas.get(position).getArticle_from());
            // For a video the same field holds "thumbnail,video", so it needs at least two
            // entries. Index 0 becomes the player's thumbnail and index 1 the video URL. Unlike
            // the picture rows, the thumbnail loads whatever "isShowImage" says, no time is shown
            // and no row click listener is set.
            String[] videos=datas.get(position).getArticle_image().split(",");
            ImageUtils.loadImage(((ViewHolder4) viewHolder).videoPlayer.thumbImageView, UrlUtils.BaseUrl + videos[0]);
            ((ViewHolder4) viewHolder).videoPlayer.setUp(UrlUtils.BaseUrl+videos[1], 0, "");
        }

    }

    @Override
    public int getItemCount() {
        // The row count equals the list size. An empty list shows no rows.
        return datas.size();
    }

    /**
     * Holds the one-picture row (news_item1). item1_pic is a GifImageView, so a loaded GIF can
     * play in place.
     */
    public static class ViewHolder1 extends RecyclerView.ViewHolder {
        public RelativeLayout rl_news1;
        public TextView item1_title;
        public TextView item1_from;
        public TextView item1_time;
        public GifImageView item1_pic;
        public ViewHolder1(View view) {
            super(view);
            rl_news1= (RelativeLayout) view.findViewById(R.id.rl_news1);
            item1_title = (TextView) view.findViewById(R.id.item1_title);
            item1_from = (TextView) view.findViewById(R.id.item1_from);
            item1_time = (TextView) view.findViewById(R.id.item1_time);
            item1_pic= (GifImageView) view.findViewById(R.id.item1_pic);
        }
    }
    /**
     * Holds the three-picture row (news_item2), with one GifImageView per picture slot.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public RelativeLayout rl_news2;
        public TextView item2_title;
        public TextView item2_from;
        public TextView item2_time;
        public GifImageView item2_pic1,item2_pic2,item2_pic3;
        public ViewHolder2(View view) {
            super(view);
            rl_news2= (RelativeLayout) view.findViewById(R.id.rl_news2);
            item2_title = (TextView) view.findViewById(R.id.item2_title);
            item2_from = (TextView) view.findViewById(R.id.item2_from);
            item2_time = (TextView) view.findViewById(R.id.item2_time);
            item2_pic1= (GifImageView) view.findViewById(R.id.item2_pic1);
            item2_pic2= (GifImageView) view.findViewById(R.id.item2_pic2);
            item2_pic3= (GifImageView) view.findViewById(R.id.item2_pic3);
        }
    }
    /**
     * Holds the text-only row (news_item3), which has no picture view, so binding skips the image
     * preference.
     */
    public static class ViewHolder3 extends RecyclerView.ViewHolder {
        public RelativeLayout rl_news3;
        public TextView item3_title;
        public TextView item3_from;
        public TextView item3_time;
        public ViewHolder3(View view) {
            super(view);
            rl_news3 = (RelativeLayout) view.findViewById(R.id.rl_news3);
            item3_title = (TextView) view.findViewById(R.id.item3_title);
            item3_from = (TextView) view.findViewById(R.id.item3_from);
            item3_time = (TextView) view.findViewById(R.id.item3_time);
        }
    }
    /**
     * Holds the video row (news_item4). Its JCVideoPlayerStandard both shows the thumbnail and
     * plays the video set up in onBindViewHolder.
     */
    public static class ViewHolder4 extends RecyclerView.ViewHolder {
        public RelativeLayout rl_news4;
        public TextView item4_title;
        public TextView item4_from;
        public JCVideoPlayerStandard videoPlayer;

        public ViewHolder4(View view) {
            super(view);
            rl_news4 = (RelativeLayout) view.findViewById(R.id.rl_news4);
            item4_title = (TextView) view.findViewById(R.id.item4_title);
            item4_from = (TextView) view.findViewById(R.id.item4_from);
            videoPlayer= (JCVideoPlayerStandard) view.findViewById(R.id.videoplayer);

        }
    }
}
