/* Stand-in for the Umeng social SDK (not served by any registry): a share to QQ or QZone. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
