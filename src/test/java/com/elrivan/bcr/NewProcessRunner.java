/*
 * Gives each test method its own class-loader configuration, which makes Robolectric build a
 * separate sandbox for it.
 */
package com.elrivan.bcr;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a sandbox of its own, so the app's classes load anew and its singletons start
 * empty, as in a new process of the app. The stand-in servers (stub.*) and StandIns load once, outside
 * the sandboxes, so every test reaches the same servers.
 */
public class NewProcessRunner extends RobolectricTestRunner {

	public NewProcessRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The base configuration is extended rather than replaced, so Robolectric's own rules
		// still apply; only the listed names are kept out of the sandbox loader.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stub.")
				.doNotAcquireClass(StandIns.class.getName())
				// A name no class has, one for each test: Robolectric keeps one sandbox per configuration.
				.doNotAcquireClass(method.getDeclaringClass().getName() + "$" + method.getName())
				.build();
	}
}
