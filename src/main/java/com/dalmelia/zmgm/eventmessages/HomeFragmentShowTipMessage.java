/*
 * Event carrying the index of the home sub-page whose new-content tip should be shown.
 */
package com.dalmelia.zmgm.eventmessages;

/**
 * 首页某个子页面显示新内容提示（MainActivity 发出，HomeFragment 接收）
 */
public class HomeFragmentShowTipMessage {
    private int position;

    public HomeFragmentShowTipMessage(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
