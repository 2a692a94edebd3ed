/*
 * Shortens counts from 1000 up by truncating to thousands: 1500 becomes "1k+", while 999 stays
 * "999".
 */
package com.dalmelia.zmgm.utils;

public class TextFormat {
    public static String formatLikeCount(int count){
        if(count<1000){
            return String.valueOf(count);
        }else{
            String c= String.valueOf(count/1000);
            return c+"k+";
        }
    }
}
