// Stand-in for the game's and NeoForge's start; reads commands from stdin.
package stub.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import java.io.*;
import java.util.*;
import net.minecraft.client.*;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.*;

public class GameRunner {
	public static void main(String[] args) throws Exception {
		start(args);
		System.out.println("ready\n>");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; System.out.println(">"), System.out.flush())
			command(line.trim());
		System.exit(0);
	}

	/** The game's and NeoForge's start: the player's game with the mod constructed and set up, on the title screen. */
	public static void start(String[] args) throws Exception {
		List<String> options = new ArrayList<>(List.of(args));
		Class<?> modClass = Class.forName(options.remove(options.size() - 1));
		int name = options.indexOf("--name"), uuid = options.indexOf("--uuid");
		String modId = modClass.getAnnotation(Mod.class).value();
		Component.loadLanguage("minecraft");
		Component.loadLanguage(modId);
		Minecraft mc = new Minecraft(new User(name < 0 ? "Player" : options.get(name + 1),
				UUID.fromString(uuid < 0 ? "6f1b3c0e-2a4d-4c1e-9b7a-1d2e3f405060" : options.get(uuid + 1))), options.contains("--offline"));
		IEventBus modBus = BusBuilder.builder().build();
		// Only a constructor taking exactly (ModContainer, IEventBus) is accepted here, whereas
		// NeoForge also accepts mod constructors with fewer or other injectable parameters.
		modClass.getConstructor(ModContainer.class, IEventBus.class).newInstance(new ModContainer(modId), modBus);
		// Only client setup is posted, whereas NeoForge also posts other mod lifecycle events,
		// such as common setup, before it.
		modBus.post(new FMLClientSetupEvent());
		mc.setScreen(new TitleScreen());
		RenderSystem.replayQueue();
	}

	/** Runs one command, then the queued render calls. */
	public static void command(String command) throws InterruptedException {
		Minecraft mc = Minecraft.getInstance();
		String arg = command.replaceFirst("^\\S+ ?", "");
		Screen screen = mc.screen;
		List<Button> buttons = new ArrayList<>();
		if (screen != null) screen.children().forEach(c -> { if (c instanceof Button b) buttons.add(b); });
		if (command.equals("show")) {
			GuiGraphics graphics = new GuiGraphics();
			if (screen != null) screen.render(graphics, 0, 0, 0);
			System.out.println("screen: " + (screen == null ? "none" : screen.getTitle().getString()));
			graphics.strings().forEach(s -> System.out.println("text: " + s));
			buttons.forEach(b -> System.out.println("button: " + b.getMessage().getString() + (b.active ? "" : " (inactive)")));
			mc.getToasts().render().forEach(s -> System.out.println("toast: " + String.join(" | ", s)));
		} else if (command.startsWith("click ")) {
			Button button = buttons.stream().filter(b -> b.active && b.getMessage().getString().equals(arg)).findFirst().orElse(null);
			System.out.println((button == null ? "no button " : "clicked ") + arg);
			if (button != null) button.onPress();
		} else if (command.equals("join")) {
			NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(mc.player = new LocalPlayer()));
			mc.setScreen(null);
		} else if (command.equals("leave")) {
			NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(mc.player));
			mc.player = null;
			mc.setScreen(null);
		} else if (command.startsWith("wait ")) {
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(arg) * 1000); System.currentTimeMillis() < end; RenderSystem.replayQueue())
				Thread.sleep(50);
		} else if (command.equals("quit")) {
			System.exit(0);
		} else if (!command.isEmpty()) {
			System.out.println("unknown command " + command);
		}
		RenderSystem.replayQueue();
	}
}
