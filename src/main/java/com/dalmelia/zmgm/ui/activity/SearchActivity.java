/*
 * Searches users by the typed text through MineFollowStore and lists the matches with
 * SearchAdapter. The adapter is created on the first successful search and reads resultUsers
 * through its data source; later searches refill that same list and notify it. A hidden debug
 * button counts quick taps with CountMechine and opens DEBUGActivity. A text watcher keeps the
 * clear button in step with the search text.
 */
package com.dalmelia.zmgm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.domain.UserInfo;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.protocol.UsersProtocol;
import com.dalmelia.zmgm.model.service.MineFollowStore;
import com.dalmelia.zmgm.ui.adapter.DataSourceAdapter;
import com.dalmelia.zmgm.ui.adapter.IDataSource;
import com.dalmelia.zmgm.ui.widget.ActionBarHelper;
import com.dalmelia.zmgm.ui.widget.HeadIconView;
import com.dalmelia.zmgm.ui.widget.NameTextView;
import com.dalmelia.zmgm.utils.CountMechine;
import com.dalmelia.zmgm.utils.ImageUtils;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends ActionBarActivity implements View.OnClickListener {

    private TextView searchBtn;
    private EditText searchEdit;
    private ImageView clearEditBtn;
    private DataSourceAdapter<UserInfo> adapter;
    /**
     * The one list the adapter ever reads. It is cleared and refilled in place, so new results
     * show without replacing the adapter.
     */
    private List<UserInfo> resultUsers = new ArrayList<UserInfo>();
    private ListView listView;
    private ImageUtils imageUtils;

    @Override
    protected void init() {
        setContentView(ResourcesUtils.layout("activity_search_friend"));
        super.init();
    }


    /**
     * Built with a count of 5 and the action that opens the debug screen; onClick calls count() on
     * each tap and reset() after a slow gap.
     */
    private CountMechine countMechine;


    @Override
    protected void initView() {
        imageUtils = ImageUtils.getInstance();
        Button debugbtn = (Button) findViewById(ResourcesUtils.id("debugbtn"));
        debugbtn.setOnClickListener(this);

        // five quick taps on the hidden button open the debug screen
        countMechine = new CountMechine(5, new Runnable() {
            @Override
            public void run() {
                Intent debugIntent = new Intent(SearchActivity.this, DEBUGActivity.class);
                startActivity(debugIntent);
            }
        });

        searchBtn = (TextView) findViewById(ResourcesUtils.id("searchBtn"));
        searchEdit = (EditText) findViewById(ResourcesUtils.id("searchEdit"));
        clearEditBtn = (ImageView) findViewById(ResourcesUtils.id("clearEditBtn"));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE, not GONE, so the search row keeps its layout when the text is empty.
                clearEditBtn.setVisibility(searchEdit.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        listView = (ListView) this.findViewById(ResourcesUtils.id("listView"));
        searchBtn.setOnClickListener(this);
        super.initView();
    }

    @Override
    protected void initActionBar() {
        ActionBarHelper.ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundResid(ResourcesUtils.color("bg_common"));
        actionBar.setTitle("搜索好友");
        actionBar.needBack();
        super.initActionBar();
    }

    /**
     * Time of the last debug tap in milliseconds. It starts at 0, so the first tap always resets
     * the count.
     */
    long currentTime = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourcesUtils.id("debugbtn")) {
            // Taps more than 500 ms apart restart the count: taps at 0, 300 and 700 ms keep
            // counting, but a tap at 1300 ms resets first and counts as the first tap again.
            if (System.currentTimeMillis() - currentTime > 500) {
                countMechine.reset();
            }
            countMechine.count();
            currentTime = System.currentTimeMillis();
        } else {
            // The only other view given this listener here is searchBtn. With empty text nothing
            // is sent and no message is shown.
            if (!TextUtils.isEmpty(searchEdit.getText())) {
                MineFollowStore.getInstance().getSearchedUser(searchEdit.getText().toString(), new CallBack<UsersProtocol>() {

                    @Override
                    public void onSuccess(UsersProtocol response) {
                        resultUsers.clear();
                        resultUsers.addAll(response.getData());
                        // The adapter is made and attached on the first success only; later
                        // results just notify it, since it already reads resultUsers.
                        if (adapter == null) {
                            adapter = new SearchAdapter(SearchActivity.this);
                            adapter.setDataSource(new IDataSource<UserInfo>() {

                                @Override
                                public List<UserInfo> getData() {
                                    return resultUsers;
                                }
                            });
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailture(ResponseProtocol response) {
                        // The server message wins when present. Without one, status "empty" gets
                        // the no-such-user text and anything else the generic failure text.
                        // Results already listed stay on screen.
                        String msg = "";
                        if (TextUtils.isEmpty(response.getMsg())) {
                            if ("empty".equals(response.getStatus())) {
                                msg = "没有该用户";
                            } else {
                                msg = "查询失败";
                            }
                        } else {
                            msg = response.getMsg();
                        }
                        Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Clearing the text also fires the watcher, which hides the clear button.
     */
    public void clearEditText(View v) {
        searchEdit.setText("");
    }

    class SearchAdapter extends DataSourceAdapter<UserInfo> {

        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            if (convertView == null) {
                convertView = View.inflate(SearchActivity.this, ResourcesUtils.layout("item_invite_friends"), null);
                holder = new Holder();

                holder.headerIV = (HeadIconView) convertView.findViewById(ResourcesUtils.id("contactHeaderIcon"));
                holder.titleLabel = (NameTextView) convertView.findViewById(ResourcesUtils.id("contactTitleLabel"));
                holder.contentLabel = (TextView) convertView.findViewById(ResourcesUtils.id("contactContentLabel"));
                holder.contactBtn = (Button) convertView.findViewById(ResourcesUtils.id("contactBtn"));
                holder.allView = convertView.findViewById(ResourcesUtils.id("rl_1"));

                // The row layout carries a contact button that search results do not use, so it is
                // hidden once when the row is created.
                holder.contactBtn.setVisibility(View.GONE);


                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final UserInfo data = getPositionData(position);

            // Both the avatar and the name get the user id so each can act on that user.
            holder.headerIV.setIntentId(data.getId());
            holder.titleLabel.setIntentId(data.getId());

            holder.titleLabel.setText(data.getName());

            // An empty signature falls back to a fixed placeholder text.
            if (!TextUtils.isEmpty(data.getFaith())) {
                holder.contentLabel.setText(data.getFaith());
            } else {
                holder.contentLabel.setText("这家伙很懒，什么都没有留下");
            }

            // The image is sized to the avatar view's layout width and rounded with half of 45 dp,
            // which makes a circle for a 45 dp view. The default icon serves as both placeholder
            // and error image.
            imageUtils.load(data.getHeaderUrl()).setSquareSize(holder.headerIV.getLayoutParams().width).placeholder(ResourcesUtils.drawable("icon_header_default"))
                    .roundCorner(UIUtils.dip2px(45) / 2).error(ResourcesUtils.drawable("icon_header_default")).into(holder.headerIV);


            // The listener is set again on every bind, so a recycled row opens the user now shown
            // in it and not an earlier one.
            holder.allView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserInfoActivity.class);
                    intent.putExtra("user_id", data.getId());
                    getContext().startActivity(intent);
                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's child views in its tag so getView avoids repeated findViewById calls.
     */
    class Holder {
        HeadIconView headerIV;
        NameTextView titleLabel;
        TextView contentLabel;
        Button contactBtn;
        View allView;
    }


}
