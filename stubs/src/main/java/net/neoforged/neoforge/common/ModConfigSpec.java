// Stand-in for NeoForge 21.1's ModConfigSpec: values read from name = value lines, written with defaults when missing, written from this project's calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    /** Reads the file, clamping out-of-range numbers, and writes it back with every value, so missing ones get their defaults. */
    public void load(Path file) {
        try {
            values.forEach(ConfigValue::reset);
            // NeoForge keeps configs as TOML files read through NightConfig, while this stub reads
            // and writes plain name = value lines with no sections.
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                int equals = line.indexOf('=');
                if (line.startsWith("#") || equals < 0) continue;
                String name = line.substring(0, equals).trim(), text = line.substring(equals + 1).trim();
                values.stream().filter(value -> value.name.equals(name)).forEach(value -> value.read(text));
            }
            StringBuilder out = new StringBuilder();
            for (ConfigValue<?> value : values) out.append(value.comment == null ? "" : "# " + value.comment + "\n").append(value.name).append(" = ").append(value.value).append("\n");
            Files.createDirectories(file.getParent());
            Files.writeString(file, out);
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String text) { comment = text; return this; }
        public BooleanValue define(String name, boolean defaultValue) { return add(new BooleanValue(name, defaultValue)); }
        public IntValue defineInRange(String name, int defaultValue, int min, int max) { return add(new IntValue(name, defaultValue, min, max)); }
        public ModConfigSpec build() { return new ModConfigSpec(values); }

        private <T extends ConfigValue<?>> T add(T value) {
            value.comment = comment;
            comment = null;
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> {
        final String name;
        final T defaultValue;
        String comment;
        T value;

        ConfigValue(String name, T defaultValue) { this.name = name; this.defaultValue = this.value = defaultValue; }

        /**
         * Before any load this returns the default, whereas NeoForge throws because the config is
         * not loaded yet.
         */
        public T get() { return value; }
        /**
         * Only the held value changes here, while NeoForge also writes it into the loaded config.
         */
        public void set(T newValue) { value = newValue; }
        void reset() { value = defaultValue; }
        abstract void read(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) { super(name, defaultValue); }
        @Override void read(String text) { if (text.equals("true") || text.equals("false")) value = Boolean.parseBoolean(text); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String name, int defaultValue, int min, int max) { super(name, defaultValue); this.min = min; this.max = max; }
        @Override void read(String text) { try { value = Math.clamp(Long.parseLong(text), min, max); } catch (NumberFormatException ignored) {} }
    }
}
