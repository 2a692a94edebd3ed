package com.dalmelia.zmgm.http.refrush;

/**
 * 通知节点对象
 * @param <REFRUSH_DATA> 数据模型,可以是任意的模型例如:UserInfo,FeedListModel等等
 *
 */
public abstract class RefrushNodeData<REFRUSH_DATA> { 
	
	
	
}
