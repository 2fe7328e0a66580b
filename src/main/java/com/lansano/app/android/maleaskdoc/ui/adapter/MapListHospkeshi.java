/*
 * Wraps one department name, set once in the constructor and read back unchanged.
 */
package com.lansano.app.android.maleaskdoc.ui.adapter;

/**
 * 医院科室
 */
public class MapListHospkeshi {

	private String keshiname;

	public MapListHospkeshi(String keshi) {
		this.keshiname = keshi;
	}

	public String getKeshiname() { return keshiname; }
}
