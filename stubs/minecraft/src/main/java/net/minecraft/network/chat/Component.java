// Stand-in for Minecraft's Component: literal or en_us.json-translated text.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import java.io.*;
import java.util.*;

public class Component implements FormattedText {
	private static final Map<String, String> LANGUAGE = new HashMap<>();
	private final String text;
	private final Object[] args;

	private Component(String text, Object[] args) { this.text = text; this.args = args; }
	public static Component literal(String text) { return new Component(text, null); }
	public static Component translatable(String key, Object... args) { return new Component(key, args); }

	public static void loadLanguage(String namespace) throws IOException {
		try (InputStream in = Component.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
			if (in != null) new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Map.class).forEach((k, v) -> LANGUAGE.put((String) k, (String) v));
		}
	}

	public String getString() {
		if (args == null) return text;
		// Uses String.format, so any specifier works; Minecraft's translatable text handles only
		// %s, %n$s and %%.
		return String.format(LANGUAGE.getOrDefault(text, text), Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray());
	}
}
