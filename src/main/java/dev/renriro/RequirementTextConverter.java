/*
 * Rewrites raw attribute requirement numbers inside a line of display text into flat ranks.
 * convert masks section-sign formatting codes so every index stays aligned with the original. It
 * then loads each attribute's id, initValue, baseIncrement and display name through the attribute
 * manager's getAllData. For every word-bounded alias, it converts up to three numbers in the
 * segment after it. Each accepted number becomes requiredRank's result. Replacements are sorted,
 * overlapping ones dropped, and the rest applied back to front on the original text. Reflective
 * lookups are cached: the getAllData method in a volatile field, and resolved fields per class.
 */
package dev.renriro;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RequirementTextConverter {
    private static final String ATTRIBUTE_MANAGER =
            "tn.nightbeam.ras.util.AttributeManager";

    /**
     * Matches an optionally signed decimal such as 12, 3.5, .5 or 1e3. The sign stays in the match
     * so the checks in convert can reject bonus values like +5.
     */
    private static final Pattern NUMBER =
            Pattern.compile(
                    "[-+]?(?:\\d+(?:\\.\\d+)?|\\.\\d+)(?:[eE][-+]?\\d+)?");
    /**
     * A section sign followed by one code character, ignoring case. It is used only to clean
     * display names into aliases.
     */
    private static final Pattern FORMAT_CODE =
            Pattern.compile("(?i)§[0-9A-FK-OR]");
    /**
     * Boundary tolerance, so a requirement landing exactly on a rank threshold is not pushed to
     * the next rank.
     */
    private static final double EPSILON = 1e-9D;
    /**
     * Built-in aliases for ids 1 to 8. They are added beside each attribute's display name and
     * also drive the cheap pre-check that runs before any reflection.
     */
    private static final Map<Integer, String[]> DEFAULT_ALIASES;
    /**
     * Per class, maps field names to resolved accessible fields. Only successful lookups are
     * stored, so a missing field is searched again on every call.
     */
    private static final Map<Class<?>, Map<String, Field>> FIELD_CACHE =
            new ConcurrentHashMap<>();
    /**
     * Volatile so that a method published inside the synchronized block of getAllDataMethod is
     * visible to threads that read it without locking.
     */
    private static volatile Method getAllData;

    static {
        Map<Integer, String[]> aliases = new HashMap<>();
        aliases.put(1, new String[]{"Vitality", "vitality"});
        aliases.put(2, new String[]{"Attack Power", "attack power", "attack_power"});
        aliases.put(3, new String[]{"Attack Speed", "attack speed", "attack_speed"});
        aliases.put(4, new String[]{"Protection", "protection"});
        aliases.put(5, new String[]{"Agility", "agility"});
        aliases.put(6, new String[]{"Fortitude", "fortitude"});
        aliases.put(7, new String[]{"Toughness", "toughness"});
        aliases.put(8, new String[]{"Exploration", "exploration"});
        DEFAULT_ALIASES = Collections.unmodifiableMap(aliases);
    }

    private RequirementTextConverter() {
    }

    public static String convert(String text) {
        // Empty text, text over 768 characters, or text with no digit returns untouched, which
        // skips all reflection for most lines.
        if (text == null || text.isEmpty() || text.length() > 768
                || !containsDigit(text)) {
            return text;
        }
        // masked, lower and text have equal lengths. Masking only overwrites characters and
        // lowerCase maps them one by one, so an offset found in one string is valid in all three.
        String masked = maskFormattingCodes(text);
        String lower = lowerCase(masked);
        if (!looksLikePossibleAttributeLine(lower)) return text;

        List<AttributeInfo> attributes = readAttributes();
        if (attributes.isEmpty()) return text;
        // Computed once for the whole line. Outside a requirement context, only unsigned values
        // that sit right after an alias are converted.
        boolean requirementContext = isRequirementContext(lower);
        List<Replacement> replacements = new ArrayList<>();

        for (AttributeInfo info : attributes) {
            // Attributes without a usable scale contribute no aliases to the search, though their
            // aliases still end other attributes' segments.
            if (info.increment <= 0.0D || !Double.isFinite(info.increment)
                    || !Double.isFinite(info.initialValue)) {
                continue;
            }
            for (String alias : info.aliases) {
                String needle = lowerCase(alias);
                int cursor = 0;
                while (cursor < lower.length()) {
                    int found = lower.indexOf(needle, cursor);
                    if (found < 0) break;
                    int after = found + needle.length();
                    cursor = after;
                    // The cursor has already moved past this hit, so skipping a non-boundary match
                    // cannot loop. For example, attribute_1 is not matched inside attribute_12
                    // because the following 2 is a word character.
                    if (!isWordBoundary(lower, found - 1)
                            || !isWordBoundary(lower, after)) {
                        continue;
                    }
                    // The segment ends at the newline or at the next alias preceded by a word
                    // boundary, so numbers belonging to a later attribute on the same line are not
                    // taken.
                    int end = findSegmentEnd(lower, after, attributes);
                    Matcher matcher = NUMBER.matcher(masked);
                    matcher.region(after, end);
                    int converted = 0;
                    // Counts only numbers actually converted or already equal to their rank.
                    // Skipped numbers do not use up the limit of three.
                    while (matcher.find() && converted < 3) {
                        int start = matcher.start();
                        int numberEnd = matcher.end();
                        if (isFormattingCodeNumber(text, start)) continue;
                        String original = text.substring(start, numberEnd);
                        String between = masked.substring(after, start);
                        // Outside a requirement context, the first number decides the whole
                        // segment. It must be unsigned and separated from the alias only by a
                        // short run of separators, otherwise scanning this segment stops. For
                        // example, "Agility: 15" passes while "Agility +15" stops.
                        if (!requirementContext
                                && (original.startsWith("+")
                                || original.startsWith("-")
                                || !looksLikeBareRequirementValue(between))) {
                            break;
                        }
                        // Numbers already labelled as a rank or level are left as written.
                        if (looksLikeAlreadyFlatLabel(lower, start)) {
                            continue;
                        }
                        double value;
                        try {
                            value = Double.parseDouble(
                                    masked.substring(start, numberEnd));
                        } catch (NumberFormatException ignored) {
                            continue;
                        }
                        if (!Double.isFinite(value)) continue;
                        long rank = requiredRank(
                                value, info.initialValue, info.increment);
                        if (rank < 1L) continue;
                        String replacement = Long.toString(rank);
                        // A number whose text already equals its rank, such as 1 under any
                        // initialValue of 1 or more, counts as converted but produces no
                        // replacement.
                        if (!original.equals(replacement)) {
                            replacements.add(new Replacement(
                                    start, numberEnd, replacement));
                        }
                        converted++;
                    }
                }
            }
        }

        if (replacements.isEmpty()) return text;
        replacements.sort(Comparator
                .comparingInt((Replacement value) -> value.start)
                .thenComparingInt(value -> value.end));
        List<Replacement> safe = new ArrayList<>();
        int lastEnd = -1;
        for (Replacement replacement : replacements) {
            // Overlaps arise when several aliases reach the same number. For example, a display
            // name Vitality and the default alias vitality lowercase to the same needle and
            // produce identical spans. The earliest start wins and the later duplicate is dropped.
            if (replacement.start < lastEnd) continue;
            safe.add(replacement);
            lastEnd = replacement.end;
        }
        StringBuilder output = new StringBuilder(text);
        // Replacing from the last span backwards keeps the start offsets of earlier spans valid,
        // even when a rank string is shorter or longer than the number it replaces.
        for (int index = safe.size() - 1; index >= 0; index--) {
            Replacement replacement = safe.get(index);
            output.replace(
                    replacement.start, replacement.end, replacement.value);
        }
        return output.toString();
    }

    /**
     * Smallest rank R with initialValue + increment * (R - 1) at or above required, or -1 for
     * unusable inputs. For example, with initial 10 and increment 2, required 15 gives ceil(2.5) =
     * 3 steps, so rank 4. Required 14 gives exactly 2 steps, so rank 3.
     */
    public static long requiredRank(
            double required, double initialValue, double increment) {
        if (!Double.isFinite(required) || !Double.isFinite(initialValue)
                || !Double.isFinite(increment) || increment <= 0.0D) {
            return -1L;
        }
        // Requirements at or below the starting value, including negative ones, need only rank 1.
        if (required <= initialValue + EPSILON) return 1L;
        long steps = (long) Math.ceil(
                (required - initialValue) / increment - EPSILON);
        return Math.max(1L, steps + 1L);
    }

    private static List<AttributeInfo> readAttributes() {
        try {
            Method getter = getAllDataMethod();
            if (getter == null) return Collections.emptyList();
            Object value = getter.invoke(null);
            if (!(value instanceof Map<?, ?> map) || map.isEmpty()) {
                return Collections.emptyList();
            }
            List<AttributeInfo> output = new ArrayList<>(map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object data = entry.getValue();
                if (data == null) continue;
                // The map key is preferred as the id. The attributeId field is used only when the
                // key is null or non-numeric text, and a result of -1 skips the entry.
                int id = asInt(entry.getKey(),
                        readNumber(data, "attributeId", -1D));
                if (id <= 0) continue;
                double increment = readNumber(
                        data, "baseIncrement", Double.NaN);
                double initialValue = readNumber(data, "initValue", Double.NaN);
                String displayName = readString(data, "displayName");
                // Insertion order is the cleaned display name, its underscore form, the defaults
                // for the id, then attribute_ plus the id. The set drops only exact duplicates, so
                // case variants remain. For example, a formatted display name Attack Power yields
                // Attack Power and Attack_Power.
                Set<String> aliases = new LinkedHashSet<>();
                if (displayName != null && !displayName.trim().isEmpty()) {
                    String clean = stripFormatting(displayName).trim();
                    if (!clean.isEmpty()) {
                        aliases.add(clean);
                        aliases.add(clean.replace(' ', '_'));
                    }
                }
                String[] defaults = DEFAULT_ALIASES.get(id);
                if (defaults != null) Collections.addAll(aliases, defaults);
                aliases.add("attribute_" + id);
                output.add(new AttributeInfo(
                        id, initialValue, increment,
                        new ArrayList<>(aliases)));
            }
            return output;
        } catch (Throwable ignored) {
            return Collections.emptyList();
        }
    }

    /**
     * Double-checked locking: the volatile read avoids the lock once the method is cached. A
     * failed lookup is not cached, so every later call retries it. getMethod only finds public
     * methods.
     */
    private static Method getAllDataMethod() {
        Method cached = getAllData;
        if (cached != null) return cached;
        synchronized (RequirementTextConverter.class) {
            if (getAllData != null) return getAllData;
            try {
                Method lookedUp = Class.forName(
                        ATTRIBUTE_MANAGER, false,
                        RequirementTextConverter.class.getClassLoader())
                        .getMethod("getAllData");
                lookedUp.setAccessible(true);
                getAllData = lookedUp;
                return lookedUp;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    private static double readNumber(
            Object owner, String fieldName, double fallback) {
        try {
            Field field = field(owner.getClass(), fieldName);
            if (field == null) return fallback;
            Object value = field.get(owner);
            return value instanceof Number number
                    ? number.doubleValue() : fallback;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static String readString(Object owner, String fieldName) {
        try {
            Field field = field(owner.getClass(), fieldName);
            if (field == null) return null;
            Object value = field.get(owner);
            return value == null ? null : value.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the class and its superclasses for the field. A missing field on one level moves up
     * a level, but any other error, such as setAccessible being refused, returns null without
     * caching.
     */
    private static Field field(Class<?> type, String fieldName) {
        Map<String, Field> cache = FIELD_CACHE.computeIfAbsent(
                type, ignored -> new ConcurrentHashMap<>());
        Field cached = cache.get(fieldName);
        if (cached != null) return cached;
        for (Class<?> current = type; current != null;
                current = current.getSuperclass()) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                cache.put(fieldName, field);
                return field;
            } catch (NoSuchFieldException ignored) {
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * A numeric key uses its int value, and a string key such as "3" parses to 3. Otherwise a
     * finite fallback is truncated toward zero.
     */
    private static int asInt(Object key, double fallback) {
        if (key instanceof Number number) return number.intValue();
        if (key != null) {
            try {
                return Integer.parseInt(key.toString());
            } catch (NumberFormatException ignored) {
            }
        }
        return Double.isFinite(fallback) ? (int) fallback : -1;
    }

    private static boolean containsDigit(String text) {
        for (int index = 0; index < text.length(); index++) {
            if (Character.isDigit(text.charAt(index))) return true;
        }
        return false;
    }

    /**
     * Lets a line through on requirement words, any default alias, attribute_, or a colon or
     * equals sign. A display name absent from the defaults therefore passes only through one of
     * the other tests.
     */
    private static boolean looksLikePossibleAttributeLine(String lower) {
        if (isRequirementContext(lower)) return true;
        for (String[] aliases : DEFAULT_ALIASES.values()) {
            for (String alias : aliases) {
                if (lower.contains(alias.toLowerCase(Locale.ROOT))) return true;
            }
        }
        return lower.contains("attribute_")
                || lower.indexOf(':') >= 0 || lower.indexOf('=') >= 0;
    }

    /**
     * Substring checks on the lowercased line, covering English words, several non-English stems
     * and a few specific symbol characters.
     */
    private static boolean isRequirementContext(String lower) {
        // 0xD83D is the high surrogate shared by many emoji (e.g. the lock symbol)
        return lower.contains("require") || lower.contains("requer")
                || lower.contains("necess") || lower.contains("minimum")
                || lower.contains("mínim") || lower.contains("locked")
                || lower.contains("unmet") || lower.indexOf(0xD83D) >= 0
                || lower.indexOf(0x2717) >= 0 || lower.indexOf(0x2718) >= 0
                || lower.indexOf(0x2713) >= 0 || lower.indexOf(0x2714) >= 0;
    }

    /**
     * Accepts only a gap of up to 16 characters made of whitespace and separators such as ": ", "
     * >= " or " (". Any plus or percent sign rejects the gap, and an empty gap passes.
     */
    private static boolean looksLikeBareRequirementValue(String between) {
        String trimmed = between.trim();
        if (trimmed.length() > 16) return false;
        if (trimmed.indexOf('+') >= 0 || trimmed.indexOf('%') >= 0) return false;
        for (int index = 0; index < trimmed.length(); index++) {
            char value = trimmed.charAt(index);
            if (!Character.isWhitespace(value) && value != ':'
                    && value != '=' && value != '-' && value != '–'
                    && value != '—' && value != '>' && value != '/'
                    && value != '[' && value != '(') {
                return false;
            }
        }
        return true;
    }

    private static boolean looksLikeAlreadyFlatLabel(
            String lower, int numberStart) {
        // Examines up to 14 trimmed characters before the number. "Rank 3" and "level 3" are
        // caught, but "level: 3" is not, because the text then ends with a colon.
        int start = Math.max(0, numberStart - 14);
        String before = lower.substring(start, numberStart).trim();
        return before.endsWith("rank") || before.endsWith("level")
                || before.endsWith("nível") || before.endsWith("lvl")
                || before.endsWith("rk");
    }

    private static int findSegmentEnd(
            String lower, int after, List<AttributeInfo> attributes) {
        // Only the left side of a later alias is checked for a word boundary, so an alias that is
        // merely a prefix of a longer word also ends the segment.
        int end = lower.length();
        int newline = lower.indexOf('\n', after);
        if (newline >= 0) end = newline;
        for (AttributeInfo attribute : attributes) {
            for (String alias : attribute.aliases) {
                int index = lower.indexOf(lowerCase(alias), after);
                if (index >= 0 && index < end
                        && isWordBoundary(lower, index - 1)) {
                    end = index;
                }
            }
        }
        return end;
    }

    private static boolean isWordBoundary(String text, int index) {
        // Positions outside the string count as boundaries, so an alias at the very start or end
        // of the line still matches. Underscore counts as a word character.
        if (index < 0 || index >= text.length()) return true;
        char value = text.charAt(index);
        return !Character.isLetterOrDigit(value) && value != '_';
    }

    private static boolean isFormattingCodeNumber(
            String original, int index) {
        // Reads the unmasked text, so it only looks at the character right before the number's
        // start.
        return index > 0 && original.charAt(index - 1) == '§';
    }

    private static String maskFormattingCodes(String text) {
        char[] chars = text.toCharArray();
        // Stops one short of the end, so a trailing lone section sign is left as is. The extra
        // increment skips the code character just blanked.
        for (int index = 0; index + 1 < chars.length; index++) {
            if (chars[index] == '§') {
                chars[index] = ' ';
                chars[index + 1] = ' ';
                index++;
            }
        }
        return new String(chars);
    }

    /**
     * Lowercasing one char at a time keeps the length, which String.toLowerCase does not guarantee
     * for every character. This preserves the index alignment that convert relies on.
     */
    private static String lowerCase(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = Character.toLowerCase(chars[index]);
        }
        return new String(chars);
    }

    private static String stripFormatting(String text) {
        // Removes every section-sign code from a display name before it becomes an alias.
        return FORMAT_CODE.matcher(text).replaceAll("");
    }

    /**
     * One attribute's data, read afresh on each convert call. Its aliases may include case
     * variants that lowercase to the same needle.
     */
    private static final class AttributeInfo {
        final int id;
        final double initialValue;
        final double increment;
        final List<String> aliases;

        AttributeInfo(
                int id, double initialValue, double increment,
                List<String> aliases) {
            this.id = id;
            this.initialValue = initialValue;
            this.increment = increment;
            this.aliases = aliases;
        }
    }

    /**
     * A half-open span [start, end) of the original text, together with the rank string that
     * replaces it.
     */
    private static final class Replacement {
        final int start;
        final int end;
        final String value;

        Replacement(int start, int end, String value) {
            this.start = start;
            this.end = end;
            this.value = value;
        }
    }
}
