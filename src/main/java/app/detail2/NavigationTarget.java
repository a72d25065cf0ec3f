/*
 * Holds, in final fields, a navigation target string and the Bundle of arguments that goes with
 * it.
 */
package app.detail2;

import android.os.Bundle;

public class NavigationTarget {


    public final String target;
    public final Bundle arguments;


    public NavigationTarget(String target, Bundle arguments) {
        this.target = target;
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public String getTarget() {
        return target;
    }

}
