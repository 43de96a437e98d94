package com.dortaro.moca.utils.reflection;

public class ClassUtils {
    /**
     * Check if given class is available on classpath.
     *
     * @return true if class exists, false otherwise.
     */
    public static boolean existsClass(String className) {
        if (className == null)
            return false;
        try {
            // This also initializes the class. Only ClassNotFoundException maps to false; linkage
            // errors propagate.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

}
