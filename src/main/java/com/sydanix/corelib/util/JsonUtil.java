/*
 * Turns org.json values into Java objects by reflection. toBean makes the bean through its
 * no-argument constructor and, key by key, tries a setter and then a field, both of which call
 * convert. convert returns values that already fit, parses numbers and booleans, builds typed
 * lists and calls toBean again for nested objects. A key that fails only loses its own value:
 * toBean logs it and goes on with the rest.
 */
package com.sydanix.corelib.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills beans from reply JSON: each key goes to the bean's setter of that name (setKey), or else to
 * its field of that name, converted to the setter's or field's type. Keys the bean does not name
 * are skipped.
 */
public class JsonUtil {

    private static final Log logger = LogFactory.getLog(JsonUtil.class);

    private JsonUtil() {
    }

    public static <T> T toBean(JSONObject json, Class<T> clazz) throws JSONException {
        // A null object gives a null bean rather than an empty one.
        if (json == null) {
            return null;
        }
        // setAccessible lets private no-argument constructors work; a class without one makes
        // toBean throw JSONException before any key is read.
        T bean = newInstance(clazz);
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            try {
                if (!applySetter(bean, key, value)) {
                    applyField(bean, key, value);
                }
            } catch (Exception e) {
                // Conversion or invoke errors leave that member at its default and don't stop the
                // other keys.
                logger.warn("skip " + clazz.getSimpleName() + "." + key + ": " + e);
            }
        }
        return bean;
    }

    public static <T> ArrayList<T> toBeanList(JSONArray array, Class<T> clazz) throws JSONException {
        ArrayList<T> list = new ArrayList<T>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // Each element goes through convert, so objects become beans and [1, "2"] with Integer
            // gives 1 and 2; here a JSONException is not caught and ends the whole list.
            list.add(clazz.cast(convert(array.get(i), clazz, clazz)));
        }
        return list;
    }

    private static <T> T newInstance(Class<T> clazz) throws JSONException {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("cannot create " + clazz.getName() + ": " + e);
        }
    }

    private static boolean applySetter(Object bean, String key, Object value) throws Exception {
        if (key.length() == 0) {
            return false;
        }
        // Key "age" looks for setAge; an empty key can't name a setter and goes on to the field
        // lookup.
        String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        Method chosen = null;
        for (Method m : bean.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != 1) {
                continue;
            }
            // The first one-parameter overload found is kept unless a later one accepts the raw
            // value as is: with setAge(int) and setAge(String), the value "5" picks
            // setAge(String).
            if (chosen == null || boxed(m.getParameterTypes()[0]).isInstance(value)) {
                chosen = m;
            }
        }
        if (chosen == null) {
            return false;
        }
        Object arg = convert(value, chosen.getParameterTypes()[0], chosen.getGenericParameterTypes()[0]);
        // A null result is not passed to a primitive parameter, since invoke would throw; the
        // setter is skipped, and returning true still keeps the field from being tried.
        if (arg != null || !chosen.getParameterTypes()[0].isPrimitive()) {
            chosen.invoke(bean, arg);
        }
        return true;
    }

    private static void applyField(Object bean, String key, Object value) throws Exception {
        // Walks up from the bean's class to its superclasses, so private and inherited fields are
        // found; the class nearest the bean wins when names repeat.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            // A static or final field of that name is left alone, and no superclass is searched
            // after it.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                return;
            }
            Object arg = convert(value, field.getType(), field.getGenericType());
            if (arg != null || !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(bean, arg);
            }
            return;
        }
    }

    private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> target = boxed(type);
        // A value already of the boxed target type comes back unchanged, so a String for a String
        // field or an Integer for an int passes straight through.
        if (target.isInstance(value) && !(value instanceof JSONArray && List.class.isAssignableFrom(target))) {
            return value;
        }
        String text = value.toString();
        if (target == String.class) {
            return text;
        }
        if (Number.class.isAssignableFrom(target) || target == Boolean.class) {
            // Blank text or the text "null" for a number or boolean becomes null, which leaves a
            // primitive member untouched.
            if (text.trim().length() == 0 || "null".equals(text)) {
                return null;
            }
        }
        if (target == Integer.class) {
            // Numbers are narrowed, so 3.7 gives 3; text goes through BigDecimal, so "3.7" gives 3
            // and "1e2" gives 100, and text like "abc" throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : new BigDecimal(text.trim()).intValue();
        }
        if (target == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : new BigDecimal(text.trim()).longValue();
        }
        if (target == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text.trim());
        }
        if (target == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text.trim());
        }
        if (target == Short.class) {
            return value instanceof Number ? ((Number) value).shortValue() : new BigDecimal(text.trim()).shortValue();
        }
        if (target == BigDecimal.class) {
            return new BigDecimal(text.trim());
        }
        if (target == Boolean.class) {
            // Any non-zero number is true; text is true only for "true" in any case or "1", so
            // "yes" gives false.
            return value instanceof Number ? ((Number) value).intValue() != 0
                    : "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        if (List.class.isAssignableFrom(target) && value instanceof JSONArray) {
            // The element type comes from List<X>; a raw list or a wildcard gives Object, and
            // Object elements keep their JSON form.
            Class<?> element = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    element = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), element, element));
            }
            return list;
        }
        // A JSONObject fills a concrete class through a recursive toBean, which handles nested
        // beans to any depth.
        if (value instanceof JSONObject && !target.isInterface() && target != Object.class) {
            return toBean((JSONObject) value, target);
        }
        // Other mismatches, such as an array for a Map field, throw; toBean logs the error and
        // skips the key.
        throw new JSONException("cannot convert " + value.getClass().getSimpleName() + " to " + type.getName());
    }

    /**
     * Primitive types map to their wrapper classes so isInstance can test JSON values, which
     * always arrive boxed.
     */
    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }
}
