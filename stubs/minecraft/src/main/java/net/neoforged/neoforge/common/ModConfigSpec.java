// Stand-in for NeoForge's ModConfigSpec: values are their defaults.
package net.neoforged.neoforge.common;

import java.util.function.Function;
import net.neoforged.fml.config.IConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec implements IConfigSpec {
	public static class Builder {
		public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) { return Pair.of(consumer.apply(this), new ModConfigSpec()); }
		public Builder comment(String comment) { return this; }
		public Builder push(String path) { return this; }
		public Builder pop() { return this; }
		public <T> ConfigValue<T> define(String path, T defaultValue) { return new ConfigValue<>(defaultValue); }
		public IntValue defineInRange(String path, int defaultValue, int min, int max) { return new IntValue(defaultValue); }
	}

	public static class ConfigValue<T> {
		private final T defaultValue;

		ConfigValue(T defaultValue) { this.defaultValue = defaultValue; }
		/**
		 * This stub always returns the default, where NeoForge returns the value loaded from the
		 * config file.
		 */
		public T get() { return defaultValue; }
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(int defaultValue) { super(defaultValue); }
	}
}
