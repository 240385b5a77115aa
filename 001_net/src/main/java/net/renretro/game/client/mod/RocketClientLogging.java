package net.renretro.game.client.mod;

import net.renretro.client.impl.shaded.shade.io.vertx.core.logging.SLF4JLogDelegateFactory;

/**
 * Sends the Rocket client's logging to the game's log.
 */
public final class RocketClientLogging {

    private RocketClientLogging() {
    }

    public static void init() {
        // The client's Vert.x is shaded and would otherwise log through java.util.logging.
        System.setProperty("vertx.logger-delegate-factory-class-name", SLF4JLogDelegateFactory.class.getName());
    }
}
