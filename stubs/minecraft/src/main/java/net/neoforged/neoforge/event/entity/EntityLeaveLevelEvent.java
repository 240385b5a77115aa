// Stand-in for NeoForge's EntityLeaveLevelEvent.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this stub carries only the entity, with no level.
 */
public class EntityLeaveLevelEvent extends Event {
	private final Entity entity;

	public EntityLeaveLevelEvent(Entity entity) { this.entity = entity; }
	public Entity getEntity() { return entity; }
}
