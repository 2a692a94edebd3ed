/*
 * Add-friends screen with two row groups. The first group holds Sina Weibo and phone-contacts rows
 * keyed by resource ids. The second holds WeChat and QQ invite rows keyed by the plain ids 2 and
 * 3. Every row click first requires login. The Sina row opens InviteWeiboFriendsActivity directly
 * when a stored token is valid, or starts Sina authorization, whose result comes back through
 * onActivityResult to LoginService together with the api field. The two invite rows share
 * OnLineParams' link, title and content template through the Umeng social service. The search
 * button opens SearchActivity.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.samples.listeners.SampleSnsPostListener;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.rawgroup.RawGroupView;
import com.dalmelia.zmgm.ui.widget.rawgroup.decriptor.SearchRawDescriptor;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

/**
 * 添加好友
 * 
 */
public class AddFriendsActivity extends ActionBarActivity implements RawGroupView.OnItemClickListener,View.OnClickListener {
    private RawGroupView container1;
    private RawGroupView container2;
    private RelativeLayout searchBtn;
	private UMSocialService mController;
	private SinaOpenApi api;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_add_friends"));
        // The Umeng service is fetched once per activity and reused for both share rows.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.getConfig().closeToast();
        super.init();
    }

    @Override
    protected void initView() {
        container1 = (RawGroupView) findViewById(ResourcesUtils.id("settingContainer1"));
        container1.setOnItemClickListener(this);
        container2 = (RawGroupView) findViewById(ResourcesUtils.id("settingContainer2"));
        container2.setOnItemClickListener(this);
        searchBtn = (RelativeLayout)findViewById(ResourcesUtils.id("searchBtn"));
        searchBtn.setOnClickListener(this);
        initContainer();
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.needBack();
        actionBar.setTitle("添加好友");
    }

    private void initContainer() {

        SearchRawDescriptor descriptor1 = new SearchRawDescriptor();
        descriptor1.content = "新浪微博";
        descriptor1.level = 1;
        descriptor1.setId(ResourcesUtils.id("addFriendSina"));
        descriptor1.iconResId = ResourcesUtils.drawable("icon_search_weibo_small");
        container1.addRawDescriptor(descriptor1);

        SearchRawDescriptor descriptor2 = new SearchRawDescriptor();
        descriptor2.setId(ResourcesUtils.id("addFriendPhone"));
        descriptor2.content = "手机通讯录";
        descriptor2.iconResId = ResourcesUtils.drawable("icon_search_phone");
        container1.addRawDescriptor(descriptor2);

        SearchRawDescriptor descriptor3 = new SearchRawDescriptor();
        // The invite rows use the plain ids 2 and 3, and onItemClick compares against those same
        // literals.
        descriptor3.setId(2);
        descriptor3.iconResId = ResourcesUtils.drawable("icon_search_weixin_small");
        descriptor3.content = "邀请微信好友";
        descriptor3.level = 1;
        container2.addRawDescriptor(descriptor3);

        SearchRawDescriptor descriptor4 = new SearchRawDescriptor();
        descriptor4.setId(3);
        descriptor4.iconResId = ResourcesUtils.drawable("icon_share_qq");
        descriptor4.content = "邀请QQ好友";
        container2.addRawDescriptor(descriptor4);


        container1.notifyDataChange();
        container2.notifyDataChange();
    }

    @Override
    public void onItemClick(View view) {
        // When not logged in, the click only triggers relogin and no row action runs.
        if(!MineInfoStore.getInstance().isLogined()) {
            UIUtils.relogin();
        }else{
    		// The link, template and title are read once for the click but used only by the WeChat
    		// and QQ rows.
    		OnLineParams params = OnLineParams.getInstance();
            String url = params.getInvite_friends_url();
            String content = params.getInvite_friends_content();
            String title = params.getInvite_friends_title();

            if (view.getId() == ResourcesUtils.id("addFriendSina")) {
                // The intent is final so the auth callback below can start it after a later login.
                final Intent intent = new Intent(this, InviteWeiboFriendsActivity.class);
                if(AccessTokenKeeper.readAccessToken(this).isSessionValid()){
                	startActivity(intent);	
                }else{
                	// api is kept in a field so onActivityResult can hand it to
                	// LoginService.paserSinaAuth when authorization returns.
                	api = new SinaOpenApi(this);
                	api.auth(new SinaOpenApi.SinaOpenLoginCallBack() {
						
						@Override
						public void onLoginSuccess(Oauth2AccessToken token) {
							// The new token is saved before navigating, so the next tap finds a
							// valid session and skips authorization.
							AccessTokenKeeper.writeAccessToken(AddFriendsActivity.this,token);
							AddFriendsActivity.this.startActivity(intent);
						}
						
						@Override
						public void onLoginFailture(String msgContent) {
						}
						
						@Override
						public void onLoginErrorGender() {
					        // This toast is the only user-visible outcome on the auth path;
					        // failure and cancel do nothing.
					        Toast.makeText(AddFriendsActivity.this, "最美闺蜜暂时不支持男闺蜜登录，男闺蜜请移步~", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onCancle() {
						}
					});
                	
                }
            }else if (view.getId() == ResourcesUtils.id("addFriendPhone")) {
                Intent i = new Intent(this, InviteContactActivity.class);
                startActivity(i);
            }else if(view.getId() == 2){//微信好友
            	WeiXinShareContent  text = new WeiXinShareContent();
            	text.setTargetUrl(url);
            	try{
                	// "%s" in the template is replaced by the user's id: the template "join %s"
                	// with id "88" becomes "join 88". If building that string throws, the raw
                	// template is shared instead.
                	text.setShareContent(content.replace("%s", MineInfoStore.getInstance().getMineInfo().getId()));
            	}catch(Exception e){
                	text.setShareContent(content);
            	}
            	text.setTitle(title);
            	// The share image is the current user's header URL.
            	text.setShareImage(new UMImage(this, MineInfoStore.getInstance().getMineInfo().getHeaderUrl()));
            	mController.setShareMedia(text);
            	// SampleSnsPostListener receives the share result.
            	mController.postShare(this, SHARE_MEDIA.WEIXIN, new SampleSnsPostListener(this));
            	
            }else if(view.getId() == 3){//邀请QQ好友
            	QQShareContent  text = new QQShareContent();
            	// Here the substitution has no fallback, unlike the WeChat row.
            	text.setShareContent(content.replace("%s", MineInfoStore.getInstance().getMineInfo().getId()));
            	text.setTitle(title);
            	text.setTargetUrl(url);
            	text.setShareImage(new UMImage(this, MineInfoStore.getInstance().getMineInfo().getHeaderUrl()));
            	
            	mController.setShareMedia(text);
            	mController.postShare(this, SHARE_MEDIA.QQ, new SampleSnsPostListener(this));
            }

        }
    }

	@Override
	public void onClick(View v) {
        if (v.getId() == ResourcesUtils.id("searchBtn")) {
	        Intent i = new Intent(this, SearchActivity.class);
	        startActivity(i);
        }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to LoginService with api, which is null unless the Sina auth path ran
		// in this activity.
		LoginService.getInstance().paserSinaAuth(requestCode, resultCode, data, api);
		super.onActivityResult(requestCode, resultCode, data);
	}
}
