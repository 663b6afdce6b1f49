package standin.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the app from its launcher under Robolectric, against the stand-in server, printing
 * each screen it reaches; a first run logs in as the server's first user and reaches Home.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppHarness.print = true;
		AppHarness.login(System.getProperty("phone", "13800138001"), System.getProperty("password", "zhang123"));
		AppHarness.idle(3000);
		System.out.println("reached " + AppHarness.describe(AppHarness.current()));
	}
}
