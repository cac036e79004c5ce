/*
 * Gson fills these plain holders by field name: a top-level data array of comments, each with
 * username, comment_time and comment_content. Absent fields stay null, and neither class has
 * setters.
 */
package cn.cyrenia.findnatural.bean;

import java.util.ArrayList;

/**
 * Gson fills this from an article's comment list.
 */
public class CommentInfo {

    private ArrayList<Comment> data;

    public ArrayList<Comment> getData() {
        return data;
    }

    public static class Comment {

        private String username;
        private String comment_time;
        private String comment_content;

        public String getUsername() {
            return username;
        }

        public String getComment_time() {
            return comment_time;
        }

        public String getComment_content() {
            return comment_content;
        }
    }
}
