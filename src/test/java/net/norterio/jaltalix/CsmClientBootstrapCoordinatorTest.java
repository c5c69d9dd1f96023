/*
 * Starts the mod's NeoForge entry with a game directory that does not exist, then checks what is
 * left behind: no key mappings or reload listeners on the mod bus, a zero native handle after a
 * client tick, no playback controller and no config file. ModelAdapter.instance is still set
 * afterwards.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mojang.blaze3d.platform.Window;
import jaltalix.ModelAdapter;
import jaltalix.NativeContext;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.norterio.jaltalix.neoforge.JaltaLixNeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A game whose engine cannot start: the mod undoes its set-up and listens to nothing.
 */
class CsmClientBootstrapCoordinatorTest {
    @Test
    void aFailingEngineStartShutsDownAndRegistersNoListeners(@TempDir Path configDir) {
        new Minecraft(new Window(854, 480, 2));
        // The game directory points at a folder the temp dir never creates, while the config
        // directory is the temp dir itself, so any config that was written would show up there.
        FMLPaths.GAMEDIR.set(configDir.resolve("missing"));
        FMLPaths.CONFIGDIR.set(configDir);
        IEventBus modBus = BusBuilder.builder().build();

        new JaltaLixNeoForge(modBus);
        assertEquals(0, modBus.post(new RegisterKeyMappingsEvent()).getMappings().size());
        assertEquals(0, modBus.post(new AddClientReloadListenersEvent()).getListeners().size());
        // A client tick is posted so that any tick handler that had been registered would run
        // before the checks.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertEquals(0, NativeContext.handle);
        assertNull(CsmGameplayPlaybackAccess.controller());
        assertNotNull(ModelAdapter.instance);
        assertFalse(Files.exists(configDir.resolve("jaltalix-client.json")));
    }
}
