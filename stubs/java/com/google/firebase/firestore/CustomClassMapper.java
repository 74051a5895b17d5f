// Stand-in for Cloud Firestore's object mapper (firebase-firestore is not served here): POJO <-> document values,
// with getters/setters and public fields, @Exclude and @ServerTimestamp, nested maps/lists, Date/Timestamp.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class CustomClassMapper {

    private static final int MAX_DEPTH = 500;
    private static final Map<Class<?>, BeanMapper> MAPPERS = new ConcurrentHashMap<>();

    private CustomClassMapper() {
    }

    /** Converts a Map or POJO to the document data that gets stored. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> serializeDocument(Object o) {
        Object value = serialize(o, 0);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was of type: " + (o == null ? "null" : o.getClass().getName()));
        }
        return (Map<String, Object>) value;
    }

    static Object serialize(Object o) {
        return serialize(o, 0);
    }

    private static Object serialize(Object o, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates there's an object cycle");
        }
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp
                || o instanceof GeoPoint || o instanceof DocumentReference || o instanceof FieldValue) {
            return o;
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Double || o instanceof Float) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Number || o instanceof Character) {
            throw new IllegalArgumentException("Unsupported value type: " + o.getClass().getName());
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), serialize(e.getValue(), depth + 1));
            }
            return out;
        }
        if (o instanceof Collection) {
            if (!(o instanceof List)) {
                throw new IllegalArgumentException("Serializing Collections is not supported, please use Lists instead");
            }
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) o) {
                out.add(serialize(item, depth + 1));
            }
            return out;
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("Serializing Arrays is not supported, please use Lists instead");
        }
        return mapper(o.getClass()).serialize(o, depth);
    }

    /** Converts stored document data to an instance of the given class. */
    static <T> T convertToCustomClass(Object data, Class<T> clazz) {
        return clazz.cast(deserializeToClass(data, clazz));
    }

    private static Object deserializeToType(Object o, Type type) {
        if (type instanceof Class) {
            return deserializeToClass(o, (Class<?>) type);
        }
        if (type instanceof WildcardType) {
            return deserializeToType(o, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return deserializeToType(o, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (!(type instanceof ParameterizedType)) {
            throw new IllegalArgumentException("Unsupported type: " + type);
        }
        ParameterizedType pt = (ParameterizedType) type;
        Class<?> raw = (Class<?>) pt.getRawType();
        if (o == null) {
            return null;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(o instanceof List)) {
                throw new IllegalArgumentException("Expected a List while deserializing, but got a " + o.getClass());
            }
            @SuppressWarnings("unchecked")
            Collection<Object> out = (Collection<Object>) newContainer(raw, ArrayList.class);
            for (Object item : (List<?>) o) {
                out.add(deserializeToType(item, pt.getActualTypeArguments()[0]));
            }
            return out;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(o instanceof Map)) {
                throw new IllegalArgumentException("Expected a Map while deserializing, but got a " + o.getClass());
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> out = (Map<String, Object>) newContainer(raw, HashMap.class);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put((String) e.getKey(), deserializeToType(e.getValue(), pt.getActualTypeArguments()[1]));
            }
            return out;
        }
        return deserializeToClass(o, raw);
    }

    private static Object newContainer(Class<?> raw, Class<?> fallback) {
        try {
            Class<?> c = raw.isInterface() || Modifier.isAbstract(raw.getModifiers()) ? fallback : raw;
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static Object deserializeToClass(Object o, Class<?> clazz) {
        if (o == null) {
            return null;
        }
        if (clazz.isPrimitive() || Number.class.isAssignableFrom(clazz) || clazz == Boolean.class
                || clazz == Character.class) {
            return convertPrimitive(o, clazz);
        }
        if (clazz == String.class) {
            return convert(o, String.class);
        }
        if (clazz == Date.class) {
            return o instanceof Timestamp ? ((Timestamp) o).toDate() : convert(o, Date.class);
        }
        if (clazz == Timestamp.class) {
            return o instanceof Date ? new Timestamp((Date) o) : convert(o, Timestamp.class);
        }
        if (clazz == GeoPoint.class || clazz == DocumentReference.class) {
            return convert(o, clazz);
        }
        if (clazz.isEnum()) {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object e = Enum.valueOf((Class<Enum>) clazz, convert(o, String.class));
            return e;
        }
        if (clazz.isArray()) {
            throw new IllegalArgumentException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (clazz == Object.class || Collection.class.isAssignableFrom(clazz) || Map.class.isAssignableFrom(clazz)) {
            return convert(FirebaseFirestore.deepCopy(o), clazz);
        }
        if (!(o instanceof Map)) {
            throw new IllegalArgumentException("Can't convert object of type " + o.getClass().getName() + " to type " + clazz.getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) o;
        return mapper(clazz).deserialize(map);
    }

    private static <T> T convert(Object o, Class<T> clazz) {
        if (!clazz.isInstance(o)) {
            throw new IllegalArgumentException("Failed to convert value of type " + o.getClass().getName() + " to " + clazz.getSimpleName());
        }
        return clazz.cast(o);
    }

    private static Object convertPrimitive(Object o, Class<?> clazz) {
        if (clazz == boolean.class || clazz == Boolean.class) {
            return convert(o, Boolean.class);
        }
        Number n = convert(o, Number.class);
        if (clazz == int.class || clazz == Integer.class) {
            double d = n.doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new IllegalArgumentException("Numeric value out of 32-bit integer range: " + d);
            }
            return n.intValue();
        }
        if (clazz == long.class || clazz == Long.class) {
            return n.longValue();
        }
        if (clazz == double.class || clazz == Double.class || clazz == Number.class) {
            return n.doubleValue();
        }
        if (clazz == float.class || clazz == Float.class) {
            return n.floatValue();
        }
        throw new IllegalArgumentException("Deserializing values to " + clazz.getSimpleName() + " is not supported");
    }

    private static BeanMapper mapper(Class<?> clazz) {
        BeanMapper m = MAPPERS.get(clazz);
        if (m == null) {
            m = new BeanMapper(clazz);
            MAPPERS.put(clazz, m);
        }
        return m;
    }

    /** Bean properties of one class, found the way Firestore finds them. */
    private static final class BeanMapper {

        private final Class<?> clazz;
        private final Map<String, String> properties = new LinkedHashMap<>(); // lower case -> name
        private final Map<String, Method> getters = new HashMap<>();
        private final Map<String, Method> setters = new HashMap<>();
        private final Map<String, Field> fields = new HashMap<>();
        private final Set<String> serverTimestamps = new HashSet<>();

        BeanMapper(Class<?> clazz) {
            this.clazz = clazz;
            for (Method m : clazz.getMethods()) {
                if (isGetter(m)) {
                    String name = propertyName(m.getName());
                    if (addProperty(name)) {
                        getters.put(name, accessible(m));
                        if (m.isAnnotationPresent(ServerTimestamp.class)) {
                            serverTimestamps.add(name);
                        }
                    }
                }
            }
            for (Field f : clazz.getFields()) {
                if (isIncludedField(f) && addProperty(f.getName())) {
                    fields.put(f.getName(), f);
                }
            }
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (isSetter(m)) {
                        String name = properties.get(propertyName(m.getName()).toLowerCase(Locale.US));
                        if (name != null && !setters.containsKey(name)) {
                            setters.put(name, accessible(m));
                        }
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    String name = properties.get(f.getName().toLowerCase(Locale.US));
                    if (name != null && name.equals(f.getName()) && !Modifier.isStatic(f.getModifiers())) {
                        if (!fields.containsKey(name)) {
                            fields.put(name, accessible(f));
                        }
                        if (f.isAnnotationPresent(ServerTimestamp.class)) {
                            serverTimestamps.add(name);
                        }
                    }
                }
            }
        }

        private boolean addProperty(String name) {
            String lower = name.toLowerCase(Locale.US);
            // A name that differs from one already found only by case is dropped silently here,
            // whereas Firestore's mapper throws for properties with conflicting case.
            if (properties.containsKey(lower)) {
                return false;
            }
            properties.put(lower, name);
            return true;
        }

        /**
         * A class with no properties yields an empty map here, whereas Firestore's mapper throws
         * because no properties to serialize were found.
         */
        Map<String, Object> serialize(Object o, int depth) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (String name : properties.values()) {
                Object value;
                try {
                    value = getters.containsKey(name) ? getters.get(name).invoke(o) : fields.get(name).get(o);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not read property " + name + " of " + clazz.getName(), e);
                }
                // A null @ServerTimestamp property is filled by the server with the commit time.
                if (value == null && serverTimestamps.contains(name)) {
                    // Uses the local clock at serialization time, where Firestore's mapper sends a
                    // server-timestamp sentinel instead.
                    value = Timestamp.now();
                }
                out.put(name, CustomClassMapper.serialize(value, depth + 1));
            }
            return out;
        }

        Object deserialize(Map<String, Object> data) {
            Object instance;
            try {
                Constructor<?> ctor = clazz.getDeclaredConstructor();
                ctor.setAccessible(true);
                instance = ctor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Class " + clazz.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not create an instance of " + clazz.getName(), e);
            }
            // Keys with no matching setter or field are skipped silently. Firestore logs a warning
            // for them, and it throws for classes marked @ThrowOnExtraProperties.
            for (Map.Entry<String, Object> e : data.entrySet()) {
                String name = e.getKey();
                try {
                    if (setters.containsKey(name)) {
                        Method setter = setters.get(name);
                        Object value = deserializeToType(e.getValue(), setter.getGenericParameterTypes()[0]);
                        if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                            setter.invoke(instance, value);
                        }
                    } else if (fields.containsKey(name)) {
                        Field field = fields.get(name);
                        Object value = deserializeToType(e.getValue(), field.getGenericType());
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(instance, value);
                        }
                    }
                } catch (ReflectiveOperationException ex) {
                    throw new RuntimeException("Could not set property " + name + " of " + clazz.getName(), ex);
                }
            }
            return instance;
        }

        private static <A extends AccessibleObject> A accessible(A member) {
            member.setAccessible(true);
            return member;
        }

        private static boolean isGetter(Method m) {
            String n = m.getName();
            boolean prefixed = (n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2);
            return prefixed && m.getDeclaringClass() != Object.class && m.getParameterCount() == 0
                    && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())
                    && !m.isBridge() && !m.isAnnotationPresent(Exclude.class);
        }

        private static boolean isSetter(Method m) {
            return m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                    && m.getReturnType() == void.class && !Modifier.isStatic(m.getModifiers())
                    && !m.isBridge() && !m.isAnnotationPresent(Exclude.class);
        }

        private static boolean isIncludedField(Field f) {
            int mod = f.getModifiers();
            return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isAnnotationPresent(Exclude.class);
        }

        private static String propertyName(String methodName) {
            String rest = methodName.substring(methodName.startsWith("is") ? 2 : 3);
            char[] chars = rest.toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }
    }
}
