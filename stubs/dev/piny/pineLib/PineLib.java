// Stand-in for the PineLib plug-in: HTTP_ROUTES served on the server's port.
package dev.piny.pineLib;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.*;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.*;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.*;

public final class PineLib {
    public static final Map<String, ChannelHandler> HTTP_ROUTES = new ConcurrentHashMap<>();

    private static EventLoopGroup group;

    public static int bind(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        Channel channel = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<>() {
                    protected void initChannel(Channel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(1 << 16), new Router());
                    }
                }).bind(port).sync().channel();
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    public static void close() {
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private static class Router extends SimpleChannelInboundHandler<FullHttpRequest> {
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
            ChannelHandler route = HTTP_ROUTES.get(new QueryStringDecoder(req.uri()).path());
            if (route == null || req.method() != HttpMethod.GET) {
                ctx.writeAndFlush(new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND))
                        .addListener(ChannelFutureListener.CLOSE);
            } else {
                ctx.pipeline().addLast(route);
                ctx.fireChannelRead(req.retain());
            }
        }
    }
}
