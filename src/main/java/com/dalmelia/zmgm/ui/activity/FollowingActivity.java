/*
 * Shows the users that the signed-in account follows or, in guest mode, the users followed by the
 * account in the "user_id" intent extra, with the same row binding and follow button as
 * FollowersActivity. load() stores isGuest, fills the inherited data list and tells the
 * LoadingPage task whether the load succeeded, failed or hit a network error. A pull-down refresh
 * reloads from the same source and stops its indicator on success, failure or network error.
 * Pull-up does not fetch anything. In each row, MineFollowStore decides the button's look and
 * takes the follow or unfollow request; after a request returns, notifyDataSetChanged() rebinds
 * the rows shown.
 */
package com.dalmelia.zmgm.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.dalmelia.zmgm.Constants;
import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UserProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.model.service.MineInfoStore;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.LoadingPage;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;
import com.dalmelia.zmgm.utils.UserInfoUtil;

public class FollowingActivity extends ListActivity<UserInfo> {
  private ImageUtils imageUtils;
  /**
   * Chooses getFollowingsByGuest with the intent's user id over getFollowingsByNet; assigned from
   * the intent in load() and also read on pull-down refresh.
   */
  private boolean isGuest;

  @Override
  protected void initView() {
    // Set before the parent's view setup so that getView(), which loads every avatar through it,
    // finds it assigned.
    imageUtils = ImageUtils.getInstance();
    super.initView();
  }

  @Override protected void initActionBar() {
    ActionBarHelper.ActionBar actionBar = getSupportActionBar();
    actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
    actionBar.needBack();
    actionBar.setTitle("关注");
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    final Holder holder;
    // A new row is inflated and its views are looked up once, then kept in the tag; a recycled row
    // gets its Holder back from the tag.
    if (view == null) {
      view = View.inflate(this, ResourcesUtils.layout("view_following_item"), null);
      holder = new Holder();
      holder.faithLabel = (TextView) view.findViewById(ResourcesUtils.id("followingContentLabel"));
      holder.nameLabel = (NameTextView) view.findViewById(ResourcesUtils.id("followingTitleLabel"));
      holder.headIV = (HeadIconView) view.findViewById(ResourcesUtils.id("followingIcon"));
      holder.btn_floow = (Button) view.findViewById(ResourcesUtils.id("followingBtn"));
      view.setTag(holder);
    } else {
      holder = (Holder) view.getTag();
    }

    UserInfo temp = data.get(position);
    // The cached full record for this id wins when present. If UserInfoUtil returns null, the row
    // falls back to the entry from the list response.
    UserInfo entry = UserInfoUtil.getFullUserInfo(temp.getId());
    if (entry == null) {
      entry = temp;
    }
    imageUtils.load(entry.getHeaderUrl())
        .placeholder(ResourcesUtils.drawable("icon_header_default"))
        .error(ResourcesUtils.drawable("icon_header_default"))
        .setSquareSize(holder.headIV.getLayoutParams().width)
        .roundCorner(UIUtils.dip2px(45) / 2)
        .into(holder.headIV);

    final UserInfo userInfo = entry;
    holder.nameLabel.setText(userInfo.getName());
    holder.nameLabel.setIntentId(userInfo.getId());
    holder.headIV.setIntentId(userInfo.getId());
    holder.faithLabel.setText(userInfo.getFaith());

    // Made visible again before the checks, since a reused row may still carry INVISIBLE from an
    // earlier user whose id checkUserId matched.
    holder.btn_floow.setVisibility(View.VISIBLE);
    if (MineFollowStore.getInstance().isFollowing(userInfo.getId())) {
      holder.btn_floow.setText("已关注");
      holder.btn_floow.setTextColor(Color.parseColor("#b3b3b3"));
      holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_unable_red"));
    } else {
      // When not following, a non-null checkUserId result hides the button, while a null result
      // shows the red "+ 关注" style.
      if (MineInfoStore.getInstance().checkUserId(userInfo.getId()) != null) {
        holder.btn_floow.setVisibility(View.INVISIBLE);
      } else {
        holder.btn_floow.setText("+ 关注");
        holder.btn_floow.setTextColor(Color.parseColor("#FF4D4E"));
        holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_able_red"));
      }
    }

    holder.btn_floow.setOnClickListener(new View.OnClickListener() {
      // The listener is replaced on every bind, so the holder and userInfo it captures are those
      // of the row bound last.
      @Override public void onClick(View v) {
        // The state is read from MineFollowStore, which follow and unfollow update, so a second tap
        // undoes the first.
        if (MineFollowStore.getInstance().isFollowing(userInfo.getId())) {
          MineFollowStore.getInstance().canclefollowTarget(userInfo.getId(), new CallBack<UserProtocol>() {
            @Override public void onSuccess(UserProtocol entry) {
              {
                // After a successful unfollow the button switches to the follow style and
                // notifyDataSetChanged() rebinds the rows shown from MineFollowStore.
                Toast.makeText(FollowingActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                holder.btn_floow.setText("+ 关注");
                holder.btn_floow.setTextColor(Color.parseColor("#FF4D4E"));
                holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_able_red"));
                adapter.notifyDataSetChanged();
              }
            }

            @Override public void onFailture(ResponseProtocol error) {
              // Only a "duplicate" status shows a toast, using the server message if non-empty and
              // "已关注" otherwise.
              if ("duplicate".equals(error.getStatus())) {
                if (!TextUtils.isEmpty(error.getMsg())) {
                  Toast.makeText(FollowingActivity.this,error.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                  Toast.makeText(FollowingActivity.this,"已关注",Toast.LENGTH_SHORT).show();
                }
              }
            }
          });
        } else {
          MineFollowStore.getInstance().followTarget(userInfo.getId(), new CallBack<UserProtocol>() {
            @Override public void onSuccess(UserProtocol entry) {
              {
                holder.btn_floow.setText("已关注");
                holder.btn_floow.setTextColor(Color.parseColor("#b3b3b3"));
                holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_unable_red"));
                adapter.notifyDataSetChanged();
              }
            }

            // A failed follow shows nothing and leaves the button in its current style.
            @Override public void onFailture(ResponseProtocol error) {
            }
          });
        }
      }
    });
    return view;
  }

  /**
   * The four views of one row, cached in that row's tag by getView().
   */
  class Holder {
    HeadIconView headIV;
    TextView faithLabel;
    NameTextView nameLabel;
    Button btn_floow;
  }

  @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    CallBack<UsersProtocol> fastJsonCallBack = new CallBack<UsersProtocol>() {
      @Override public void onSuccess(UsersProtocol value) {
        if (value.getData() != null) {
          // A null list leaves rows untouched. An empty list clears them.
          data.clear();
          // The size check means an empty list only clears the rows and notifies; a non-empty list
          // replaces them.
          if (value.getData().size() > 0) {
            data.addAll(value.getData());
          }
          adapter.notifyDataSetChanged();
        }
        pullListSwipeReflush.onRefreshComplete();
      }

      // 如果更新失败的话
      @Override public void onFailture(ResponseProtocol error) {
        pullListSwipeReflush.onRefreshComplete();
      }

      // A network error also ends the pull, so the refresh indicator stops on every callback path.
      @Override public void onNetError() {
        pullListSwipeReflush.onRefreshComplete();
      }
    };

    if (isGuest) {
      String id = getIntent().getStringExtra("user_id");
      MineFollowStore.getInstance().getFollowingsByGuest(id, fastJsonCallBack);
    } else {
      MineFollowStore.getInstance().getFollowingsByNet(fastJsonCallBack);
    }
  }

  @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    // Pull-up only stops its indicator and loads nothing further.
    refreshView.onRefreshComplete();
  }

  @Override public void load(final LoadingPage.TaskResult task) {
    // isGuest is assigned only here, so pull-down refresh follows the mode chosen for the first
    // load.
    isGuest = getIntent().getBooleanExtra(Constants.IS_GUEST, false);
    CallBack<UsersProtocol> fastJsonCallBack = new CallBack<UsersProtocol>() {
      @Override public void onFailture(ResponseProtocol error) {
        task.setLoadResult(LoadingPage.LoadResult.ERROR);
        task.execute();
      }

      // Network errors are reported as NET_ERROR, apart from server failures, which are reported
      // as ERROR.
      @Override public void onNetError() {
        task.setLoadResult(LoadingPage.LoadResult.NET_ERROR);
        task.execute();
      }

      @Override public void onSuccess(UsersProtocol value) {
        // New rows are appended to data without clearing it, and a null list still counts as
        // SUCCEED.
        if (value.getData() != null) {
          data.addAll(value.getData());
        }
        task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
        task.execute();
      }
    };

    if (isGuest) {
      String id = getIntent().getStringExtra("user_id");
      MineFollowStore.getInstance().getFollowingsByGuest(id, fastJsonCallBack);
    } else {
      MineFollowStore.getInstance().getFollowingsByNet(fastJsonCallBack);
    }
  }
}
