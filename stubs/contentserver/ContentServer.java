/*
 * Stand-in for the app's content server, which can't be had here. It answers the app's requests
 * from a data file of its own: connection.json says ok; /log?...&stamp=N gives the SQL statements
 * newer than N with the newest timestamp; any other path ending in a file name gives that picture
 * from the picture folders. Start it with: java -cp target/classes contentserver.ContentServer
 * (port 80, from the project folder); the app reaches it through stubs/hosts.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer implements HttpHandler {

    private static final Pattern STAMP = Pattern.compile("[?&]stamp=(\\d+)");

    private HttpServer server;
    private File dataFile;
    private File[] pictureFolders;

    /**
     * Each line of the data file is a timestamp, a space and one SQL statement.
     */
    public ContentServer(int port, File dataFile, File... pictureFolders) throws IOException {
        this.dataFile = dataFile;
        this.pictureFolders = pictureFolders;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/connection.json")) {
            reply(exchange, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/log")) {
            Matcher stamp = STAMP.matcher(exchange.getRequestURI().getRawQuery());
            reply(exchange, 200, log(stamp.find() ? Long.parseLong(stamp.group(1)) : 0).getBytes(StandardCharsets.UTF_8));
        } else {
            File picture = findPicture(new File(path).getName());
            if (picture == null) {
                reply(exchange, 404, new byte[0]);
            } else {
                reply(exchange, 200, Files.readAllBytes(picture.toPath()));
            }
        }
    }

    private String log(long stamp) throws IOException {
        StringBuilder statements = new StringBuilder();
        long newest = stamp;
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            int space = line.indexOf(' ');
            if (space < 0) {
                continue;
            }
            long time = Long.parseLong(line.substring(0, space));
            if (time > stamp) {
                newest = Math.max(newest, time);
                statements.append(statements.length() == 0 ? "\"" : ",\"")
                        .append(line.substring(space + 1).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return "{\"sql\":{\"statement\":[" + statements + "],\"timestamp\":" + newest + "}}";
    }

    private File findPicture(String name) {
        for (File folder : pictureFolders) {
            File file = new File(folder, name);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 80, new File("stubs/content/log.txt"),
                new File("stubs/content"), new File("src/main/assets/images"));
    }
}
