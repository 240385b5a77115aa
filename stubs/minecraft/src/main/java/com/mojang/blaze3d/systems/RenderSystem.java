// Stand-in for Minecraft's RenderSystem: its queue of render-thread calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RenderSystem {
	private static final Queue<RenderCall> QUEUE = new ConcurrentLinkedQueue<>();

	public static void recordRenderCall(RenderCall call) { QUEUE.add(call); }

	public static void replayQueue() {
		for (RenderCall call; (call = QUEUE.poll()) != null; ) call.execute();
	}
}
