/*
 * Integer codes choosing the cut frame's shape: circle or square.
 */
package com.dalmelia.viewlib;

public class Constants {

	public static final int CUT_CIRCLE = 0; 
	public static final int CUT_RECTANGLE = 1; 
	
}
