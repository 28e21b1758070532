// Stand-in for the online spreadsheet that MoreAppsActFragment reads. It answers GET /tq?key=...
// as a Google Visualization query does, with a table built from a CSV file: one row a line, the
// columns A, B, C... as in the sheet, an empty field an empty cell (null).
// Run: java stubs/sheet/sheetserver/SheetServer.java apps.csv 8089
package sheetserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class SheetServer {

    public static HttpServer start(File csv, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tq", exchange -> {
            byte[] body = answer(Files.readAllLines(csv.toPath())).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(List<String> lines) {
        StringBuilder rows = new StringBuilder();
        int columns = 0;
        for (String line : lines) {
            // Split at commas outside double quotes; a quoted field may hold commas and "".
            String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
            columns = Math.max(columns, fields.length);
            rows.append(rows.length() == 0 ? "" : ",").append("{\"c\":[");
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i].trim().replaceAll("^\"(.*)\"$", "$1").replace("\"\"", "\"");
                rows.append(i == 0 ? "" : ",").append(field.isEmpty() ? "null" : "{\"v\":" + quote(field) + "}");
            }
            rows.append("]}");
        }
        StringBuilder cols = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            String id = String.valueOf((char) ('A' + i));
            cols.append(i == 0 ? "" : ",").append("{\"id\":" + quote(id) + ",\"label\":\"\",\"type\":\"string\"}");
        }
        return "google.visualization.Query.setResponse({\"version\":\"0.6\",\"status\":\"ok\",\"table\":{\"cols\":["
                + cols + "],\"rows\":[" + rows + "]}});";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Sheet stand-in on http://127.0.0.1:" + args[1] + "/tq?key=");
    }
}
