package com.fenlarel.routeassistant2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part (stubs, launch, permissions) and saves the screen to target/screens/.
 * Run by the README's start command; with -Drm.user and -Drm.pass it logs in through the real dialog.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver.startStubs();
        AppDriver.launch();
        System.out.println("screen: " + AppDriver.screenshot("start"));
        String user = System.getProperty("rm.user");
        if (user != null) {
            System.out.println("logged in: " + AppDriver.login(user, System.getProperty("rm.pass", "")));
            System.out.println("screen: " + AppDriver.screenshot("after-login"));
        }
    }
}
