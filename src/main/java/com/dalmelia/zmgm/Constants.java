/*
 * Static holder for intent keys, request codes, broadcast actions, the page size and server
 * settings. The server base URL lives in Urls.API, which reads it from a system property and can
 * change it at run time.
 */
package com.dalmelia.zmgm;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局常量：Intent 键、请求码、广播、分页大小和服务器地址
 */
public class Constants {

	/**
	 * 注册（登录）成功后要执行的任务，为 null 时不执行
	 */
	public static Runnable AFTER_LOGIN_SUCCESS_CALLBACK;

	/**
	 * 打开/关闭联网等待页面（NetLoadingActivity）的广播，LoadingModule 接收
	 */
	public static String BroCast_START_LOADING_ACTIVITY = "action_start_load_activity";
	public static String BroCast_FINISH_LOADING_ACTIVITY = "action_finish_load_activity";

	/**
	 * 拍照的请求码
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

	/**
	 * 媒体类型：图片（FileUtils.getDir 用）
	 */
	public static int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Intent 键
	 */
	public static final String CUT_TYPE = "cut_type";
	public static final String IS_GUEST = "is_guest";
	public static final String TITLE = "title";
	public static final String URL = "url";

	/**
	 * 每页条数（请求参数 limit），列表少于此数即为最后一页
	 */
	public static final int PAGE_COUNT = 15;

	/**
	 * 本地文件路径的前缀
	 */
	public static final String SCHEME_SDCARD = "file://";

	/**
	 * USER_PROTOCOL is computed once, when Urls is first initialised, from the API URL of that
	 * moment. A later API.setURL does not change it.
	 */
	public static class Urls {

		/**
		 * 用户协议页面，由服务器提供
		 */
		public static final String USER_PROTOCOL = API.getURL() + "/protocol.html";
		public static final String USER_PROTOCOL_TITLE = "用户协议";

		/**
		 * 图片上传地址（七牛的上传服务器）是一个设置：系统属性 gms.upload，默认本机（主机:端口）
		 */
		public static final String UPLOAD_HOST = System.getProperty("gms.upload", "127.0.0.1:8687");

		public static class API {

			/**
			 * 服务器地址是一个设置：系统属性 gms.api，默认本机的服务器（结尾不带 /）
			 */
			private static String url = System.getProperty("gms.api", "http://127.0.0.1:8686");

			/**
			 * DEBUG 页面可切换的服务器地址，都在本机
			 */
			public static List<String> APIS = new ArrayList<String>();

			static {
				// The configured URL comes first, then each built-in default that is not already
				// present, so no entry repeats. With the property unset the list has two entries;
				// with a different value it has three.
				APIS.add(url);
				for (String loopback : new String[] { "http://127.0.0.1:8686", "http://localhost:8686" }) {
					if (!APIS.contains(loopback)) {
						APIS.add(loopback);
					}
				}
			}

			public static String getURL() {
				return url;
			}

			/**
			 * Changes what getURL returns from now on, but adds nothing to APIS.
			 */
			public static void setURL(String url) {
				API.url = url;
			}
		}
	}
}
