/*
 * Event carrying the index of the home sub-page whose new-content tip should be hidden.
 */
package com.dalmelia.zmgm.eventmessages;

/**
 * 首页某个子页面隐藏新内容提示（HomeFragment 接收）
 */
public class HomeFragmentDismissTipMessage {
    private int position;

    public HomeFragmentDismissTipMessage(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
