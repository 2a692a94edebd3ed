/*
 * Builds the admin popup menu for a user profile or a blog post. initMenu picks the labels by
 * type, and initPopupWindow puts them in a list with a click handler. The handler maps each row
 * position to an AdminService call and then updates the host activity. Rows are matched only by
 * position, so the label order and the switch cases must stay in step.
 */
package com.dalmelia.zmgm.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.zmgm.http.CallBack;
import com.dalmelia.zmgm.model.protocol.ResponseProtocol;
import com.dalmelia.zmgm.model.service.AdminService;
import com.dalmelia.zmgm.ui.activity.FeedDetailActivity;
import com.dalmelia.zmgm.ui.activity.UserInfoActivity;
import com.dalmelia.zmgm.utils.ResourcesUtils;
import com.dalmelia.zmgm.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuHelper {
	
	/**
	 * Menu kinds. Any other value gives an empty list with no click handler.
	 */
	public static final int TYPE_USER = 0;
	public static final int TYPE_BLOG = 1;

	
	/**
	 * values must hold "user_id" for TYPE_USER or "blog_id" for TYPE_BLOG. activity must be a
	 * UserInfoActivity for users or a FeedDetailActivity for blogs, because the handlers cast it
	 * to that class.
	 */
	public static PopupWindow initMenu(Activity activity, Map<String, String> vaules, int type) {
		ArrayList<String> data = new ArrayList<String>();
		
		// Rows 0 to 5, in this order, match cases 0 to 5 of the user click handler.
		if(type == TYPE_USER) {
			data.add("设管理");
			data.add("设超级管理");
			data.add("取消管理");
			
			data.add("永久封号");
			data.add("封号7天");
			data.add("解除封号");
		} else if(type == TYPE_BLOG) {
			data.add("推荐到首页");
			data.add("取消推荐到首页");
		}
		
	     return initPopupWindow(data, activity, vaules, type);
	}
	
	private static PopupWindow initPopupWindow(List moreList, final Activity activity, Map<String, String> values, int type) {
		 LayoutInflater inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 final View layout = inflater.inflate(ResourcesUtils.layout("menu_listview"), null);
		 final ListView menuList = (ListView) layout
					.findViewById(ResourcesUtils.id("listView"));

		 final PopupWindow menu = new PopupWindow(layout);
		 // Focusable, so the popup takes input while it is shown.
		 menu.setFocusable(true);

		menuList.setAdapter(new PopupWindowMenuAdapter(moreList, activity));
		
		if(type == TYPE_USER) {
			
			// The id is read once when the menu is built, so a later change to the map does not
			// affect this menu.
			final String userId = values.get("user_id");
			
			menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	            {
	            	// On success the new role or ban state is pushed into the activity.
	            	// setUserType gets 1, 2 or 3 for admin, super admin and removed admin.
	            	// setUserBanned gets 2, 1 or 0 for permanent ban, seven-day ban and unban. A
	            	// failure only shows a toast.
	            	switch(position) {
	            	case 0:
	            		//设管理员
	            		AdminService.getInstance().setUserRoot(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "设置管理员成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserType(1);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "设置管理员失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            		break;
	            	case 1:
	            		//设超级管理员
	            		AdminService.getInstance().setUserSuperRoot(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "设置超级管理成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserType(2);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "设置超级管理失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            		break;
	            	case 2:
	            		//取消管理员
	            		AdminService.getInstance().cancaleUserRoot(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "取消管理员成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserType(3);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "取消管理员失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            		break;
	            	case 3:
	            		//永久封号
	            		AdminService.getInstance().banForever(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "永久封号成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserBanned(2);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "永久封号失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            		break;
	            	case 4:
	            		//封号7天
	            		AdminService.getInstance().ban7days(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "封号7天成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserBanned(1);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "封号7天失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});
	            		break;
	            	case 5:
	            		//解除封号
	            		AdminService.getInstance().unban(userId, new CallBack<ResponseProtocol>() {

	    					@Override
	    					public void onSuccess(ResponseProtocol t) {
	    						Toast.makeText(activity, "解封成功", Toast.LENGTH_SHORT).show();
	    						((UserInfoActivity)activity).setUserBanned(0);
	    					}

	    					@Override
	    					public void onFailture(ResponseProtocol t) {
	    						Toast.makeText(activity, "解封失败", Toast.LENGTH_SHORT).show();
	    					}
	    				});	
	            		break;
	            	default:
	            		break;
	            	}
	            }
	        });
			
		} else if(type == TYPE_BLOG) {
					final String blogId = values.get("blog_id");
					
					menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			            {
			            	// The channel is set on the activity as soon as the request call
			            	// returns: 1 for recommended, 2 for not recommended. The popup is
			            	// dismissed in both cases.
			            	switch(position) {
			            	case 0:
			            		//推荐到首页
			            		AdminService.getInstance().putBlogToRecommend(blogId, activity);
			            		((FeedDetailActivity)activity).setChannel(1);
			            		menu.dismiss();
			            		break;
			            	case 1:
			            		//取消推荐到首页
			            		menu.dismiss();
			            		AdminService.getInstance().delBlogToRecommend(blogId, activity);
			            		((FeedDetailActivity)activity).setChannel(2);
			            		break;
			            	default:
			            		break;
			            	}
			            }
			        });
		}
				
		// A spec of 0 means UNSPECIFIED with size 0, so the list reports its natural size.
		menuList.measure(0, 0);// 测量列表尺寸

		menu.setWidth(menuList.getMeasuredWidth());
		// The popup is made three times the measured list height, and as wide as the list's
		// measured width.
		menu.setHeight(menuList.getMeasuredHeight() * 3);

		// 设置背景并允许外部点击，才能在窗口外部点击时窗口消失
		menu.setBackgroundDrawable(new ColorDrawable(UIUtils.getColor(android.R.color.white)));
		menu.setOutsideTouchable(true);

		return menu;
	}
	
	/**
	 * Shows each label in an "item_menu" row. getItem and getItemId return fixed values because
	 * clicks are handled by position alone.
	 */
	private static class PopupWindowMenuAdapter extends BaseAdapter {

		private List<String> data;
		private Activity activity;
		
		public PopupWindowMenuAdapter(List<String> data, Activity activity) {
			this.data = data;
			this.activity = activity;
		}
		
		@Override
		public int getCount() {
			return data.size();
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
			View v = null;
			// A recycled row is reused when the list offers one, so only its text is set again.
			if(convertView!=null) {
				v = convertView;
			}else{
				v = View.inflate(activity, ResourcesUtils.layout("item_menu"),null);
			}
			TextView tv = (TextView) v.findViewById(ResourcesUtils
					.id("itemContentLabel"));
			tv.setText(data.get(position));
			return v;
		}
		
	}
	
}
