package net.renretro.game.client.mod.ui.repository;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import net.renretro.game.client.mod.ui.template.layout.LayoutTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The loaded layouts by id. A layout loaded again under the same id replaces the earlier one.
 */
public class LayoutRepository
{
	private static final Gson GSON = new Gson();

	private final Map<String, LayoutTemplate> layouts = new ConcurrentHashMap<>();

	public void loadLayout(InputStream inputStream)
	{
		final var layout = GSON.fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8), LayoutTemplate.class);
		layouts.put(layout.getId(), layout);
	}

	@Nullable
	public LayoutTemplate getLayout(String id)
	{
		return layouts.get(id);
	}
}
