// The start command's host: builds nothing of the app's own, only launches its launcher activity on the device stand-in against the backend stand-in.
package host;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Backend.start();
		Context app = RuntimeEnvironment.getApplication();
		Host host = new Host(System.out);
		host.print(host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		host.settle();
	}
}
