/*
 * Holds the app's shared locations as mutable static strings: the local storage folders under
 * external storage, and the server endpoints built by appending tool paths to a base address.
 */
package cn.cyrenia.findnatural.utils;

import android.os.Environment;

public class UrlUtils {
	/************************** 本地存放地址 **************************/
	public static String BasePath = Environment.getExternalStorageDirectory()+"/ITNews/";
	/**
	 * ImageUtils joins this folder with an MD5 file name and an extension to form each cached
	 * picture's path.
	 */
	public static String ImagePath = Environment.getExternalStorageDirectory()+"/ITNews/image/";
	/************************** 客户端地址 **************************/
 	public static String BaseUrl = "http://mobile.news-service.example/";
 	public static String CategoryUrl = BaseUrl+"tools/channel_list.ashx?channel_id=60";//--栏目列表
 	/**
 	 * Addresses that end in "?" still need their query parameters appended, while CategoryUrl
 	 * already carries its channel_id.
 	 */
 	public static String CategoryNewsUrl = BaseUrl+"tools/article_list.ashx?";//--新闻列表
 	public static String NewsDetailUrl = BaseUrl+"tools/article_show.ashx?";//--新闻详情
	 	public static String CommentlUrl = BaseUrl+"tools/article_Comment.ashx?";//--评论
 	
 	
 	/************************** 升级地址 **************************/
 	public static String BaseUpdate = "http://products.update-market.example/";
 	public static String UpdatelUrl = BaseUpdate+"tools/Product_Update.ashx?";//--应用升级
 	
	
	
}
