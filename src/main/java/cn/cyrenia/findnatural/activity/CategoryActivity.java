/*
 * Shows every channel from a cached channel list and lets the user mark channels in or out of a
 * personal selection, which is saved back to cache. initData reads both lists on a background
 * thread. Only after that does it hand a CategoryAdapter to the ListView on the UI thread, so the
 * adapter never runs before categoryInfo exists. Each tap on a row's check icon edits
 * userCategory, rewrites its cache entry and refreshes the list. Leaving through the back icon or
 * the back key sets result code 2 before finishing.
 */
package cn.cyrenia.findnatural.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyrenia.findnatural.R;
import cn.cyrenia.findnatural.bean.CategoryInfo;
import cn.cyrenia.findnatural.utils.CacheUtils;
import cn.cyrenia.findnatural.utils.ImageUtils;
import cn.cyrenia.findnatural.utils.Md5Util;
import cn.cyrenia.findnatural.utils.UrlUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Full channel list parsed from the cache entry keyed by Md5Util.encoder("category"); the
     * adapter's rows follow it one to one.
     */
    private ArrayList<CategoryInfo.Category> categoryInfo;
    private Gson gson;
    private ListView lv_category;
    private CategoryAdapter categoryAdapter;
    /**
     * Channels the user has selected, matched against categoryInfo by chanel_id rather than by
     * object identity; starts empty when nothing is cached.
     */
    private ArrayList<CategoryInfo.Category> userCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initView();
        initData();
    }

    private void initData() {

        new Thread(new Runnable() {
            public void run() {
                gson = new Gson();
                // Gson is created here on the worker thread and kept in the field, because the
                // click handlers later reuse it to serialize userCategory.
                categoryInfo = gson.fromJson(CacheUtils.getImportantCache(Md5Util.encoder("category")),CategoryInfo.class).getData();

                // An empty or missing cache entry yields a new empty list, so isUserCategory, add
                // and removeCategory always have a list to work on.
                if (!TextUtils.isEmpty(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")))){
                    userCategory = gson.fromJson(CacheUtils.getImportantCache(Md5Util.encoder("userCategory")), CategoryInfo.class).getData();
                }else{
                    userCategory = new ArrayList<>();
                }

                // With a null channel list no adapter is set and the list stays blank.
                if (categoryInfo!=null){
                    categoryAdapter = new CategoryAdapter();
                    // Views may only be touched on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            lv_category.setAdapter(categoryAdapter);
                        }
                    });
                }
            }
        }).start();

    }

    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 2 with an empty Intent goes back to the starting activity, the same
                // as on the back key.
                setResult(2, new Intent());
                finish();
            }
        });
        lv_category = (ListView) findViewById(R.id.lv_category);
        lv_category.setDivider(null);
    }

    /**
     * Adapter over categoryInfo; the position doubles as the item id.
     */
    class CategoryAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return categoryInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is final so the click listener below can switch the icon of this same
            // row.
            final ViewHolder holder;

            //判断历史缓存view是否有内容
            if (convertView == null) {
                //通过View.inflate填充布局文件
                // （上下文，布局资源id，父控件(没有就null)）
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.category_info, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.catagory_info_title);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.catagory_info_pic);
                holder.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            //填充数据
            holder.tv_title.setText(categoryInfo.get(position).getChanel_name());
            ImageUtils.loadImage(holder.iv_icon, UrlUtils.BaseUrl + categoryInfo.get(position).getChanel_img());
            // A channel in userCategory shows icon_false and one outside it shows icon_true; the
            // click handler below keeps that same pairing.
            holder.iv_check.setImageResource(isUserCategory(userCategory,categoryInfo.get(position))?R.drawable.icon_false:R.drawable.icon_true);
            // A new listener is set on every bind, because a recycled row is reused for another
            // position and the old listener would hold the old position.
            holder.iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUserCategory(userCategory,categoryInfo.get(position))){
                        removeCategory(userCategory,categoryInfo.get(position));
                        holder.iv_check.setImageResource(R.drawable.icon_true);
                    }else{
                        userCategory.add(categoryInfo.get(position));
                        holder.iv_check.setImageResource(R.drawable.icon_false);
                    }
                    // The list is wrapped as an object with a data field so the read in initData
                    // can parse it as CategoryInfo and call getData(); for example one selected
                    // channel is stored as {data:[{...}]}.
                    CacheUtils.setImportantCache(Md5Util.encoder("userCategory"), "{data:" +gson.toJson(userCategory)+"}");
                    // Rebinds the visible rows so each icon matches userCategory again.
                    categoryAdapter.notifyDataSetChanged();
                }
            });
            //返回填充数据后的view
            return convertView;
        }
    }

    //从用户频道中移除该频道
    private void removeCategory(ArrayList<CategoryInfo.Category> userCategory, CategoryInfo.Category category) {
        // Matches by chanel_id, so a channel read from the cache as a different object than the
        // one in categoryInfo is still found.
        for (int i=0;i<userCategory.size();i++){
            //移除
            if (userCategory.get(i).getChanel_id() == category.getChanel_id()){
                userCategory.remove(i);
            }
        }
    }

    //判断当前频道item是否还在用户频道中
    private boolean isUserCategory(ArrayList<CategoryInfo.Category> userList, CategoryInfo.Category category) {
        // Linear scan by chanel_id that returns true at the first match and false for an empty
        // list.
        for (int i=0;i<userList.size();i++){
            if (userList.get(i).getChanel_id() == category.getChanel_id()){
                return true;
            }
        }
        return false;
    }

    //缓存列表项控件的对象
    class ViewHolder{
        TextView tv_title;
        ImageView iv_icon;
        ImageView iv_check;
    }

    /**
     * Take care of popping the fragment back stack or finishing the activity
     * as appropriate.
     */
    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed() finishes the activity.
        setResult(2, new Intent());
        super.onBackPressed();
        finish();
    }
}
