/*
 * Converts between raw attribute values and flat ranks using each attribute's initValue and
 * baseIncrement, which readScale fetches through reflection from the attribute manager's
 * getAllData map. parseAndMaybeConvert rewrites a level requirement into the smallest rank that
 * reaches it. getPlayerFlatValue reads a player's raw value through the manager's two-argument
 * getAttributeValue and turns it into the largest rank that value covers. When no valid scale
 * exists, both return the unconverted number. requiredRank and currentRank hold the pure
 * arithmetic and return NaN for unusable inputs.
 */
package dev.renriro;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Bridge between Item Lock requirements and RAS attribute data.
 *
 * <p>Requirement values are entered as flat ranks. A required rank R resolves to
 * {@code initValue + baseIncrement * (R - 1)}. A player rank P currently owns
 * {@code initValue + baseIncrement * (P - 1)} in the legacy storage.</p>
 */
public final class ItemLockFlatBridge {
    private static final String ATTRIBUTE_MANAGER =
            "tn.nightbeam.ras.util.AttributeManager";
    /**
     * Tolerance that stops floating-point noise from pushing a value that lands exactly on a rank
     * boundary into the neighbouring rank.
     */
    private static final double EPSILON = 1.0e-7D;

    private ItemLockFlatBridge() {
    }

    /**
     * Parses one RAS condition and additionally understands Item Lock's legacy
     * {@code [level]value[levelEnd]} representation.
     */
    public static double parseAndMaybeConvert(
            String condition, String startMarker, String endMarker) {
        double value =
                parseDoubleBetween(condition, startMarker, endMarker);
        // Only the level marker pair is converted. Any other pair returns the parsed number, which
        // is 0 if the markers are absent or the text does not parse.
        if (!"[level]".equals(startMarker)
                || !"[levelEnd]".equals(endMarker)) {
            return value;
        }
        // The attribute id is read from the same condition string. A fractional id is truncated,
        // and a missing one parses as 0, which the next check treats as "leave the value alone".
        int attributeId = (int) parseDoubleBetween(
                condition, "[attribute]", "[attributeEnd]");
        Scale scale = readScale(attributeId);
        if (attributeId <= 0 || scale == null) return value;
        double rank =
                requiredRank(value, scale.initValue, scale.baseIncrement);
        // A NaN or sub-1 rank keeps the raw requirement instead of replacing it.
        return Double.isFinite(rank) && rank >= 1.0D ? rank : value;
    }

    public static double getPlayerFlatValue(Object player, int attributeId) {
        try {
            // The class is looked up without initializing it, through this class's loader. If it
            // is absent, the catch below returns 0.
            Class<?> manager = Class.forName(
                    ATTRIBUTE_MANAGER, false,
                    ItemLockFlatBridge.class.getClassLoader());
            Method getter = null;
            // Takes the first declared method with that name and two parameters without checking
            // parameter types, then calls it statically with the player and the id.
            for (Method method : manager.getDeclaredMethods()) {
                if (method.getName().equals("getAttributeValue")
                        && method.getParameterCount() == 2) {
                    getter = method;
                    break;
                }
            }
            // A missing getter or any thrown error yields 0. A missing scale yields the raw level
            // instead.
            if (getter == null) return 0.0D;
            getter.setAccessible(true);
            Object result = getter.invoke(null, player, attributeId);
            if (!(result instanceof Number number)) return 0.0D;
            double level = number.doubleValue();
            Scale scale = readScale(attributeId);
            if (scale == null) return level;
            double flat = currentRank(
                    level, scale.initValue, scale.baseIncrement);
            return Double.isFinite(flat) && flat >= 1.0D ? flat : level;
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Smallest rank R with initValue + baseIncrement * (R - 1) at or above required. For example,
     * with init 10 and increment 2, required 15 gives ceil(2.5) = 3 steps, so rank 4. Required 14
     * gives exactly 2 steps, so rank 3.
     */
    static double requiredRank(
            double required, double initValue, double baseIncrement) {
        if (!Double.isFinite(required) || !Double.isFinite(initValue)
                || !Double.isFinite(baseIncrement) || baseIncrement <= 0.0D) {
            return Double.NaN;
        }
        // Any requirement at or below the starting value, including negatives, needs only rank 1.
        if (required <= initValue + EPSILON) return 1.0D;
        return Math.max(1.0D, Math.ceil(
                (required - initValue) / baseIncrement - EPSILON) + 1.0D);
    }

    /**
     * Largest rank whose threshold the current value reaches. For example, with init 10 and
     * increment 2, a value of 15 gives floor(2.5) = 2 steps, so rank 3.
     */
    static double currentRank(
            double current, double initValue, double baseIncrement) {
        if (!Double.isFinite(current) || !Double.isFinite(initValue)
                || !Double.isFinite(baseIncrement) || baseIncrement <= 0.0D) {
            return Double.NaN;
        }
        if (current <= initValue + EPSILON) return 1.0D;
        return Math.max(1.0D, Math.floor(
                (current - initValue) / baseIncrement + EPSILON) + 1.0D);
    }

    private static Scale readScale(int attributeId) {
        if (attributeId <= 0) return null;
        try {
            Method getter = Class.forName(
                    ATTRIBUTE_MANAGER, false,
                    ItemLockFlatBridge.class.getClassLoader())
                    .getDeclaredMethod("getAllData");
            getter.setAccessible(true);
            Object result = getter.invoke(null);
            if (!(result instanceof Map<?, ?> data)) return null;
            // The id is boxed to Integer, so entries keyed by another number type are not found.
            Object entry = data.get(attributeId);
            if (entry == null) return null;
            double baseIncrement = readDouble(
                    entry, "baseIncrement", Double.NaN);
            double initValue = readDouble(
                    entry, "initValue", Double.NaN);
            // A non-positive or non-finite increment would divide by zero or flip the rank
            // formulas, so such scales are rejected.
            if (!Double.isFinite(baseIncrement) || baseIncrement <= 0.0D
                    || !Double.isFinite(initValue)) {
                return null;
            }
            return new Scale(initValue, baseIncrement);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static double readDouble(
            Object owner, String fieldName, double fallback) {
        try {
            // Only fields declared on the entry's own class are seen. Inherited fields fall back
            // to the default.
            Field field = owner.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(owner);
            return value instanceof Number number
                    ? number.doubleValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static double parseDoubleBetween(
            String source, String startMarker, String endMarker) {
        try {
            if (source == null || !source.contains(startMarker)
                    || !source.contains(endMarker)) {
                return 0.0D;
            }
            // Reads from the first start marker to the first end marker. For example,
            // "[level]12.5[levelEnd]" gives 12.5. If the end marker comes first, substring throws
            // and the catch returns 0.
            int start = source.indexOf(startMarker) + startMarker.length();
            int end = source.indexOf(endMarker);
            return Double.parseDouble(source.substring(start, end).trim());
        } catch (Throwable ignored) {
            return 0.0D;
        }
    }

    /**
     * Holds the two numbers of one attribute's rank formula, already checked as finite with a
     * positive increment.
     */
    private record Scale(double initValue, double baseIncrement) {
    }
}
