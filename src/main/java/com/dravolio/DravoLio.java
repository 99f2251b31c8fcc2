/*
 * Forge mod entry point: the constructor adds a listener that passes the dispatcher and build
 * context from the command-registration event to DravoLioCommands, then asks BrushManager to
 * register its own event handlers.
 */
package com.dravolio;

import com.mojang.logging.LogUtils;

import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod(DravoLio.MOD_ID)
public final class DravoLio {
    public static final String MOD_ID = "dravolio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DravoLio() {
        RegisterCommandsEvent.BUS.addListener(DravoLio::registerCommands);
        BrushManager.registerEvents();
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        DravoLioCommands.register(event.getDispatcher(), event.getBuildContext());
    }
}
