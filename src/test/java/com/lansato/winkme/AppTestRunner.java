/*
 * Runs every test under Robolectric, but with a class loader setup that hands two package prefixes
 * back to the ordinary class path.
 */
package com.lansato.winkme;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all holds an old partial org.apache.http that breaks httpclient 4.5: the sandbox leaves
 * that package to the class path. The stand-in service (package stub) stays outside the sandbox
 * too, so one instance serves every test in the JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration for the method, so all other instrumentation stays
        // as it is. The trailing dot keeps each prefix to that package and the ones under it.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                .doNotAcquirePackage("stub.")
                .build();
    }
}
