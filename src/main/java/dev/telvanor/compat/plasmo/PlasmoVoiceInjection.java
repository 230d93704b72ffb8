/*
 * Writes a PlasmoVoice instance into an addon object by visiting every declared field of its class
 * and superclasses. A field receives the instance directly when it carries an annotation named
 * InjectPlasmoVoice and its type is PlasmoVoice or extends or implements it; otherwise a field
 * with a $delegate suffix that holds an InjectPlasmoVoiceDelegate has the instance written into
 * that delegate's value field. All type checks compare class names, not Class objects.
 */
package dev.telvanor.compat.plasmo;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

import su.plo.voice.api.PlasmoVoice;

/** Plasmo addon 的 {@code @InjectPlasmoVoice} 字段 / kotlin 委托属性注入。 */
public final class PlasmoVoiceInjection {
    private static final String INJECT_ANNOTATION = "su.plo.voice.api.addon.InjectPlasmoVoice";
    private static final String DELEGATE_CLASS = "su.plo.voice.api.addon.InjectPlasmoVoiceDelegate";
    private static final String PLASMO_VOICE = "su.plo.voice.api.PlasmoVoice";

    private PlasmoVoiceInjection() {
    }

    public static void inject(Object addonObject, PlasmoVoice voice) {
        if (addonObject == null || voice == null) {
            return;
        }
        // Stops before Object, so private fields of every superclass are reached as well.
        for (Class<?> cls = addonObject.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                injectField(addonObject, voice, field);
            }
        }
    }

    private static void injectField(Object addonObject, PlasmoVoice voice, Field field) {
        try {
            if (hasInjectAnnotation(field) && isPlasmoVoiceType(field.getType())) {
                field.setAccessible(true);
                field.set(addonObject, voice);
                return;
            }

            // The $delegate suffix is Kotlin's name for a delegated property's backing field.
            if (!field.getName().endsWith("$delegate")) {
                return;
            }
            field.setAccessible(true);
            Object delegate = field.get(addonObject);
            if (delegate == null || !isInjectPlasmoVoiceDelegate(delegate)) {
                return;
            }
            setDelegateValue(delegate, voice);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure aborts the whole injection; fields set earlier in the walk
            // keep their values.
            throw new RuntimeException(
                    "Failed to inject Plasmo Voice into " + addonObject.getClass().getName() + "." + field.getName(),
                    e);
        }
    }

    private static boolean hasInjectAnnotation(Field field) {
        for (Annotation a : field.getDeclaredAnnotations()) {
            if (INJECT_ANNOTATION.equals(a.annotationType().getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only interfaces declared directly on each class in the chain are checked, not interfaces
     * those interfaces extend.
     */
    private static boolean isPlasmoVoiceType(Class<?> type) {
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            if (PLASMO_VOICE.equals(type.getName())) {
                return true;
            }
            for (Class<?> iface : type.getInterfaces()) {
                if (PLASMO_VOICE.equals(iface.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInjectPlasmoVoiceDelegate(Object delegate) {
        for (Class<?> c = delegate.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            if (DELEGATE_CLASS.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }

    private static void setDelegateValue(Object delegate, PlasmoVoice voice)
            throws ReflectiveOperationException {
        // The value field is looked up on the delegate's runtime class alone; if it is not there,
        // NoSuchFieldException is wrapped by injectField.
        Field valueField = delegate.getClass().getDeclaredField("value");
        valueField.setAccessible(true);
        valueField.set(delegate, voice);
    }
}
