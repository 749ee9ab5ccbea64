/*
 * Holds mutable static flags, intent keys and one shared timestamp for the whole app;
 * CallBackFunction reads and resets lastDate so that progress broadcasts from every download share
 * one throttle.
 */
package cn.gc.popgame.constant;

import java.util.Date;

/**
 * 全局通用
 * 
 */
public class GcConstant {

	public static boolean ISLOAD_RECOMMEND = true; // 默认加载数据
	public static boolean ISLOAD_RANKING = true;// 默认加载数据
	public static String DOWNLOAD_ITEM = "download_item";
	public static String DOWNLOAD_DELETE = "delete_download";
	public static String DOWNLOAD_SERVICE = "cn.gc.popdownload";
	public static String DOWNLOAD_LABE_FLOW = "flow";
	public static boolean ISLOAD_GMAECIRCLE = true;// 是否进入游戏圈
	public static boolean ISLOAD_CLASSIFICATION = true; // 是否要重新加载分类界面
	public static Date lastDate = new Date();
	public static boolean Success_flag = false;

}
