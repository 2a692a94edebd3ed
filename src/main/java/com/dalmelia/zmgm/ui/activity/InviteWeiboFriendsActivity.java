/*
 * Lists Sina Weibo friends for following or inviting. load() checks for a stored access token: if
 * one exists it fetches friends through SinaService, otherwise it starts OAuth through SinaOpenApi
 * and fetches after a successful login. The authorization result comes back through
 * onActivityResult(), which passes it to LoginService together with the same SinaOpenApi instance.
 * setupItem() shows follow or unfollow buttons for local friends and an invite button for the
 * others; the invite posts a Weibo status with the app logo that mentions the friend. Every row
 * also loads its header image.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.sina.weibo.openapi.StatusesAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.protocol.OpenFriendsProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.model.service.SinaService;
import com.dalmelia.zmgm.module.OnLineParams;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.Collections;
import java.util.List;

public class InviteWeiboFriendsActivity extends InviteFriendActivity<OpenFriends> {

    private ImageUtils imageUtils;
    private String invite_friends_content;
    private String invite_friends_url;
    /**
     * Kept as a field so onActivityResult() can give the auth instance to LoginService. It stays
     * null until load() takes the login branch.
     */
    private SinaOpenApi api;

    @Override
    protected void initView() {
        // Set before super.initView(), so the image loader exists before any row is bound.
        imageUtils = ImageUtils.getInstance();
        initData();
        super.initView();
        inviteFriendSearchEdit.setHint("输入用户昵称或闺蜜号");
    }

    private void initData() {
        OnLineParams onLineParams = OnLineParams.getInstance();
        invite_friends_content = onLineParams.getInvite_friends_content();
        invite_friends_url = onLineParams.getInvite_friends_url();
    }

    @Override
    public void setupItem(final OpenFriends data, final Holder holder) {
        if (data.isLocal()) {
            holder.headerIV.setIntentId(data.getLocalId());
            holder.titleLabel.setIntentId(data.getLocalId());
            holder.titleLabel.setText(data.getName());
            holder.contentLabel.setText(data.getLocalName());
            holder.contentLabel.setVisibility(View.VISIBLE);

            if (!MineFollowStore.getInstance().isFollowing(data.getLocalId())) {
                holder.contactBtn.setText("关注");
                holder.contactBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MineFollowStore.getInstance().followTarget(data.getLocalId(), new CallBack<UserProtocol>() {
                            @Override
                            public void onSuccess(UserProtocol response) {
                                adapter.notifyDataSetChanged();
                                Toast.makeText(InviteWeiboFriendsActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFailture(ResponseProtocol response) {

                                Toast.makeText(InviteWeiboFriendsActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
            } else {
                holder.contactBtn.setText("取消关注");
                holder.contactBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MineFollowStore.getInstance().canclefollowTarget(data.getLocalId(), new CallBack<UserProtocol>() {
                            @Override
                            public void onSuccess(UserProtocol response) {
                                adapter.notifyDataSetChanged();
                                Toast.makeText(InviteWeiboFriendsActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onFailture(ResponseProtocol response) {
                                Toast.makeText(InviteWeiboFriendsActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
            }

        } else {
            // A recycled row drops the link of the user it showed before.
            holder.headerIV.setIntentId(null);
            holder.titleLabel.setIntentId(null);
            holder.titleLabel.setText(data.getLocalName());
            // Non-local rows hide the subtitle. Local rows set it back to VISIBLE, which matters
            // because row views are recycled.
            holder.contentLabel.setVisibility(View.GONE);
            holder.contactBtn.setText("邀请");
            holder.contactBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The friend's local name becomes the @-mention in the posted status.
                    shareToSina(data.getLocalName());
                }
            });
        }

        // This runs for both branches, so every row replaces any image left from its previous
        // contact with its own header or the default icon. The square size comes from the header
        // view's layout width, and the corner radius is half of UIUtils.dip2px(45).
        imageUtils.load(data.getHeaderUrl()).placeholder(ResourcesUtils.drawable("icon_header_default")).
                error(ResourcesUtils.drawable("icon_header_default")).
                setSquareSize(holder.headerIV.getLayoutParams().width).roundCorner(
                UIUtils.dip2px(45) / 2).into
                (holder.headerIV);
    }

    @Override
    public String getActionBarTitle() {
        return "新浪微博好友";
    }

    @Override
    public void load(final LoadingPage.TaskResult task) {

        // A non-empty stored token skips login and fetches friends directly.
        if (!AccessTokenKeeper.readAccessToken(getApplicationContext()).getToken().isEmpty()) {
            SinaService.getInstance().initSinaFriends(this, new CallBack<OpenFriendsProtocol>() {
                @Override
                public void onSuccess(OpenFriendsProtocol response) {
                    List<OpenFriends> listData = response.getData();
                    // The fetched list is sorted before it is shown, so rows appear in
                    // OpenFriends' natural order.
                    Collections.sort(listData);
                    data = listData;
                    rawData = response.getData();
                    adapter.notifyDataSetChanged();
                    task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                    task.execute();
                    // The adapter is attached only after the task has run, because the base class
                    // never attaches it.
                    listView.setAdapter(adapter);
                }

                @Override
                public void onFailture(ResponseProtocol response) {
                    task.setLoadResult(LoadingPage.LoadResult.ERROR);
                    task.execute();
                }
            });
        } else {

            // Without a token the user logs in first, and the friends fetch runs inside the login
            // success callback.
            api = new SinaOpenApi(InviteWeiboFriendsActivity.this);
            api.auth(new SinaOpenApi.SinaOpenLoginCallBack() {
                @Override
                public void onLoginSuccess(Oauth2AccessToken token) {
                    Log.e("SinaOpenApi", "onLoginSuccess");
                    SinaService.getInstance().initSinaFriends(InviteWeiboFriendsActivity.this, new CallBack<OpenFriendsProtocol>() {
                        @Override
                        public void onSuccess(OpenFriendsProtocol response) {

                            Log.e("SinaOpenApi", "onSuccess");
                            // In this branch only data is assigned, and the adapter is neither
                            // notified nor attached here.
                            data = response.getData();
                            task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                            task.execute();
                        }

                        @Override
                        public void onFailture(ResponseProtocol response) {
                            Log.e("SinaOpenApi", "onFailture");
                            task.setLoadResult(LoadingPage.LoadResult.ERROR);
                            task.execute();
                        }
                    });
                }

                @Override
                public void onLoginFailture(String code) {
                    Log.e("SinaOpenApi", "onLoginFailture");
                    task.setLoadResult(LoadingPage.LoadResult.ERROR);
                    task.execute();
                }

                @Override
                public void onLoginErrorGender() {
                    Log.e("SinaOpenApi", "onLoginErrorGender");
                    task.setLoadResult(LoadingPage.LoadResult.ERROR);
                    task.execute();
                }

                @Override
                public void onCancle() {
                    Log.e("SinaOpenApi", "onFailture");
                    task.setLoadResult(LoadingPage.LoadResult.ERROR);
                    task.execute();
                }
            });
        }
    }


    /**
     * Posts a status with the app logo. The text is the invite content, two spaces, the invite
     * URL, " @", the friend's name and a trailing space. A toast appears before the upload and
     * another when it completes or fails.
     */
    public void shareToSina(String name) {
        StatusesAPI statusesAPI = new StatusesAPI(AccessTokenKeeper.readAccessToken(InviteWeiboFriendsActivity.this));
        Toast.makeText(InviteWeiboFriendsActivity.this, "分享中", Toast.LENGTH_SHORT).show();
        String content;
        try {
            // The result goes into a local variable, so the field keeps its "%s" and each share
            // fills it in again. If the user info is unavailable, the text is used unchanged.
            content = invite_friends_content.replace("%s", MineInfoStore.getInstance().getMineInfo().getId());
        } catch (Exception e) {
            content = invite_friends_content;
        }

        // The logo bitmap is decoded again on every share.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), ResourcesUtils.drawable("icon_logo"));
        statusesAPI.upload(content + "  " + invite_friends_url + " @" + name + " ", bm, "0.0", "0.0", new RequestListener() {
            @Override
            public void onComplete(String s) {
                Toast.makeText(InviteWeiboFriendsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Toast.makeText(InviteWeiboFriendsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("ATFriendsActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Called after the superclass handler. api is null if this screen never started a login.
        LoginService.getInstance().paserSinaAuth(requestCode, resultCode, data, api);
    }

}
