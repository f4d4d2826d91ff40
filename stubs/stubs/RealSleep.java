/*
 * Stand-in for the host's clock: on a phone SystemClock.sleep waits, under Robolectric it returns
 * at once. This shadow, listed in robolectric.properties, makes it wait for real, so the SDK's
 * polling loops (Bg5Protocol.transmit, TunerSender) give a reply time to come.
 */
package stubs;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleep extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
