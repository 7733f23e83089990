// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;

/**
 * A config's options: keys, defaults, comments and allowed values, in the order they were defined.
 * Values are read through each option's get() once the stand-in loader has loaded the file.
 */
public class ForgeConfigSpec {
    private enum Kind { BOOLEAN, INT, DOUBLE, LIST, OTHER }

    /** One option of the spec. */
    private static final class ValueSpec {
        final String key;
        final String comment;
        final Object defaultValue;
        final Kind kind;
        final Number min;
        final Number max;
        final Predicate<Object> elementValidator;

        ValueSpec(String key, String comment, Object defaultValue, Kind kind, Number min, Number max,
                Predicate<Object> elementValidator) {
            this.key = key;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.kind = kind;
            this.min = min;
            this.max = max;
            this.elementValidator = elementValidator;
        }

        /** The comment written above the key in the file. */
        String fileComment() {
            String range = min == null ? null : "Range: " + min + " ~ " + max;
            if (comment == null) return range;
            return range == null ? comment : comment + "\n" + range;
        }

        /** The value corrected into what the option allows: clamped into range, or the default. */
        Object correct(Object raw) {
            switch (kind) {
                case BOOLEAN:
                    return raw instanceof Boolean ? raw : defaultValue;
                case INT:
                    if (raw instanceof Integer || raw instanceof Long) {
                        long v = ((Number) raw).longValue();
                        return (int) Math.max(min.intValue(), Math.min(max.intValue(), v));
                    }
                    return defaultValue;
                case DOUBLE:
                    if (raw instanceof Number n) {
                        return Math.max(min.doubleValue(), Math.min(max.doubleValue(), n.doubleValue()));
                    }
                    return defaultValue;
                case LIST:
                    if (!(raw instanceof List<?> list)) return defaultValue;
                    List<Object> kept = new ArrayList<>();
                    for (Object o : list) {
                        if (elementValidator.test(o)) kept.add(o);
                    }
                    return kept;
                default:
                    return raw != null && raw.getClass() == defaultValue.getClass() ? raw : defaultValue;
            }
        }
    }

    private final List<ValueSpec> specs;
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ForgeConfigSpec(List<ValueSpec> specs, List<ConfigValue<?>> values) {
        this.specs = specs;
        this.values = values;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Stand-in internal: true once a config has been loaded into the spec. */
    public boolean isLoaded() { return loaded; }

    /**
     * Stand-in internal: puts every option into the config, corrected (missing or wrong values get
     * the default, numbers are clamped into range, invalid list elements dropped, unknown keys
     * removed) with its comment. Returns how many values were changed.
     */
    public int correct(CommentedConfig config) {
        int changed = 0;
        List<String> known = new ArrayList<>();
        for (ValueSpec s : specs) {
            known.add(s.key);
            Object raw = config.get(List.of(s.key));
            Object fixed = s.correct(raw);
            if (raw == null || !raw.equals(fixed)) {
                config.set(List.of(s.key), fixed);
                changed++;
            }
            config.setComment(List.of(s.key), s.fileComment());
        }
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            if (!known.contains(key)) {
                config.remove(List.of(key));
                changed++;
            }
        }
        return changed;
    }

    /** Stand-in internal: takes the option values from a corrected config; get() works from now on. */
    public void setConfig(CommentedConfig config) {
        for (int i = 0; i < specs.size(); i++) {
            ValueSpec s = specs.get(i);
            values.get(i).cached = s.correct(config.get(List.of(s.key)));
        }
        loaded = true;
    }

    /** Defines options, each after an optional comment(...) call. */
    public static class Builder {
        private final List<ValueSpec> specs = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String comment) {
            this.pendingComment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value, Object def, Kind kind, Number min, Number max,
                Predicate<Object> elementValidator) {
            for (ValueSpec s : specs) {
                if (s.key.equals(value.key)) throw new IllegalArgumentException("Duplicate config key " + value.key);
            }
            specs.add(new ValueSpec(value.key, pendingComment, def, kind, min, max, elementValidator));
            values.add(value);
            pendingComment = null;
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path), defaultValue, Kind.BOOLEAN, null, null, null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Objects.requireNonNull(defaultValue, "Default value can not be null");
            return add(new ConfigValue<T>(path), defaultValue, Kind.OTHER, null, null, null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            if (min > max) throw new IllegalArgumentException("Range min must be less then max.");
            return add(new IntValue(path), defaultValue, Kind.INT, min, max, null);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            if (min > max) throw new IllegalArgumentException("Range min must be less then max.");
            return add(new DoubleValue(path), defaultValue, Kind.DOUBLE, min, max, null);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return add(new ConfigValue<List<? extends T>>(path), List.copyOf(defaultValue), Kind.LIST, null, null,
                    elementValidator);
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(Collections.unmodifiableList(new ArrayList<>(specs)),
                    Collections.unmodifiableList(new ArrayList<>(values)));
        }
    }

    /** One option; get() gives its loaded value. */
    public static class ConfigValue<T> {
        final String key;
        ForgeConfigSpec spec;
        volatile Object cached;

        ConfigValue(String key) { this.key = key; }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return (T) cached;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key) { super(key); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String key) { super(key); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String key) { super(key); }
    }
}
