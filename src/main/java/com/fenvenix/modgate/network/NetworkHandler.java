/*
 * Defines the custom payloads of the modgate channel and the server-side helpers that send them.
 * registerPayloads has to run before any of them is sent or received; it registers three
 * server-to-client types and one client-to-server type, each with its identifier and codec. The
 * map payloads share one wire layout: a count, then that many name and value strings, and the
 * versions payload repeats this layout twice, with hashes first. Each codec's reader must consume
 * fields in exactly the order its writer produced them, or every later field is misread.
 */
package com.fenvenix.modgate.network;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class NetworkHandler {
    /**
     * Identifiers in the modgate namespace; the payload records wrap them in their ID fields.
     */
    public static final class_2960 MOD_LIST_PACKET_ID = class_2960.method_60655("modgate", "mod_list");
    public static final class_2960 MOD_LIST_WITH_VERSIONS_PACKET_ID = class_2960.method_60655("modgate", "mod_list_with_versions");
    public static final class_2960 MOD_CHECK_REQUEST_ID = class_2960.method_60655("modgate", "mod_check_request");

    /**
     * Registration is split by direction: the playS2C types match what the helpers below send, and
     * the single playC2S type is the payload travelling the other way.
     */
    public static void registerPayloads() {
        PayloadTypeRegistry.playS2C().register(ModListPayload.ID, ModListPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModListWithVersionsPayload.ID, ModListWithVersionsPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ModCheckRequestPayload.ID, ModCheckRequestPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(ModListResponsePayload.ID, ModListResponsePayload.CODEC);
    }

    /**
     * The request carries no data, so the payload type itself is the whole message.
     */
    public static void sendModCheckRequest(class_3222 player) {
        ServerPlayNetworking.send(player, new ModCheckRequestPayload());
    }

    public static void sendModList(class_3222 player, Map<String, String> modHashes) {
        ServerPlayNetworking.send(player, new ModListPayload(modHashes));
    }

    /**
     * The two maps are encoded separately, so their key sets do not have to match.
     */
    public static void sendModListWithVersions(class_3222 player, Map<String, String> modHashes, Map<String, String> modVersions) {
        ServerPlayNetworking.send(player, new ModListWithVersionsPayload(modHashes, modVersions));
    }

    /**
     * Carries mod names mapped to hashes. Pairs are written in the map's iteration order and
     * decoded into a HashMap, so the order is not preserved.
     */
    public record ModListPayload(Map<String, String> modHashes) implements class_8710 {
        public static final class_8710.class_9154<ModListPayload> ID = new class_8710.class_9154<>(MOD_LIST_PACKET_ID);

        public static final class_9139<class_9129, ModListPayload> CODEC = class_9139.method_56438(
                (value, buf) -> {
                    // The count is written before the pairs so the reader knows how many to take;
                    // an empty map sends only the count.
                    buf.method_53002(value.modHashes.size());
                    for (Map.Entry<String, String> entry : value.modHashes.entrySet()) {
                        // Name first, then hash, matching the reader below, which takes two
                        // strings per iteration in that order.
                        buf.method_10814(entry.getKey());
                        buf.method_10814(entry.getValue());
                    }
                },
                buf -> {
                    int size = buf.readInt();
                    Map<String, String> modHashes = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        String modName = buf.method_19772();
                        String hash = buf.method_19772();
                        // A name repeated in the stream would keep its last hash.
                        modHashes.put(modName, hash);
                    }
                    return new ModListPayload(modHashes);
                }
        );

        /**
         * Returns the same ID that registerPayloads used, tying each instance to its registered
         * codec.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Carries two independent maps, names to hashes and names to versions, sent in that order.
     */
    public record ModListWithVersionsPayload(Map<String, String> modHashes, Map<String, String> modVersions) implements class_8710 {
        public static final class_8710.class_9154<ModListWithVersionsPayload> ID = new class_8710.class_9154<>(MOD_LIST_WITH_VERSIONS_PACKET_ID);

        public static final class_9139<class_9129, ModListWithVersionsPayload> CODEC = class_9139.method_56438(
                (value, buf) -> {
                    // Write hashes
                    buf.method_53002(value.modHashes.size());
                    for (Map.Entry<String, String> entry : value.modHashes.entrySet()) {
                        buf.method_10814(entry.getKey());
                        buf.method_10814(entry.getValue());
                    }
                    // Write versions
                    buf.method_53002(value.modVersions.size());
                    for (Map.Entry<String, String> entry : value.modVersions.entrySet()) {
                        buf.method_10814(entry.getKey());
                        buf.method_10814(entry.getValue());
                    }
                },
                buf -> {
                    // Read hashes
                    int hashesSize = buf.readInt();
                    Map<String, String> modHashes = new HashMap<>();
                    for (int i = 0; i < hashesSize; i++) {
                        String modName = buf.method_19772();
                        String hash = buf.method_19772();
                        modHashes.put(modName, hash);
                    }
                    // Read versions
                    int versionsSize = buf.readInt();
                    // Reached only after exactly hashesSize pairs have been read; reading fewer or
                    // more would misplace the versions count.
                    Map<String, String> modVersions = new HashMap<>();
                    for (int i = 0; i < versionsSize; i++) {
                        String modName = buf.method_19772();
                        String version = buf.method_19772();
                        modVersions.put(modName, version);
                    }
                    return new ModListWithVersionsPayload(modHashes, modVersions);
                }
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * An empty record: its codec writes and reads nothing, so only the identifier travels.
     */
    public record ModCheckRequestPayload() implements class_8710 {
        public static final class_8710.class_9154<ModCheckRequestPayload> ID = new class_8710.class_9154<>(MOD_CHECK_REQUEST_ID);

        public static final class_9139<class_9129, ModCheckRequestPayload> CODEC = class_9139.method_56438(
                (value, buf) -> {}, // No data to write
                buf -> new ModCheckRequestPayload() // No data to read
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Uses the same layout as ModListPayload but is registered client-to-server, and its
     * identifier is built inline rather than from a constant.
     */
    public record ModListResponsePayload(Map<String, String> modHashes) implements class_8710 {
        public static final class_8710.class_9154<ModListResponsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modgate", "mod_list_response"));

        public static final class_9139<class_9129, ModListResponsePayload> CODEC = class_9139.method_56438(
                (value, buf) -> {
                    buf.method_53002(value.modHashes.size());
                    for (Map.Entry<String, String> entry : value.modHashes.entrySet()) {
                        buf.method_10814(entry.getKey());
                        buf.method_10814(entry.getValue());
                    }
                },
                buf -> {
                    // The count must come first, mirroring the writer above, before the loop reads
                    // that many name and hash pairs.
                    int size = buf.readInt();
                    Map<String, String> modHashes = new HashMap<>();
                    for (int i = 0; i < size; i++) {
                        String modName = buf.method_19772();
                        String hash = buf.method_19772();
                        modHashes.put(modName, hash);
                    }
                    return new ModListResponsePayload(modHashes);
                }
        );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
