// Stand-in for the ad service's banner size: ads are not rebuilt here, so a size carries nothing.
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();
}
