/*
 * Holds the channel list that the category grid shows. Gson fills the outer data list and each
 * nested Category by field name, so the field names have to match the JSON keys as spelled.
 */
package cn.cyrenia.findnatural.bean;

import java.util.ArrayList;

public class CategoryInfo {

    /**
     * Stays null until it is set or parsed. Callers index into this list directly.
     */
    private ArrayList<Category> data;

    public ArrayList<Category> getData() {
        return data;
    }

    public void setData(ArrayList<Category> data) {
        this.data = data;
    }

    public static class Category {

        private int chanel_id;
        private String chanel_img;
        private String chanel_name;

        public String getChanel_name() {
            return chanel_name;
        }

        public void setChanel_name(String chanel_name) {
            this.chanel_name = chanel_name;
        }

        public int getChanel_id() {
            return chanel_id;
        }

        public void setChanel_id(int chanel_id) {
            this.chanel_id = chanel_id;
        }

        public String getChanel_img() {
            return chanel_img;
        }

        public void setChanel_img(String chanel_img) {
            this.chanel_img = chanel_img;
        }
    }
}
