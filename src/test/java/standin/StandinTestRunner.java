/*
 * A Robolectric runner that keeps the default per-test class loader configuration but leaves the
 * standin package and the three server classes to the parent loader instead of Robolectric's
 * instrumenting one.
 */
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Loads the stand-in servers outside Robolectric's sandboxes, so that one copy of each runs per JVM
 * for every test class.
 */
public class StandinTestRunner extends RobolectricTestRunner {

	public StandinTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Builds on the default configuration for each method, so Robolectric's own rules still
		// apply.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
			.doNotAcquirePackage("standin")
			.doNotAcquireClass(ColocationServer.class)
			.doNotAcquireClass(SntpServer.class)
			.doNotAcquireClass(ContentServer.class)
			.build();
	}
}
