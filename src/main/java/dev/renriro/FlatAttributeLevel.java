/*
 * Turns a player's stored attribute points into a displayed rank through reflection. displayLevel
 * calls the player's no-argument variables method, reads the attributePoints map on the result and
 * adds one to the rounded point count. Any missing piece or thrown error returns the caller's
 * rasLevel unchanged.
 */
package dev.renriro;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/** Reads a player's flat attribute rank from the stored RAS attribute points. */
public final class FlatAttributeLevel {
    private FlatAttributeLevel() {
    }

    public static double displayLevel(Object player, int attributeId, double rasLevel) {
        if (player == null || attributeId <= 0) return rasLevel;
        try {
            Object wrapper = invokeVariables(player);
            if (wrapper == null) return rasLevel;
            Field pointsField = findField(wrapper.getClass(), "attributePoints");
            if (pointsField == null) return rasLevel;
            pointsField.setAccessible(true);
            if (!(pointsField.get(wrapper) instanceof Map<?, ?> points)) return rasLevel;
            // Keys take the form attribute_ plus the id, such as attribute_3. A missing or
            // non-numeric value counts as zero points.
            Object value = points.get("attribute_" + attributeId);
            double storedPoints = value instanceof Number number ? number.doubleValue() : 0.0d;
            if (!Double.isFinite(storedPoints)) return rasLevel;
            // Negative totals clamp to zero before adding one. For example, 4.6 points gives rank
            // 6 and no points gives rank 1.
            return Math.max(0L, Math.round(storedPoints)) + 1.0d;
        } catch (Throwable ignored) {
            return rasLevel;
        }
    }

    private static Object invokeVariables(Object player) {
        // Searches the runtime class and then each superclass, so an inherited or private
        // variables method is found. The first match that invokes without throwing wins.
        for (Class<?> type = player.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals("variables") || method.getParameterCount() != 0) continue;
                try {
                    method.setAccessible(true);
                    return method.invoke(player);
                } catch (Throwable ignored) {
                    // try the next matching method
                }
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        // Walks up the superclasses because getDeclaredField only sees fields declared on that
        // exact class.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }
}
