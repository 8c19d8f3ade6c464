package com.priroMex.tcm.utility;

/**
 * The one instance that the web screens share.
 */
public class SingletoneWebview {

	private static SingletoneWebview instance;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static SingletoneWebview InitInstance() {
		if (instance == null) {
			instance = new SingletoneWebview();
		}
		return instance;
	}
}
