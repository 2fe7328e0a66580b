// Stand-in for xUtils' BitmapDisplayConfig (image loading library): passed to BitmapLoadCallBack.onLoadCompleted; holds no settings.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
