/*
 * Callback that reports an ad click with a number and an image URL, alongside four int codes.
 */
package com.l99.dovebox.base.interfaces;

public interface AdInterface {
	public static final int AD_L99 = 1;
	public static final int AD_WWERE = 2;
	public static final int AD_WWERE_9D = 3;
	public static final int AD_STAR = 4;
	public void AdClick(int num, String imageurl);
}
