/*
 * Loads one menu version from the service in two steps: standalone elements first, then every menu
 * layout into the given repository. The returned future completes when all layouts are stored, or
 * exceptionally if either request fails.
 */
package net.renretro.game.client.mod.ui.repository;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import net.renretro.game.client.mod.client.RocketClientHandler;
import net.renretro.game.client.mod.ui.template.element.ElementTemplate;

/**
 * Fetches the menu layouts and standalone elements of one menu version from the service.
 */
public final class LayoutLoader
{
	private LayoutLoader()
	{
	}

	public static CompletableFuture<Void> loadLayouts(RocketClientHandler handler, int version, LayoutRepository repository)
	{
		// thenCompose makes the layout request wait until standalone elements are stored, and a
		// failed first step skips the layouts.
		return handler.getStandaloneElements(version)
				.thenAccept(elements -> {
					// A missing standalone document leaves the elements stored earlier as they
					// are.
					if (elements != null)
					{
						ElementTemplate.loadStandalone(toStream(elements));
					}
				})
				.thenCompose(ignored -> handler.getMenuLayouts(version))
				.thenAccept(layouts -> layouts.forEach(layout -> repository.loadLayout(toStream(layout))));
	}

	private static InputStream toStream(String document)
	{
		return new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8));
	}
}
