/*
 * Gates joining players on their reported client mod list. On join, the server records a start
 * time and asks the client for its mods. The response handler compares the reported id-to-hash map
 * with the configured required set, and on a mismatch sends the required list back and then
 * disconnects the player after a delay. A daemon thread polls once a second and disconnects
 * players who have not passed within the timeout. The two static concurrent maps are shared by the
 * network callbacks, the polling thread and reloadConfig, and initialize must run before any of
 * this takes effect.
 */
package com.fenvenix.modgate.server;

import com.fenvenix.modgate.config.ModConfig;
import com.fenvenix.modgate.network.NetworkHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModGate Checker");
    /**
     * Holds only players whose mod list matched; the value is always true, so the timeout check
     * reads presence alone.
     */
    private static final Map<UUID, Boolean> checkedPlayers = new ConcurrentHashMap<>();
    /**
     * Join time in epoch milliseconds per player; an entry leaves on disconnect, on reload for
     * passed players, or when the timeout fires.
     */
    private static final Map<UUID, Long> playerCheckTimes = new ConcurrentHashMap<>();
    /**
     * Milliseconds; with one-second polling and a strict greater-than test, an unanswered player
     * is dropped roughly 10 to 11 seconds after joining.
     */
    private static final long CHECK_TIMEOUT = 10000;
    
    private final ModConfig config;
    /**
     * Volatile because it is written by join events and read from the timeout thread; it stays
     * null until a player has joined.
     */
    private volatile MinecraftServer server;

    public ModChecker(ModConfig config) {
        this.config = config;
    }

    /**
     * Registers three handlers and starts one polling thread, so calling it more than once would
     * add duplicate handlers and threads.
     */
    public void initialize() {
        // Register connection event
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Refreshed on each join; both the delayed kick and the timeout thread need it to
            // schedule work on the server thread.
            this.server = server;
            class_3222 player = handler.method_32311();
            UUID playerId = player.method_5667();
            
            // Record the time when we start checking this player
            playerCheckTimes.put(playerId, System.currentTimeMillis());
            
            // Send mod check request
            NetworkHandler.sendModCheckRequest(player);
            LOGGER.info("Requesting mod list from player: {}", player.method_5477().getString());
        });
        
        // Register mod list response receiver
        ServerPlayNetworking.registerGlobalReceiver(
            NetworkHandler.ModListResponsePayload.ID, 
            (payload, context) -> {
                class_3222 player = context.player();
                UUID playerId = player.method_5667();
                
                // Validate mods
                Map<String, String> playerMods = payload.modHashes();
                boolean isValid = validatePlayerMods(playerMods);
                
                // A failed player is never added to checkedPlayers and keeps their start time, so
                // the timeout thread still drops them if the delayed disconnect does not happen.
                if (isValid) {
                    checkedPlayers.put(playerId, true);
                    LOGGER.info("Player {} passed mod check", player.method_5477().getString());
                } else {
                    kickPlayerWithModScreen(player, playerMods);
                }
            }
        );
        
        // Player disconnect cleanup
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            UUID playerId = handler.method_32311().method_5667();
            // Clearing both entries stops the timeout thread from acting on a player who already
            // left and keeps the maps from growing.
            checkedPlayers.remove(playerId);
            playerCheckTimes.remove(playerId);
        });
        
        // Start timeout checker
        startTimeoutChecker();
    }

    /**
     * Requires an exact match in both directions: every configured id with an equal hash, and no
     * other ids. For example, required {a=h1} with reported {a=h1, b=h2} passes the first loop but
     * fails on b, and reported {a=h9} fails on a. An empty reported map passes only when the
     * required map is also empty.
     */
    private boolean validatePlayerMods(Map<String, String> playerMods) {
        Map<String, String> requiredModsFlat = config.getRequiredModsFlat();
        
        // Check that player has all required mods
        for (Map.Entry<String, String> entry : requiredModsFlat.entrySet()) {
            String modName = entry.getKey();
            String requiredHash = entry.getValue();
            
            String playerHash = playerMods.get(modName);
            if (playerHash == null || !playerHash.equals(requiredHash)) {
                LOGGER.warn("Player missing or has wrong version of mod: {} (expected: {}, got: {})", 
                           modName, requiredHash, playerHash);
                return false;
            }
        }
        
        // Check that player doesn't have any extra mods
        for (String playerModName : playerMods.keySet()) {
            if (!requiredModsFlat.containsKey(playerModName)) {
                LOGGER.warn("Player has extra mod that is not allowed: {}", playerModName);
                return false;
            }
        }
        
        return true;
    }

    private void kickPlayerWithModScreen(class_3222 player, Map<String, String> playerMods) {
        // Send required mods list with versions to client for display
        Map<String, String> requiredModsFlat = config.getRequiredModsFlat();
        Map<String, String> serverModVersions = config.getRequiredModVersions();
        // The list goes out before the delayed disconnect so it can reach the client before the
        // connection closes.
        NetworkHandler.sendModListWithVersions(player, requiredModsFlat, serverModVersions);
        LOGGER.info("Sent required mods list with versions to player: {}", player.method_5477().getString());
        
        // Half a second later, on the server thread, which is not held up meanwhile
        CompletableFuture.delayedExecutor(500, TimeUnit.MILLISECONDS, server).execute(() -> {
            // Disconnect the player if the connection is still open
            if (player.field_13987 != null && player.field_13987.method_48106()) {
                player.field_13987.method_52396(class_2561.method_43470("ModGate: Mod verification failed"));
                LOGGER.info("Disconnected player {} due to mod verification failure", 
                           player.method_5477().getString());
            }
        });
    }
    
    private void startTimeoutChecker() {
        // Loops until interrupted; removeIf runs on this thread, while each disconnect is handed
        // to the server thread through server.execute.
        Thread timeoutThread = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(1000);
                    
                    long currentTime = System.currentTimeMillis();
                    playerCheckTimes.entrySet().removeIf(entry -> {
                        UUID playerId = entry.getKey();
                        long checkTime = entry.getValue();
                        
                        // If player has been checking for too long, kick them
                        if (currentTime - checkTime > CHECK_TIMEOUT && !checkedPlayers.containsKey(playerId)) {
                            server.execute(() -> {
                                class_3222 player = findPlayerById(playerId);
                                // Null when the player is no longer in the player list by the time
                                // the task runs.
                                if (player != null) {
                                    player.field_13987.method_52396(class_2561.method_43470("ModGate: ModGate mod is required but not found on client"));
                                    LOGGER.warn("Player {} kicked - ModGate mod not found (no response to mod check)", 
                                               player.method_5477().getString());
                                }
                            });
                            // Returning true drops the entry at once, so each player is scheduled
                            // for disconnect only once, even though the server-thread task runs
                            // later.
                            return true;
                        }
                        return false;
                    });
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        
        // Daemon, so this thread does not keep the JVM alive at shutdown.
        timeoutThread.setDaemon(true);
        timeoutThread.start();
    }
    
    private class_3222 findPlayerById(UUID playerId) {
        if (server != null) {
            return server.method_3760().method_14602(playerId);
        }
        return null;
    }
    
    /**
     * Passed players are dropped from both maps without being checked again, while waiting players
     * keep their join times and can still time out. The removeAll must run before clear, or it
     * would remove nothing.
     */
    public void reloadConfig() {
        config.load();
        playerCheckTimes.keySet().removeAll(checkedPlayers.keySet());
        checkedPlayers.clear();
        
        LOGGER.info("Config reloaded");
    }
}
