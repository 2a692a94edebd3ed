package com.dalmelia.zmgm.http.fixup;

import android.util.Log;

import com.dalmelia.zmgm.model.domain.UserInfo;

/**
 * 修补数据
 * @param <T>
 *
 */
public class FixUtil<T extends FixAble>{
	
	/**
	 * 根据修复协议修复从服务器端得到的数据
	 * @param model
	 */
	public void fix(T model){
		
		
		//假设模型的结构为 t={user,imageUrls} user = {qq,imageUrl,url}而我们不知道t的类名称，但是知道user的名称。
		
		//1.获得此类的类名
		Object FixObject = model.getFixObject();
		// Dispatch is by simple class name, so renaming UserInfo would silently skip its fix.
		String simpleName = FixObject.getClass().getSimpleName();
		Log.e("simpleName", simpleName);
		//2.获得修复协议并调用修复方法
		if(simpleName.equals("UserInfo")){
			FixProtocal<UserInfo> fix = new UserInfoFixProtocal();
			// The fixed object is handed back through model.fix, which decides how to store it.
			model.fix(fix.fix( (UserInfo)FixObject) );
		}
		//3.处理子对象
		if( model instanceof FixAbleHasChild ){
			FixAbleHasChild<T> fixAbleHasChild = ((FixAbleHasChild<T>)model);
			//TODO 待加子修复方法。
		}
	}
	
	/**
	 * 协议基类，
	 * 在实现时T必须是修复对象，即和你提供的修复协议是同一对象
	 * @param <T>
	 */
	abstract class FixProtocal<T>{
		/**
		 * 具体的修复
		 * @param t
		 * @return
		 */
		public abstract T fix(T t);
	}//FixProtocol
	
	/**
	 * UserInfo的修复协议
	 *
	 */
	class UserInfoFixProtocal extends FixProtocal<UserInfo>{

		@Override
		public UserInfo fix(UserInfo userInfo) {
			// Every UserInfo passed through gets this same header URL.
			userInfo.setHeaderUrl("15151");
			return userInfo;
		}
		
	}
}
