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
        Result result = run(args.length > 0 ? args[0] : null);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the session on the steps of that file (null: standard input), as the start command does. */
    static Result run(String stepsFile) {
        // A bind to one of the program's services creates it and hands out its binder, as the
        // system does (Robolectric binds none by itself); a binder the session sets comes first.
        System.setProperty("robolectric.bindRealServices", "true");
        // A spinner's selection is Android's own: its listener hears of a change once it is laid
        // out, not of every setSelection at once (a listener that sets its selection again would
        // be called without end).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        if (stepsFile != null) {
            System.setProperty(StartSession.STEPS_PROPERTY, stepsFile);
        }
        return new JUnitCore().run(StartSession.class);
    }
}
