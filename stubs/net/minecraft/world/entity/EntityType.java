// Stand-in for Minecraft's EntityType: a kind of entity, registered under its identifier.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class EntityType {
    public static final EntityType PLAYER = new EntityType(Identifier.withDefaultNamespace("player"));

    public EntityType(Identifier id) {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, id, this);
    }
}
