/* Stand-in for the Xiaomi game SDK's game type (SDK not rebuilt here). */
package com.xiaomi.gamecenter.sdk.entry;

public enum MiGameType {
	online
}
