// Stand-in for Minecraft's RenderCall.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
	void execute();
}
