// Stand-in for the Weibo SDK's WeiboException (sign-in service): a failed authorization.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
