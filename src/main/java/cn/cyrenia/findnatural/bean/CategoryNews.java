package cn.cyrenia.findnatural.bean;

import java.util.ArrayList;

/**
 * Gson fills this from an article list, or from an article page whose one item also carries
 * article_content.
 */
public class CategoryNews {

    private ArrayList<NewsInfo> data;

    public ArrayList<NewsInfo> getData() {
        return data;
    }

    public void setData(ArrayList<NewsInfo> data) {
        this.data = data;
    }

    /**
     * article_image holds one path, three comma-separated paths, or a thumbnail and a video path,
     * as article_image_type ("0" to "3") says.
     */
    public static class NewsInfo {

        private int article_id;
        private String article_title;
        private String article_from;
        private String article_time;
        private String article_image;
        private String article_image_type;
        private String article_content;

        public int getArticle_id() {
            return article_id;
        }

        public String getArticle_title() {
            return article_title;
        }

        public String getArticle_from() {
            return article_from;
        }

        public String getArticle_time() {
            return article_time;
        }

        public String getArticle_image() {
            return article_image;
        }

        public String getArticle_image_type() {
            return article_image_type;
        }

        public String getArticle_content() {
            return article_content;
        }
    }
}
