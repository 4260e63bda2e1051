/*
 * Serves BetterModel's generated pack over HTTP and tells players to download it. init reads
 * build.zip into memory, hashes it with SHA-1, builds the public URL and puts a shared handler
 * into PineLib.HTTP_ROUTES under a fixed path. sendTo uses that URL and hash, so it does nothing
 * until init has run. The volatile statics are the only state shared between these calls and the
 * Netty threads that run the handler. shutdown removes the route and clears that state.
 */
package dev.piny.expressive;

import dev.piny.pineLib.PineLib;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.UUID;

import net.kyori.adventure.resource.ResourcePackInfo;
import net.kyori.adventure.resource.ResourcePackRequest;

import org.bukkit.entity.Player;

/**
 * Serves the BetterModel resource pack over HTTP through a route registered with PineLib.
 *
 * HTTP path:
 *   URL:  http://<mc-host>:<mc-port><ENDPOINT_PATH>
 */
public class ResourcePackServer {

    /**
     * A fixed id makes every request name the same pack.
     */
    private static final UUID   PACK_UUID     = UUID.fromString("e5af6ef4-be76-4d43-879e-c72a9e32456a");
    private static final String ENDPOINT_PATH = "/expressive/bettermodel/pack.zip";

    /**
     * One instance serves every connection, which is why the class is marked Sharable for Netty.
     */
    private static final PackHandler PACK_HANDLER = new PackHandler();

    /**
     * Volatile so that Netty I/O threads see the values written by init and shutdown.
     */
    private static volatile byte[]   packData;
    private static volatile String   packHash;
    private static volatile String   packUrl;

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    public static void init(String host, int mcPort) throws Exception {
        // This relative path is resolved against the server process's working directory.
        Path pack = Path.of("plugins/BetterModel/build.zip");
        if (!Files.exists(pack)) {
            throw new IllegalStateException("BetterModel build.zip not found at: " + pack.toAbsolutePath());
        }

        // The file is read once; a rebuilt pack is not served or re-hashed until init runs again.
        packData = Files.readAllBytes(pack);
        packHash = sha1(packData);
        packUrl  = "http://" + host + ":" + mcPort + ENDPOINT_PATH;

        // Register the endpoint in the shared extension
        PineLib.HTTP_ROUTES.put(ENDPOINT_PATH, PACK_HANDLER);

        Expressive.getInstance().getLogger().info(
                "[ResourcePack] Registered HTTP endpoint – serving at " + packUrl + " (SHA1: " + packHash + ")");
    }

    /**
     * Clearing packUrl makes sendTo return early, and clearing packData makes the handler answer
     * 404 to any request still routed to it.
     */
    public static void shutdown() {
        PineLib.HTTP_ROUTES.remove(ENDPOINT_PATH);
        packData = null;
        packUrl  = null;
    }

    // ── Send ──────────────────────────────────────────────────────────────────

    /**
     * Build a ResourcePackRequest for {@code player} and send it.
     */
    public static void sendTo(Player player) {
        // Nothing is sent before init or after shutdown.
        if (packUrl == null) return;
        try {
            // A host that makes the URI invalid throws here and is only logged below.
            player.sendResourcePacks(ResourcePackRequest.resourcePackRequest()
                    .packs(ResourcePackInfo.resourcePackInfo()
                            .id(PACK_UUID)
                            .uri(new URI(packUrl))
                            .hash(packHash)
                            .build())
                    .required(true)
                    .build());
        } catch (Exception e) {
            Expressive.getInstance().getLogger().warning(
                    "[ResourcePack] Failed to send pack to " + player.getName() + ": " + e.getMessage());
        }
    }

    // ── HTTP handler ──────────────────────────────────────────────────────────

    @ChannelHandler.Sharable
    private static class PackHandler extends SimpleChannelInboundHandler<FullHttpRequest> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            // Read once into a local so a concurrent shutdown cannot null the array between the
            // check and its use.
            byte[] data = packData;
            if (data == null) {
                FullHttpResponse resp = new DefaultFullHttpResponse(
                        HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
                ctx.writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
                return;
            }

            // Copies the bytes for each request, so Netty never holds the cached array.
            ByteBuf body = Unpooled.copiedBuffer(data);
            FullHttpResponse resp = new DefaultFullHttpResponse(
                    HttpVersion.HTTP_1_1, HttpResponseStatus.OK, body);
            resp.headers()
                    .set(HttpHeaderNames.CONTENT_TYPE, "application/zip")
                    .set(HttpHeaderNames.CONTENT_LENGTH, data.length);

            // Closing after every response means each download uses its own connection.
            ctx.writeAndFlush(resp).addListener(ChannelFutureListener.CLOSE);
        }

        /**
         * Any error closes the connection without sending a response.
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static String sha1(byte[] data) throws Exception {
        // SHA-1 gives 20 bytes, each printed as two lowercase hex digits, filling the 40-character
        // capacity; byte 10 becomes "0a" and byte -1 becomes "ff".
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        byte[] digest = md.digest(data);
        StringBuilder sb = new StringBuilder(40);
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
