/*
 * Answers runtime permission checks while remembering, in a static field, whether
 * PermissionChecker.checkSelfPermission exists. The first call finds the state UNKNOWN, looks the
 * method up by reflection, stores the outcome and answers. Later calls branch on the stored state
 * without reflection, either calling the method directly or reporting the permission as granted.
 */
package com.dortaro.moca.utils.reflection;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dortaro.moca.utils.logger.MLog;

import androidx.core.content.PermissionChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MOCACompat {
    /**
     * TODO: extend this in order to match compatibility interface of {@link android.support.v4.content.ContextCompat}
     */
    public static class MOCAContextCompat {
        /**
         * The result is a PackageManager constant, and a failed reflective check counts as denied.
         */
        public static int checkSelfPermission(Context context, String permission) {
            if (appCompatRevision == MinAppCompatVersion.KITKAT) {
                return PackageManager.PERMISSION_GRANTED;
            } else if (appCompatRevision == MinAppCompatVersion.MARSHMALLOW) {
                return PermissionChecker.checkSelfPermission(context, permission);
            } else {
                // Probe once whether the permission check method is available and remember the result
                try {
                    Method reflectedMethod = PermissionChecker.class.getMethod("checkSelfPermission", Context.class, String.class);
                    // The state is stored before invoking, so even if this first call throws,
                    // later calls use the direct path.
                    appCompatRevision = MinAppCompatVersion.MARSHMALLOW;
                    return (Integer) reflectedMethod.invoke(null, context, permission);
                } catch (NoSuchMethodException e) {
                    appCompatRevision = MinAppCompatVersion.KITKAT;
                    return PackageManager.PERMISSION_GRANTED;
                } catch (InvocationTargetException e) {
                    MLog.e("Cannot check permission %s: %s", permission, e.getMessage());
                    return PackageManager.PERMISSION_DENIED;
                } catch (IllegalAccessException e) {
                    MLog.e("Cannot check permissions for this app, %s", e.getMessage());
                    return PackageManager.PERMISSION_DENIED;
                }
            }
        }

        /**
         * Shared by all callers; it moves from UNKNOWN to one of the two other states once and
         * then stays there.
         */
        private static MinAppCompatVersion appCompatRevision = MinAppCompatVersion.UNKNOWN;
    }

    public enum MinAppCompatVersion {
        KITKAT, MARSHMALLOW, UNKNOWN
    }
}
