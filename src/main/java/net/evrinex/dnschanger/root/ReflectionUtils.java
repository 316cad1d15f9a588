/*
 * Static helpers that read and write fields, create objects, look up enum constants and call
 * methods by name through Java reflection. Lookups use the object's runtime class: the public
 * variants also find inherited public members, while the declared variants see only members
 * declared on that exact class, of any access. Each failure reaches the caller as one of the
 * reflection exceptions the method declares.
 */
package net.evrinex.dnschanger.root;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class ReflectionUtils {
    public static Object getPublicField(Object obj, String name) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        return obj.getClass().getField(name).get(obj);
    }

    public static Object getDeclaredField(Object obj, String name) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(obj);
    }

    public static void setEnumField(Object obj, String enumValue, String name) throws SecurityException, NoSuchFieldException,
            IllegalArgumentException, IllegalAccessException {

        Field field = obj.getClass().getField(name);
        // The enum class comes from the field's declared type, so enumValue must name one of its
        // constants, such as "NONE" for an AdType field, or valueOf throws
        // IllegalArgumentException.
        field.set(obj, Enum.valueOf((Class<Enum>) field.getType(), enumValue));
    }

    public static Object newInstance(String className) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException {

        // Needs a public constructor with no parameters.
        return newInstanceWithArgs(className, new Class<?>[0], new Object[0]);
    }

    public static Object newInstanceWithArgs(String className, Class<?>[] paramTypes, Object[] args)
            throws NoSuchMethodException, InstantiationException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, ClassNotFoundException {

        // getConstructor finds only public constructors whose parameter types match in number and
        // order.
        return Class.forName(className).getConstructor(paramTypes).newInstance(args);
    }

    public static Object getEnumValue(String className, String enumValue) throws ClassNotFoundException {

        // The named class must be an enum, or valueOf throws IllegalArgumentException.
        return Enum.valueOf((Class<Enum>) Class.forName(className), enumValue);
    }

    public static void setDeclaredField(Object obj, String name, Object value) throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(name);
        // Needed to write private or protected fields.
        field.setAccessible(true);
        field.set(obj, value);
    }

    public static <T> T getDeclaredFieldAs(Object obj, String name, Class<T> type) throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // A value that is not a T throws ClassCastException; null passes through as null.
        return type.cast(field.get(obj));
    }

    public static void invokeDeclaredMethod(Object object, String method_name, String[] param_types, Object[] params)
            throws ClassNotFoundException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {

        Class<?>[] classes = new Class<?>[param_types.length];
        for (int i = 0; i < param_types.length; i++) {
            // Types are fully qualified class names; primitive names such as int are not resolved
            // by Class.forName.
            classes[i] = Class.forName(param_types[i]);
        }
        // Inherited methods are not found, access checks stay on so a private method raises
        // IllegalAccessException, and any return value is dropped.
        object.getClass().getDeclaredMethod(method_name, classes).invoke(object, params);
    }
}
