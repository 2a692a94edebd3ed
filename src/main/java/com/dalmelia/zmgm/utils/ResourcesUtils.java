/*
 * Looks up resource ids by name at runtime with Resources.getIdentifier in the app's own package,
 * one method per resource type, and the methods differ only in the type string. getIdentifier
 * returns 0 when no resource of that name and type exists, so callers should check for 0 before
 * using the id.
 */
package com.dalmelia.zmgm.utils;

import android.content.res.Resources;

public class ResourcesUtils {
	/**
	 * For example, layout("activity_main") returns the same id as R.layout.activity_main when that
	 * layout exists.
	 */
	public static int layout(String layoutName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(layoutName, "layout",  UIUtils.getContext().getPackageName());
	}
	
	public static int id(String idName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(idName, "id", UIUtils.getContext().getPackageName());
	}
	
	public static int color(String colorName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(colorName, "color", UIUtils.getContext().getPackageName());
	}
	
	public static int anim(String animrName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(animrName, "anim", UIUtils.getContext().getPackageName());
	}
	
	public static int drawable(String drawableName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(drawableName, "drawable", UIUtils.getContext().getPackageName());
	}
	
	public static int dimen(String dimenName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(dimenName, "dimen", UIUtils.getContext().getPackageName());
	}
	
	public static int style(String styleName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(styleName, "style", UIUtils.getContext().getPackageName());
	}
	
	public static int array(String arrayName){
		Resources resources=UIUtils.getResources();
		return resources.getIdentifier(arrayName, "array", UIUtils.getContext().getPackageName());
	}
}
