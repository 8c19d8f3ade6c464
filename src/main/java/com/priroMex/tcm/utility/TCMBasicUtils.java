package com.priroMex.tcm.utility;

import android.content.Context;

/**
 * Helpers of a screen; the screens only create it so far.
 */
public class TCMBasicUtils {

	private final Context context;

	/**
	 * Keeps the given context; it has no other state.
	 */
	public TCMBasicUtils(Context context) {
		this.context = context;
	}
}
