/* Stand-in for the Tencent QQ connect SDK (not served by any registry): error of a QQ call (the stand-ins never fail). */
package com.tencent.tauth;

public class UiError {
}
