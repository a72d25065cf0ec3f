/*
 * Reads the DEBUG flag, by reflection, from the BuildConfig class found under the context's
 * package name. A null context, a missing class or field, or a blocked access all give false.
 */
package debugcheck;

import android.content.Context;

import java.lang.reflect.Field;

public class DebugBuildChecker
{
    public static final String TAG = "a";

    public static boolean isDebuggable ( Context context )
    {
        boolean isDebuggable = false;

        if (context == null) {
            return isDebuggable;
        }

        try {
            Class buildConfigClass = Class.forName( context.getPackageName() + ".BuildConfig" );
            Field buildConfigDebugField = buildConfigClass.getField( "DEBUG" );
            isDebuggable = (Boolean) buildConfigDebugField.get( null );

        } catch (ClassNotFoundException ex) {
        } catch (NoSuchFieldException ex) {
        } catch (IllegalAccessException ex) {
        }

        return isDebuggable;
    }
}
