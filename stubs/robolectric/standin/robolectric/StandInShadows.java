package standin.robolectric;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import standin.app.AppHarness;

/**
 * Registered as a ShadowProvider (META-INF/services), so that Robolectric calls it between two tests, after the
 * application has terminated: the next test's application then starts as in a new process. The shadows themselves are
 * named in robolectric.properties.
 */
public class StandInShadows implements ShadowProvider {
	@Override
	public void reset(ClassTracker classTracker) {
		ShadowServiceHost.reset();
		AppHarness.reset();
	}

	@Override
	public String[] getProvidedPackageNames() {
		return new String[0];
	}

	@Override
	public Collection<Map.Entry<String, String>> getShadows() {
		return Collections.emptyList();
	}
}
