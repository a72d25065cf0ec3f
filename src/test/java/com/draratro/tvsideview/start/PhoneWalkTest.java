package com.draratro.tvsideview.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Properties;

/**
 * The way in from the first screen by touch, on a phone of 360 by 740 dp, as the start command
 * runs it: the first run's terms and country, the main screen, the offer to register a TV, the
 * settings and what they open. Each control shown on the way has a size, lies in the window and
 * takes the touch that reaches it ({@link StartSession#CHECK_PROPERTY}).
 */
public class PhoneWalkTest {

    @Test
    public void eachControlOnTheWayInShowsAndTakesItsTouch() {
        Properties before = (Properties) System.getProperties().clone();
        System.setProperty("robolectric.bindRealServices", "true");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        System.setProperty(StartSession.STEPS_PROPERTY, "src/test/resources/phone-walk.txt");
        System.setProperty(StartSession.CHECK_PROPERTY, "true");
        Result result;
        try {
            result = new JUnitCore().run(StartSession.class);
        } finally {
            System.setProperties(before);
        }
        StringBuilder failures = new StringBuilder();
        for (Failure failure : result.getFailures()) {
            failures.append(failure.getMessage()).append('\n');
        }
        assertTrue(failures.toString(), result.wasSuccessful());
    }
}
