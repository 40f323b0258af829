/* Stand-in for the Xiaomi game SDK's screen orientation (SDK not rebuilt here). */
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
	horizontal
}
