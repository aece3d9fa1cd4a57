/*
 * Before each test's application is set up, ends the app process left by the previous test and
 * then clears Robolectric's content-resolver state.
 */
package com.lge.fitness;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Each test starts as a new process of the app (a Robolectric plugin, listed in META-INF/services):
 * the earlier test's app process ends, and the content providers that its threads opened on its
 * context after that test are dropped, so that the new app opens its own databases.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AppDriver.endProcess();
        // Runs after endProcess, so providers opened while that process was ending are cleared as
        // well.
        ShadowContentResolver.reset();
    }
}
