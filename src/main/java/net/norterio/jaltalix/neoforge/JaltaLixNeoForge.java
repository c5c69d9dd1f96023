/*
 * Mod entry point that runs the shared initialization on every side and builds the client wiring
 * only on the client distribution, passing it the mod event bus.
 */
package net.norterio.jaltalix.neoforge;

import net.norterio.jaltalix.JaltaLix;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("jaltalix")
public final class JaltaLixNeoForge {
    public JaltaLixNeoForge(IEventBus eventBus) {
        JaltaLix.init();
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            new JaltaLixNeoForgeClient(eventBus);
        }
    }
}
