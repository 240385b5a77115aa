// Stand-in for Minecraft's TransferState.
package net.minecraft.client.multiplayer;

public class TransferState {}
