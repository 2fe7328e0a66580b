// Stand-in for the Weibo SDK's WeiboDialogError (sign-in service): an error of the authorization page.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
