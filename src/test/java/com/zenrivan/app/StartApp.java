package com.zenrivan.app;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): launches MainActivity under Robolectric as Android would and
 * prints what came up. Named so that a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Bridge bridge = AppHost.start().getBridge();
        System.out.println("Bridge is up at " + bridge.getAppUrl() + " with plugin \"ZenrivanMobile\" registered as "
            + bridge.getPlugin("ZenrivanMobile").getInstance().getClass().getName());
    }
}
