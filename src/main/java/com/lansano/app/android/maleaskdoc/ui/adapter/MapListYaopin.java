package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 药品：疾病详细页只用作字段类型
 */
public class MapListYaopin {
}
