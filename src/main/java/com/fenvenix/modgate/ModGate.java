/*
 * Loads the configuration, registers the network payload types, builds a ModChecker around that
 * config and then registers commands with both, in that order. The config and checker live in
 * static fields whose getters return null until onInitialize has run.
 */
package com.fenvenix.modgate;

import com.fenvenix.modgate.command.ModGateCommands;
import com.fenvenix.modgate.config.ModConfig;
import com.fenvenix.modgate.network.NetworkHandler;
import com.fenvenix.modgate.server.ModChecker;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModGate implements ModInitializer {

    public static final String MOD_ID = "modgate";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static ModConfig config;
    private static ModChecker modChecker;

    @Override
    public void onInitialize() {
        LOGGER.info("ModGate initialized with networking support!");

        // Load configuration
        config = new ModConfig();
        config.load();

        // Register network packets
        NetworkHandler.registerPayloads();

        // Initialize mod checker
        modChecker = new ModChecker(config);
        // The checker and the commands share the one config instance loaded above, and the
        // commands receive the checker only after its initialize() call.
        modChecker.initialize();

        // Register commands
        ModGateCommands.initialize(config, modChecker);

        LOGGER.info("ModGate fully initialized!");
    }

    public static ModConfig getConfig() {
        return config;
    }

    public static ModChecker getModChecker() {
        return modChecker;
    }
}
