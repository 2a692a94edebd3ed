/* Stand-in for the Umeng social SDK (not served by any registry): marks Weibo sign-in as SSO. */
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
