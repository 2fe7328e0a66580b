package com.lansano.app.android.maleaskdoc.ui.adapter;

import android.widget.BaseAdapter;

/**
 * 药品列表：疾病详细页只用作字段类型，没有建立过
 */
public abstract class MapListYaopinAdapter extends BaseAdapter {
}
