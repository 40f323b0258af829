/*
 * Stand-in for the native game (not rebuilt here): Robolectric runs GameCommJNI's six natives
 * through this shadow, which records each call in order.
 */
package nativegame;

import com.lanrodex.comm.GameCommJNI;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameCommJNI.class)
public class ShadowGameCommJNI {
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void nativeBeginUpdate() {
		calls.add("nativeBeginUpdate");
	}

	@Implementation
	protected static void nativeBeginUpdateApk() {
		calls.add("nativeBeginUpdateApk");
	}

	@Implementation
	protected static void nativeRestartLand() {
		calls.add("nativeRestartLand");
	}

	@Implementation
	protected static void nativeLoginGame() {
		calls.add("nativeLoginGame");
	}

	@Implementation
	protected static void nativeBackGame() {
		calls.add("nativeBackGame");
	}

	@Implementation
	protected static void nativeGameEnd() {
		calls.add("nativeGameEnd");
	}
}
