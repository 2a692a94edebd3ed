/*
 * Shows a grid of six share targets and posts the title, text, image and link from the launching
 * Intent to whichever target is tapped. initData fills the fields first, falling back to
 * OnLineParams for the title and link. onItemClick then does one of three things: it builds a
 * content object for the UMSocialService created in onCreate, starts an SMS intent, or goes to
 * Sina Weibo through shareToSina. Weibo may need a login first, whose result comes back through
 * onActivityResult to the SinaOpenApi kept in a field.
 */
package com.dalmelia.zmgm.ui.activity;

import android.app.Activity;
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
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.samples.listeners.SampleSnsPostListener;
import com.dalmelia.zmgm.utils.ResourcesUtils;

public class ShareActivity extends Activity implements AdapterView.OnItemClickListener{
	/**
	 * Labels, icons and the cases of onItemClick share one order, so entry i of share_ways, entry
	 * i of share_pics and case i must stay in step. The adapter counts share_ways but indexes
	 * share_pics with the same position, so both arrays need the same length.
	 */
	private String[] share_ways={"微信好友","微信朋友圈","SMS","新浪微博","QQ","QQ空间"};
	private Integer[] share_pics=new Integer[]{
			ResourcesUtils.drawable("share_weixin"),
			ResourcesUtils.drawable("share_friends"),
			ResourcesUtils.drawable("share_sms"),
			ResourcesUtils.drawable("share_weibo"),
			ResourcesUtils.drawable("share_qq"),
			ResourcesUtils.drawable("share_qqz")
	};
	private String title;
	private String content;
	private String image_url;
	private String blog_id;
	private String target_url;
	GridView gridView;
	private UMSocialService mController;
	/**
	 * Only set when case 3 starts a Weibo login; onActivityResult passes results to it only when
	 * it is non-null, which then ends in the login callbacks set up in onItemClick.
	 */
	private SinaOpenApi sinaOpenApi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(ResourcesUtils.layout("activity_pup_share"));
		// initData must run before initLayout and before any click, since every share branch reads
		// the fields it fills.
		initData();
		initLayout();
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
		super.onCreate(savedInstanceState);
	}
	

	private void initData(){
		OnLineParams params=OnLineParams.getInstance();
		title=getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(title)){
			title=params.getBlog_share_title();
		}
		content=getIntent().getStringExtra("content");
		image_url=getIntent().getStringExtra("image_url");
		blog_id=getIntent().getStringExtra("blog_id");
		if(TextUtils.isEmpty(image_url)){
			showIcon=true;
		}
		target_url=getIntent().getStringExtra("target_url");
		if(TextUtils.isEmpty(target_url)){
			target_url=params.getBlog_share_url();
		}
		// The link may hold a [blog] placeholder: with blog_id "42", a link ending in
		// "post/[blog]" becomes "post/42". Without a blog_id the placeholder is left as it is.
		if(!TextUtils.isEmpty(target_url)&&!TextUtils.isEmpty(blog_id)){
			target_url=target_url.replace("[blog]", blog_id);
		}
	}
	
	private void initLayout(){
		gridView=(GridView) findViewById(ResourcesUtils.id("girdView_share"));
		gridView.setAdapter(new ShareGridAdapter());
		gridView.setOnItemClickListener(this);
		
	}
	
	public void quit(View v){
		finish();
	}
	private boolean showIcon=false;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each case posts through a different channel, and all of them reach finish() below except
		// a Weibo share that must log in first. So this screen closes as soon as the share is
		// handed off.
		switch(position){
		case 0:
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			weixinContent.setTargetUrl(target_url);
			weixinContent.setShareContent(content);
			weixinContent.setTitle(title);
			// With no image URL, the bundled icon_logo drawable is shared instead; cases 1, 4 and
			// 5 repeat this same choice.
			if(TextUtils.isEmpty(image_url)){
				weixinContent.setShareImage(new UMImage(this,ResourcesUtils.drawable("icon_logo")));  
			}else{
				weixinContent.setShareImage(new UMImage(this,image_url));
			}
			// setShareMedia comes before postShare so that the post carries this content object.
			mController.setShareMedia(weixinContent);
			mController.postShare(this, SHARE_MEDIA.WEIXIN, new SampleSnsPostListener(this));
			break;
		case 1:
			//设置朋友圈分享的内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(content);
			circleMedia.setTitle(title);
			circleMedia.setTargetUrl(target_url);
			if(TextUtils.isEmpty(image_url)){
				circleMedia.setShareImage(new UMImage(this,ResourcesUtils.drawable("icon_logo")));  
			}else{
				circleMedia.setShareImage(new UMImage(this,image_url));
			}
			mController.setShareMedia(circleMedia);
			mController.postShare(this, SHARE_MEDIA.WEIXIN_CIRCLE, new SampleSnsPostListener(this));
			break;
		case 2:
			Uri uri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			// Text and link are joined with no separator here, unlike the Weibo text, which puts
			// spaces around the link.
			it.putExtra("sms_body", content+target_url);
			startActivity(it);
			break;
		case 3:
			// The stored token is read on each tap. If it is missing or no longer valid, a login
			// runs first, and shareToSina is called from its success callback once the new token
			// is saved.
			if(!AccessTokenKeeper.readAccessToken(this).isSessionValid()){
				sinaOpenApi=new SinaOpenApi(this);
				sinaOpenApi.auth(new SinaOpenApi.SinaOpenLoginCallBack() {
					@Override
					public void onLoginSuccess(Oauth2AccessToken accessToken) {
						// The token is saved before shareToSina because shareToSina reads it back
						// from AccessTokenKeeper rather than taking it as a parameter.
						AccessTokenKeeper.writeAccessToken(ShareActivity.this, accessToken);
						shareToSina();
					}
					@Override
					public void onLoginFailture(String message) {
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
				// stay open until the login result arrives
				return;
			}else{
				shareToSina();
			}
			break;
		case 4:
			//设置QQ分享内容
            QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent(content);
            qqShareContent.setTitle(title);
            qqShareContent.setTargetUrl(target_url);
            if(TextUtils.isEmpty(image_url)){
            	qqShareContent.setShareImage(new UMImage(this,ResourcesUtils.drawable("icon_logo"))); 
			}else{
				qqShareContent.setShareImage(new UMImage(this,image_url));
			}
   		   	mController.setShareMedia(qqShareContent);
   		   	mController.postShare(this, SHARE_MEDIA.QQ, new SampleSnsPostListener(this));
			break;
		case 5:
			// Same content as case 4, posted to SHARE_MEDIA.QZONE instead of SHARE_MEDIA.QQ.
			QQShareContent qqZShareContent = new QQShareContent();
            qqZShareContent.setShareContent(content);
            qqZShareContent.setTitle(title);
            if(TextUtils.isEmpty(image_url)){
            	qqZShareContent.setShareImage(new UMImage(this,ResourcesUtils.drawable("icon_logo"))); 
			}else{
				qqZShareContent.setShareImage(new UMImage(this,image_url));
			}
            qqZShareContent.setTargetUrl(target_url);
   		    mController.setShareMedia(qqZShareContent);
   		    mController.postShare(this, SHARE_MEDIA.QZONE, new SampleSnsPostListener(this));
			break;
		}
		finish();
	}

	public void cancle(View v){
		finish();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sinaOpenApi != null)
			sinaOpenApi.paserAuth(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void shareToSina(){
		// Builds the API from whichever token is now stored, whether saved by the login path or
		// already present.
		StatusesAPI api=new StatusesAPI(AccessTokenKeeper.readAccessToken(this));
		Toast.makeText(this, "分享中", Toast.LENGTH_SHORT).show();
		// Without an image URL, the bundled logo is decoded to a Bitmap and uploaded; otherwise
		// only the URL is sent via uploadUrlText. Both send the same text, the content followed by
		// the link with spaces, and coordinates "0.0".
		if(TextUtils.isEmpty(image_url)){
			Bitmap bm=BitmapFactory.decodeResource(ShareActivity.this.getResources(), ResourcesUtils.drawable("icon_logo"));
			api.upload(content+" "+target_url+" ", bm, "0.0", "0.0", new RequestListener() {
				@Override
				public void onComplete(String response) {
					// Both outcomes show a toast and close the screen, so after a login-then-share
					// the activity stays open until this request finishes.
					Toast.makeText(ShareActivity.this,"分享成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			});
		}else{
			api.uploadUrlText(content+" "+target_url+" ", image_url, null, "0.0", "0.0", new RequestListener() {
				@Override
				public void onComplete(String response) {
					Toast.makeText(ShareActivity.this,"分享成功", Toast.LENGTH_SHORT).show();
					finish();
				}
				
				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					finish();
					e.printStackTrace();
				}
			});
		}
		
		
	}
	
	class ShareGridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return share_ways.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call rather than reusing convertView.
			View v=View.inflate(ShareActivity.this, ResourcesUtils.layout("view_share_way"), null);
			ImageView iv_share_way_img=(ImageView) v.findViewById(ResourcesUtils.id("iv_share_way_img"));
			iv_share_way_img.setImageResource(share_pics[position]);
			TextView tv_share_way_name=(TextView) v.findViewById(ResourcesUtils.id("tv_share_way_name"));
			tv_share_way_name.setText(share_ways[position]);
			return v;
		}

		
		
	}
}
