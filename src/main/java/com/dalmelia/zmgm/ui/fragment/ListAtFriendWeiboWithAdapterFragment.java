/*
 * Lists Sina Weibo friends for the @-friend picker. load first checks for a stored access token:
 * with one, it fetches friends through SinaService at once; without one, it starts authorization
 * through SinaOpenApi and fetches friends after login succeeds. The api object kept by the login
 * path is handed to LoginService in onActivityResult, so the authorization result sent back to
 * this fragment can be processed. Checking a row adds it to, or removes it from, the Weibo
 * selection in AtFriendService, and pull-down only closes the refresh view.
 */
package com.dalmelia.zmgm.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.OpenFriends;
import com.dalmelia.zmgm.model.protocol.OpenFriendsProtocol;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.AtFriendService;
import com.dalmelia.zmgm.model.service.LoginService;
import com.dalmelia.zmgm.model.service.SinaService;
import com.dalmelia.zmgm.open.sina.AccessTokenKeeper;
import com.dalmelia.zmgm.open.sina.SinaOpenApi;
import com.dalmelia.zmgm.ui.activity.BaseActivity;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

public class ListAtFriendWeiboWithAdapterFragment extends ListAtFriendWithAdapterFragment<OpenFriends> {
    private ImageUtils imageUtils;

    /**
     * Created only on the login path of load; when a stored token is used it stays null and is
     * passed to LoginService as null.
     */
    private SinaOpenApi api;
    @Override
    public void initChidView() {
        imageUtils = ImageUtils.getInstance();
        super.initChidView();

    }

    @Override
    public void setupItem(final OpenFriends data, Holder holder) {

        // With a non-empty name, the row shows that name above the local name; otherwise the local
        // name becomes the title and the second line is hidden.
        if(!TextUtils.isEmpty(data.getName())){
            holder.titleLabel.setText(data.getName());
            holder.contentLabel.setText(data.getLocalName());
            holder.contentLabel.setVisibility(View.VISIBLE);
        }else{
            holder.titleLabel.setText(data.getLocalName());
            holder.contentLabel.setVisibility(View.GONE);
        }

        // The avatar is loaded only when a URL is present; otherwise a recycled row gets the
        // default image back instead of keeping the previous row's.
        if (!TextUtils.isEmpty(data.getHeaderUrl())) {

            // The image is made square at the header view's layout width, and its corners are
            // rounded by half of 45dp converted to pixels; the default header image serves as both
            // placeholder and error image.
            imageUtils.load(data.getHeaderUrl())
                    .setSquareSize(holder.headerIV.getLayoutParams().width)
                    .roundCorner(UIUtils.dip2px(45) / 2)
                    .error(ResourcesUtils.drawable("icon_header_default"))
                    .placeholder(ResourcesUtils.drawable("icon_header_default"))
                    .into(holder.headerIV);
        } else {
            holder.headerIV.setImageResource(ResourcesUtils.drawable("icon_header_default"));
        }


    }

    @Override
    public void load(final LoadingPage.TaskResult task) {

        // The stored token is read again each time load runs; a non-empty token skips
        // authorization entirely.
        if(!AccessTokenKeeper.readAccessToken(UIUtils.getContext()).getToken().isEmpty()){
            SinaService.getInstance().initSinaFriends((BaseActivity) getActivity(), new CallBack<OpenFriendsProtocol>() {



                @Override
                public void onSuccess(OpenFriendsProtocol response) {

                    // The data field is replaced with the response list rather than appended to.
                    ListAtFriendWeiboWithAdapterFragment.this.data = response.getData();
                    task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
                    task.execute();
                }

                @Override
                public void onFailture(ResponseProtocol response) {
                    task.setLoadResult(LoadingPage.LoadResult.ERROR);
                    task.execute();
                }
            });
        }else{
            // Starts authorization. A successful login chains into the same friends fetch as the
            // stored-token path, while failure, gender rejection and cancel each report ERROR to
            // the loading page directly.
            api = new SinaOpenApi(getActivity());
            api.auth(new SinaOpenApi.SinaOpenLoginCallBack() {

                @Override
                public void onLoginSuccess(Oauth2AccessToken token) {
                    Log.e("SinaOpenApi", "onLoginSuccess");
                    SinaService.getInstance().initSinaFriends((BaseActivity) getActivity(), new CallBack<OpenFriendsProtocol>() {



                        @Override
                        public void onSuccess(OpenFriendsProtocol response) {
                            Log.e("SinaOpenApi", "onSuccess");
                            ListAtFriendWeiboWithAdapterFragment.this.data = response.getData();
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
                    // After the error state is set, a short toast tells the user why this login
                    // was refused.
                    Toast.makeText(getActivity(), "最美闺蜜暂时不支持男闺蜜登录，男闺蜜请移步~", Toast.LENGTH_SHORT).show();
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // This list has no refresh; its rows change only through load.
        refreshView.onRefreshComplete();

    }

	@Override
	public void addIntoCheckonData(OpenFriends data) {
		AtFriendService.getInstance().addIntoWeiboFriends(data);
	}

	@Override
	public void removeFromCheckonData(OpenFriends data) {
		AtFriendService.getInstance().removeFromWeiboFriends(data);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result and the api object go to LoginService before the base handling, so an
		// authorization started by api.auth can complete when its result comes back here.
		LoginService.getInstance().paserSinaAuth(requestCode, resultCode, data,api);
		super.onActivityResult(requestCode, resultCode, data);
	}

}
