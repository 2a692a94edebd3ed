/* Stand-in for the Umeng social SDK (not served by any registry): error of a sign-in (the stand-ins never fail). */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
