/*
 * A full-screen dialog that shows a grid of six share targets and posts one title, text, image URL
 * and link to the chosen target. initData reads the constructor's Bundle once; a missing title or
 * link is filled from OnLineParams, and a "[blog]" token in the link is replaced by the blog id.
 * Tapping a cell maps its grid position to a target. WeChat friends, WeChat moments, QQ and Qzone
 * go through the Umeng social service, and SMS goes through a send-to intent. Weibo is posted
 * through the Sina API directly, after a login whenever no valid stored token exists.
 */
package com.dalmelia.zmgm.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.openapi.StatusesAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.samples.listeners.SampleSnsPostListener;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class ShareDialog extends Dialog implements AdapterView.OnItemClickListener {
	GridView gridView;
	/**
	 * Entries in share_ways and share_pics must stay in the same order as the cases in
	 * onItemClick, where position 0 is WeChat friends and position 5 is Qzone.
	 */
	private String[] share_ways = { "微信好友", "微信朋友圈", "SMS", "新浪微博", "QQ", "QQ空间" };
	private Integer[] share_pics = { ResourcesUtils.drawable("share_weixin"),
			ResourcesUtils.drawable("share_friends"),
			ResourcesUtils.drawable("share_sms"),
			ResourcesUtils.drawable("share_weibo"),
			ResourcesUtils.drawable("share_qq"),
			ResourcesUtils.drawable("share_qqz") };

	private UMSocialService mController;

	private String title;

	private String content;

	private String image_url;

	private String target_url;

	private String blog_id;

	private boolean showIcon = false;

	private Activity activity;

	public ShareDialog(Activity activity, Bundle bundle) {
		super(activity, ResourcesUtils.style("FullScreenDialog"));

		this.activity = activity;

		init(bundle);
	}

	private void init(Bundle bundle) {
		setContentView(ResourcesUtils.layout("activity_pup_share"));
		initData(bundle);
		initLayout();

		// The controller is ready once the constructor returns, and onItemClick relies on that;
		// closeToast turns off the library's own toasts.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
	}

	private void initData(Bundle bundle) {
		OnLineParams params = OnLineParams.getInstance();

		// A missing or empty "title" falls back to the online blog share title.
		title = bundle.getString("title");
		if (TextUtils.isEmpty(title)) {
			title = params.getBlog_share_title();
		}

		content = bundle.getString("content");

		image_url = bundle.getString("image_url");

		blog_id = bundle.getString("blog_id");

		if (TextUtils.isEmpty(image_url)) {
			showIcon = true;
		}

		target_url = bundle.getString("target_url");

		// For example, with no "target_url" extra, an online share URL of "share/[blog]" and
		// blog_id "42", the link becomes "share/42"; replace changes every occurrence of the
		// token.
		if (TextUtils.isEmpty(target_url)) {
			target_url = params.getBlog_share_url();
		}
		// The token is replaced only when both the link and blog_id are non-empty, so a link
		// without a blog id keeps the literal "[blog]".
		if(!TextUtils.isEmpty(target_url)&&!TextUtils.isEmpty(blog_id)){
			target_url = target_url.replace("[blog]", blog_id);		
		}
	}

	private void initLayout() {
		gridView = (GridView) findViewById(ResourcesUtils.id("girdView_share"));
		gridView.setAdapter(new ShareGridAdapter());// 设置适配器
		gridView.setOnItemClickListener(this);
	}

	class ShareGridAdapter extends BaseAdapter {

		public int getCount() {
			return share_ways.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Builds a fresh cell on every call without reusing convertView; the grid has only six
		 * cells.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getContext(), ResourcesUtils.layout("view_share_way"),
					null);
			((ImageView) v.findViewById(ResourcesUtils.id("iv_share_way_img")))
					.setImageResource(share_pics[position]);
			((TextView) v.findViewById(ResourcesUtils.id("tv_share_way_name")))
					.setText(share_ways[position]);
			return v;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			// 设置微信平台好友的 分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setTargetUrl(target_url);
			weixinContent.setShareContent(content);
			weixinContent.setTitle(title);
			// Without an image URL the app logo drawable is shared instead, and cases 1, 4 and 5
			// use the same fallback.
			if (TextUtils.isEmpty(image_url)) {
				weixinContent.setShareImage(new UMImage(activity, ResourcesUtils
						.drawable("icon_logo")));
			} else {
				weixinContent
						.setShareImage(new UMImage(activity, image_url));
			}
			// The content is set on the controller before postShare, because postShare takes only
			// the target platform and the listener.
			mController.setShareMedia(weixinContent);
			mController.postShare(activity, SHARE_MEDIA.WEIXIN,
					new SampleSnsPostListener(activity));
			break;
		case 1:
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setTargetUrl(target_url);
			if (TextUtils.isEmpty(image_url)) {
				circleMedia.setShareImage(new UMImage(activity, ResourcesUtils
						.drawable("icon_logo")));
			} else {
				circleMedia
						.setShareImage(new UMImage(activity, image_url));
			}

			mController.setShareMedia(circleMedia);
			mController.postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE,
					new SampleSnsPostListener(activity));
			break;
		case 2:
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// The text and the link are joined with no separator, so "Read" and "x/1" give "Read
			// x/1" only if the text ends in a space; a null content shows up as "null".
			it.putExtra("sms_body", content + target_url);
			activity.startActivity(it);
			break;
		case 3:
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			// With a missing or expired token, the share runs from the login success callback
			// after the new token is saved; failure, onLoginErrorGender and cancel only log.
			if (!AccessTokenKeeper.readAccessToken(activity).isSessionValid()) {
				SinaOpenApi sinaOpenApi = new SinaOpenApi(activity);
				sinaOpenApi
						.auth(new SinaOpenApi.SinaOpenLoginCallBack() {
							@Override
							public void onLoginSuccess(Oauth2AccessToken token) {
								AccessTokenKeeper.writeAccessToken(
										activity, token);
								shareToSina();
							}

							@Override
							public void onLoginFailture(String code) {
								Log.e("onLoginFailture", "onLoginFailture");
							}

							@Override
							public void onLoginErrorGender() {
								Log.e("onLoginErrorGender", "onLoginErrorGender");
							}

							@Override
							public void onCancle() {
								Log.e("onCancle", "onCancle");
							}
						});
			} else {
				shareToSina();
			}

			break;
		case 4:
			QQShareContent qqShareContent = new QQShareContent();
			qqShareContent.setShareContent(content);
			qqShareContent.setTitle(title);
			qqShareContent.setTargetUrl(target_url);
			if (TextUtils.isEmpty(image_url)) {
				qqShareContent.setShareImage(new UMImage(activity, ResourcesUtils
						.drawable("icon_logo")));
			} else {
				qqShareContent
						.setShareImage(new UMImage(activity, image_url));
			}
			mController.setShareMedia(qqShareContent);
			mController.postShare(activity, SHARE_MEDIA.QQ,
					new SampleSnsPostListener(activity));
			break;
		case 5:
			// Qzone uses the same QQShareContent type as QQ, and only the SHARE_MEDIA target
			// passed to postShare differs.
			QQShareContent qqZShareContent = new QQShareContent();
			qqZShareContent.setShareContent(content);
			qqZShareContent.setTitle(title);
			if (TextUtils.isEmpty(image_url)) {
				qqZShareContent.setShareImage(new UMImage(activity, ResourcesUtils
						.drawable("icon_logo")));
			} else {
				qqZShareContent
						.setShareImage(new UMImage(activity, image_url));
			}
			qqZShareContent.setTargetUrl(target_url);
			mController.setShareMedia(qqZShareContent);
			mController.postShare(activity, SHARE_MEDIA.QZONE,
					new SampleSnsPostListener(activity));
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the text "content link " to Weibo with the stored token. Without an image URL the logo
	 * drawable is decoded and uploaded as a bitmap; with one, uploadUrlText passes the URL
	 * instead. Success and failure each show a toast and dismiss the dialog.
	 */
	public void shareToSina() {
		StatusesAPI statusesAPI = new StatusesAPI(
				AccessTokenKeeper.readAccessToken(activity));
		Toast.makeText(activity, "分享中", Toast.LENGTH_SHORT).show();
		if (TextUtils.isEmpty(image_url)) {
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(),
					ResourcesUtils.drawable("icon_logo"));
			// For example, content "Hi" and link "share/42" are posted as "Hi share/42 ".
			statusesAPI.upload(content + " " + target_url + " ", bm, "0.0",
					"0.0", new RequestListener() {

						@Override
						public void onComplete(String response) {
							Toast.makeText(activity, "分享成功",
									Toast.LENGTH_SHORT).show();
							dismiss();
						}

						@Override
						public void onWeiboException(WeiboException e) {

							Toast.makeText(activity, "分享失败",
									Toast.LENGTH_SHORT).show();
							dismiss();
						}
					});
		} else {
			statusesAPI.uploadUrlText(content + " " + target_url + " ",
					image_url, null, "0.0", "0.0", new RequestListener() {

						@Override
						public void onComplete(String response) {
							Toast.makeText(activity, "分享成功",
									Toast.LENGTH_SHORT).show();
							dismiss();
						}

						@Override
						public void onWeiboException(WeiboException e) {

							Toast.makeText(activity, "分享失败",
									Toast.LENGTH_SHORT).show();
							dismiss();
							e.printStackTrace();
						}
					});
		}
	}
}
