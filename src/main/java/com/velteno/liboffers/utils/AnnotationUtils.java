package com.velteno.liboffers.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers for the beans that AndroidAnnotations generates.
 */
public final class AnnotationUtils {

    private AnnotationUtils() {}

    /**
     * Clears the static fields of a generated bean class that hold the given object, such as a
     * singleton's instance, so that the next getInstance_ builds a new bean.
     */
    public static void releaseStaticPropertiesForAnnotatedObject(Object object, Class<?> generatedClass) {
        for (Field field : generatedClass.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                try {
                    field.setAccessible(true);
                    if (field.get(null) == object) {
                        field.set(null, null);
                    }
                } catch (IllegalAccessException e) {
                    OffersLog.e("Offers", "Failed to release " + field + ": " + e);
                }
            }
        }
    }
}
