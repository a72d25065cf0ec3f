package com.draratro.tvsideview.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (see README.md): runs {@link StartSession} under Robolectric, which creates
 * the Application from the manifest, launches the manifest's launcher activity and takes the
 * steps read from the file named as the first argument, or from standard input.
 */
public class StartProgram {

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(StartSession.STEPS_PROPERTY, args[0]);
        }
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
