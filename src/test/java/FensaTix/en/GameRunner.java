/*
 * Builds the class-loader configuration that Robolectric uses for each test method, copying
 * Robolectric's own configuration and changing only which classes the sandbox loads itself.
 */
package FensaTix.en;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.ArrayList;

/**
 * Robolectric's runner, with the J2ME API (javax.microedition, in stubs/) loaded inside its
 * sandbox: Robolectric leaves every javax.* class outside it, where the Android classes the
 * stand-ins use have no Robolectric support.
 */
public class GameRunner extends RobolectricTestRunner {

	public GameRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The builder starts from Robolectric's configuration for this method, so everything it
		// set is kept.
		InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method));
		// Every field of the builder passes through unchanged; the instrumented packages go in as
		// a new list.
		return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods,
				new ArrayList<>(b.instrumentedPackages), b.instrumentedClasses, b.classesToNotAcquire,
				b.packagesToNotAcquire, b.classesToNotInstrument, b.packagesToNotInstrument,
				b.classesToNotInstrumentRegex) {
			@Override
			public boolean shouldAcquire(String name) {
				// javax.microedition classes are always loaded inside the sandbox; every other
				// class is decided as Robolectric would decide it.
				return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
			}
		};
	}
}
