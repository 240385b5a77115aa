// Stand-in for Minecraft's ToastComponent: renders toasts into strings.
package net.minecraft.client.gui.components.toasts;

import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
	private final Minecraft minecraft;
	private final Map<Toast, Long> toasts = new LinkedHashMap<>();

	public ToastComponent(Minecraft minecraft) { this.minecraft = minecraft; }
	public Minecraft getMinecraft() { return minecraft; }
	public synchronized void addToast(Toast toast) { toasts.put(toast, System.currentTimeMillis()); }

	/**
	 * Shows every toast at once; Minecraft queues toasts that don't fit on screen.
	 */
	public synchronized List<List<String>> render() {
		List<List<String>> shown = new ArrayList<>();
		long now = System.currentTimeMillis();
		toasts.entrySet().removeIf(e -> {
			GuiGraphics graphics = new GuiGraphics();
			boolean hide = e.getKey().render(graphics, this, now - e.getValue()) == Toast.Visibility.HIDE;
			if (!hide) shown.add(graphics.strings());
			return hide;
		});
		return shown;
	}
}
