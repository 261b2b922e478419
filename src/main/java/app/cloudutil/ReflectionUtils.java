package app.cloudutil;

/**
 * Looks classes and static fields up by name; a missing class or field gives null or -1 instead of
 * an exception.
 */
public class ReflectionUtils {
    public static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static int getStaticIntField(Class<?> cls, String name) {
        try {
            return cls.getField(name).getInt(null);
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return -1;
        }
    }
}
