/*
 * Shows the users who follow either the signed-in account or, in guest mode, the account whose id
 * comes in the "user_id" intent extra. load() sets isGuest, fetches the list into the inherited
 * data list and reports the outcome to the LoadingPage task. A pull-down refresh then refetches
 * from the same source and replaces the rows, while a pull-up only ends the gesture. getView()
 * binds each row from the fuller cached UserInfo when one exists, and its button follows or
 * unfollows through MineFollowStore, whose state also decides how the button looks. The pull-down
 * handler reads the isGuest value that load() stored; before load() runs it is false.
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

public class FollowersActivity extends ListActivity<UserInfo> {
  private ImageUtils imageUtils;
  /**
   * Read from the Constants.IS_GUEST intent extra in load(), defaulting to false, and used by both
   * load() and onPullDownToRefresh() to choose between the guest request and the own-account
   * request.
   */
  private boolean isGuest;

  @Override
  protected void initView() {
    // getView() uses imageUtils for every row, so it is assigned here, before the parent's view
    // setup runs.
    imageUtils = ImageUtils.getInstance();
    super.initView();
  }

  @Override protected void initActionBar() {
    ActionBarHelper.ActionBar actionBar = getSupportActionBar();
    actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
    actionBar.needBack();
    actionBar.setTitle("粉丝");
  }

  @Override public View getView(int position, View view, ViewGroup parent) {
    final Holder holder;
    // Only a newly inflated row looks up its child views; the Holder is kept in the view's tag so
    // a recycled row skips findViewById.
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
    // Uses the record UserInfoUtil returns for this id when there is one; on null the list entry
    // itself is shown, so the row still renders with the fields the list response carried.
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
    holder.headIV.setIntentId(userInfo.getId());
    holder.nameLabel.setIntentId(userInfo.getId());
    holder.faithLabel.setText(userInfo.getFaith());
    // Visibility is reset first because a recycled row may still be INVISIBLE from the
    // hidden-button branch below.
    holder.btn_floow.setVisibility(View.VISIBLE);
    // Three outcomes: a followed user gets the grey "已关注" button, an id for which
    // MineInfoStore.checkUserId returns non-null gets no visible button, and anyone else gets the
    // red "+ 关注" button.
    if (MineFollowStore.getInstance().isFollowing(userInfo.getId())) {
      holder.btn_floow.setText("已关注");
      holder.btn_floow.setTextColor(Color.parseColor("#b3b3b3"));
      holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_unable_red"));
    } else {
      if (MineInfoStore.getInstance().checkUserId(userInfo.getId()) != null) {
        holder.btn_floow.setVisibility(View.INVISIBLE);
      } else {
        holder.btn_floow.setText("+ 关注");
        holder.btn_floow.setTextColor(Color.parseColor("#FF4D4E"));
        holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_able_red"));
      }
    }

    // Callbacks update through the holder and then rebind the rows shown from the store, so a row
    // recycled before the reply arrives shows its own user's state again.
    holder.btn_floow.setOnClickListener(new View.OnClickListener() {
      // Each bind installs a new listener that replaces the old one, so the userInfo and holder it
      // captures belong to the row's current position.
      @Override public void onClick(View v) {
        // The state is read from MineFollowStore, which follow and unfollow update, so a second tap
        // undoes the first.
        if (MineFollowStore.getInstance().isFollowing(userInfo.getId())) {
          MineFollowStore.getInstance().canclefollowTarget(userInfo.getId(), new CallBack<UserProtocol>() {
            @Override public void onSuccess(UserProtocol entry) {
              {
                // Only the unfollow path shows a toast on success; the follow path below changes
                // the button silently.
                Toast.makeText(FollowersActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                holder.btn_floow.setText("+ 关注");
                holder.btn_floow.setTextColor(Color.parseColor("#FF4D4E"));
                holder.btn_floow.setBackgroundResource(ResourcesUtils.color("shape_btn_follow_able_red"));
                adapter.notifyDataSetChanged();
              }
            }

            // A toast appears only for a "duplicate" status, using the server message when it is
            // non-empty. Any other failure leaves the button as it was.
            @Override public void onFailture(ResponseProtocol error) {
              if ("duplicate".equals(error.getStatus())) {
                if (!TextUtils.isEmpty(error.getMsg())) {
                  Toast.makeText(FollowersActivity.this,error.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                  Toast.makeText(FollowersActivity.this,"已关注",Toast.LENGTH_SHORT).show();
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

            @Override public void onFailture(ResponseProtocol error) {
              if ("duplicate".equals(error.getStatus())) {
                if (!TextUtils.isEmpty(error.getMsg())) {
                  Toast.makeText(FollowersActivity.this,error.getMsg(),Toast.LENGTH_SHORT).show();
                }else {
                  Toast.makeText(FollowersActivity.this,"已关注",Toast.LENGTH_SHORT).show();
                }
              }
            }
          });
        }
      }
    });
    return view;
  }

  /**
   * Holds the four child views of one row and is stored as that row's tag.
   */
  class Holder {
    HeadIconView headIV;
    TextView faithLabel;
    NameTextView nameLabel;
    Button btn_floow;
  }

  @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    // The same callback serves both the guest request and the own-account request below.
    CallBack<UsersProtocol> fastJsonCallBack = new CallBack<UsersProtocol>() {
      @Override public void onSuccess(UsersProtocol value) {
        if (value.getData() != null) {
          // The list is cleared only when the response carries a list. A null list keeps the old
          // rows, and an empty list clears them.
          data.clear();
          if (value.getData().size() > 0) {
            data.addAll(value.getData());
          }
          adapter.notifyDataSetChanged();
        }
        // The refresh indicator is stopped whether or not the rows were replaced, so a response
        // with a null list still ends the pull.
        pullListSwipeReflush.onRefreshComplete();
      }

      // 如果更新失败的话
      @Override public void onFailture(ResponseProtocol error) {
        pullListSwipeReflush.onRefreshComplete();
      }
    };

    if (isGuest) {
      // The guest id is read from the intent again on each refresh rather than being stored in a
      // field.
      String id = getIntent().getStringExtra("user_id");
      MineFollowStore.getInstance().getFollowersByGuest(id, fastJsonCallBack);
    } else {
      MineFollowStore.getInstance().getFollowersByNet(fastJsonCallBack);
    }
  }

  @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    // Nothing more is fetched on pull-up, so the list holds only what load() and pull-down refresh
    // return.
    refreshView.onRefreshComplete();
  }

  @Override public void load(final LoadingPage.TaskResult task) {
    // Set here only, so a later pull-down refresh uses the same source as this first load.
    isGuest = getIntent().getBooleanExtra(Constants.IS_GUEST, false);
    CallBack<UsersProtocol> fastJsonCallBack = new CallBack<UsersProtocol>() {
      @Override public void onFailture(ResponseProtocol error) {
        task.setLoadResult(LoadingPage.LoadResult.ERROR);
        task.execute();
      }

      @Override public void onSuccess(UsersProtocol value) {
        if (value.getData() != null) {
          // Rows are appended, not cleared, and a null list still reports SUCCEED, so the page
          // then shows an empty list.
          data.addAll(value.getData());
        }
        task.setLoadResult(LoadingPage.LoadResult.SUCCEED);
        task.execute();
      }
    };

    if (isGuest) {
      String id = getIntent().getStringExtra("user_id");
      MineFollowStore.getInstance().getFollowersByGuest(id, fastJsonCallBack);
    } else {
      MineFollowStore.getInstance().getFollowersByNet(fastJsonCallBack);
    }
  }
}
