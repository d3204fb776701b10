// Stand-in for the DNS web API that DNSCheck and Status ask; the real service can't be had here.
// Run: java stubs/WebApi.java <port>   (0 takes a free port; the first line printed gives the address)
// GET /dnspchk-webapi/index.php?host=H&ns=N answers "<pre>" + result + "</pre>". H is looked up with
// this machine's own resolver (hosts file and local resolver); the name server N is named in the
// answer but never contacted.
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class WebApi {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/dnspchk-webapi/index.php", exchange -> {
            String host = "", ns = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] nameValue = pair.split("=", 2);
                String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "";
                if (nameValue[0].equals("host")) host = value;
                if (nameValue[0].equals("ns")) ns = value;
            }
            byte[] body = ("<pre>" + lookUp(host, ns) + "</pre>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("WebApi stand-in on http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/dnspchk-webapi/index.php");
    }

    static String lookUp(String host, String ns) {
        if (host.isEmpty()) {
            return "Error: no host given";
        }
        StringBuilder result = new StringBuilder(host + " (name server " + ns + " not contacted: local resolver)");
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                result.append('\n').append(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            result.append("\nNot found");
        }
        return result.toString();
    }
}
