package com.dalmelia.zmgm.http.refrush;

/** 
 * @param <REFRUSH_DATA>需要去通知的数据对象 
 */
public interface INeedRefrushNode<REFRUSH_DATA, NEXT_NODE extends INeedRefrushNode>{
	
	
   
}
