/*
 * Defines a menu read by Gson from JSON and builds a Screen for it. The screen resolves each
 * element when it is initialised, stacking buttons and texts down the middle, and draws the title
 * and texts on every frame. Values from the VariableStorage are put into the title once, when the
 * screen is created, and into element texts on each init.
 */
package net.renretro.game.client.mod.ui.template.layout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.renretro.game.client.mod.ui.template.element.ElementTemplate;
import net.renretro.game.client.mod.ui.variable.VariableStorage;

/**
 * A menu layout: a title and elements shown one under another.
 */
public class LayoutTemplate
{
	private String id;
	private String title;
	/**
	 * Gson uses the default constructor, so a layout without elements keeps this empty list.
	 */
	private List<ElementTemplate> elements = new ArrayList<>();

	public String getId()
	{
		return id;
	}

	public Screen createScreen(VariableStorage storage)
	{
		// A null storage gets a new empty one, so placeholders in the title and texts stay as
		// written.
		final var variables = storage == null ? new VariableStorage() : storage;
		return new LayoutScreen(Component.literal(variables.format(Component.translatable(title).getString())), variables);
	}

	/**
	 * An inner class, so the screen reads the elements of the layout that created it.
	 */
	private class LayoutScreen extends Screen
	{
		private final VariableStorage storage;
		private final List<String> texts = new ArrayList<>();
		private final List<Integer> textRows = new ArrayList<>();

		private LayoutScreen(Component title, VariableStorage storage)
		{
			super(title);
			this.storage = storage;
		}

		@Override
		protected void init()
		{
			super.init();
			// init runs again when the screen is resized; clearing stops texts from the last build
			// being drawn twice.
			texts.clear();
			textRows.clear();
			// y starts at 40 below the title: button, text, button lands at 40, 64 and 76, as
			// buttons take 24 pixels and texts 12.
			int y = 40;

			for (final var template : elements)
			{
				final var element = template.resolve();

				if (element == null)
				{
					continue;
				}

				if (element.isButton())
				{
					addRenderableWidget(element.createButton(this, storage, width / 2 - 100, y));
					y += 24;
				}
				else
				{
					texts.add(element.getText(storage));
					textRows.add(y);
					y += 12;
				}
			}
		}

		@Override
		public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
		{
			// Widgets are drawn first, then the centred title at y 15 and each text at the row
			// saved for it in init.
			super.render(guiGraphics, mouseX, mouseY, partialTick);
			guiGraphics.drawCenteredString(font, title, width / 2, 15, 0xFFFFFF);

			for (int i = 0; i < texts.size(); i++)
			{
				guiGraphics.drawCenteredString(font, texts.get(i), width / 2, textRows.get(i), 0xFFFFFF);
			}
		}
	}
}
