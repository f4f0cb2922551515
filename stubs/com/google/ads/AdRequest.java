// Stand-in for the AdMob SDK (com.google.ads), which is not to be had here.
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
	}
}
