package app.core;

public class ClassLoaderUtil {

    /**
     * Loads and initialises the class, so that its static block runs; null when it is absent.
     */
    public static Class<?> classForName(String name) {
        try {
            return Class.forName(name, true, ClassLoaderUtil.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
