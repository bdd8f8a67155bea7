package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ralsavo.guanjia.LaunchActivity;
import com.ralsavo.guanjia.util.GlobalVarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.backend.BackendServer;

/**
 * The app's start on its host here, Robolectric: starts the backend stand-in and points the app at
 * it (system property guanjia.host; a host already given is used as it is), builds LaunchActivity,
 * lets the splash run and opens the screen it starts. Run: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		BackendServer backend = null;
		if (System.getProperty("guanjia.host") == null) {
			backend = BackendServer.start(0);
			BackendServer.trustCertificate();
			System.setProperty("guanjia.host", "127.0.0.1:" + backend.port());
		}
		try {
			Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Intent next = shadowOf(splash).getNextStartedActivity();
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			System.out.println("address: " + GlobalVarUtil.address);
			System.out.println("screen reached: " + screen.getClass().getName());
		} finally {
			if (backend != null) {
				backend.stop();
			}
		}
	}
}
