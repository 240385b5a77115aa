package net.renretro.game.client.mod.ui.variable;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Named values a layout shows: "{name}" in a text stands for the value stored under that name.
 */
public class VariableStorage
{
	private final Map<String, Object> variables = new HashMap<>();

	public void store(String name, Object value)
	{
		variables.put(name, value);
	}

	@Nullable
	public Object get(String name)
	{
		return variables.get(name);
	}

	public String format(String text)
	{
		for (final var variable : variables.entrySet())
		{
			text = text.replace("{" + variable.getKey() + "}", String.valueOf(variable.getValue()));
		}
		return text;
	}
}
