package com.draratro.tvsideview.start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.Properties;

/**
 * The way in from the first screen by touch, on a phone of 360 by 740 dp, as the start command
 * runs it (src/test/resources/phone-walk.txt): the first run in Japan, the main screen's promotion
 * and offer to register the TV, the footer's functions and the recordings panel. Each control
 * shown on the way has a size, lies in the window and takes the touch that reaches it
 * ({@link StartSession#CHECK_PROPERTY}).
 */
public class PhoneWalkTest {

    @Test
    public void eachControlOnTheWayInShowsAndTakesItsTouch() {
        Properties before = (Properties) System.getProperties().clone();
        System.setProperty(StartSession.CHECK_PROPERTY, "true");
        Result result;
        try {
            result = StartProgram.run("src/test/resources/phone-walk.txt");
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
