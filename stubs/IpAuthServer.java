/*
 * A plain stand-in for the publisher's IP-authentication (sign-in) service, which cannot be had
 * here. It answers every GET with {"authenticated": true|false, "institution": "..."}: true, with
 * the institution name given, when the caller's address is among the addresses given, else false.
 *
 * Run: java stubs/IpAuthServer.java PORT INSTITUTION ADDRESS...
 * It listens on loopback only; the tests and AppStart run it in-process on a free port.
 */
package com.valronor.stmj.jat.newsstand.bps.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class IpAuthServer {

    private IpAuthServer() {
    }

    public static HttpServer start(int port, String institution, List<String> addresses) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            boolean authenticated = addresses.contains(exchange.getRemoteAddress().getAddress().getHostAddress());
            String name = authenticated ? institution.replace("\\", "\\\\").replace("\"", "\\\"") : "";
            byte[] body = ("{\"authenticated\": " + authenticated + ", \"institution\": \"" + name + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/IpAuthServer.java PORT INSTITUTION ADDRESS...");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), args[1], Arrays.asList(args).subList(2, args.length));
        System.out.println("IP authentication stand-in on http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/");
    }
}
