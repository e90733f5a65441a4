// A stand-in for the Wikimedia Commons API (w/api.php), because that host can't be reached from
// here. It answers the two queries CommonsImageSearch sends, in the API's XML shape: a geosearch
// of files near a point (within gsradius metres, nearest first, at most gslimit) and the imageinfo
// url of a file. The files come from data/commons_images.tsv; their pictures are served by this
// server too (/images/<pageid>.png, a square of the file's colour).
package commons;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class CommonsApiServer {
    public static final Path DEFAULT_DATA = Paths.get("stubs", "servers", "data", "commons_images.tsv");

    private static final class Image {
        String pageId;
        String title;
        double lat;
        double lon;
        int rgb;
    }

    private final HttpServer server;
    private final List<Image> images = new ArrayList<>();

    private CommonsApiServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            Image image = new Image();
            image.pageId = f[0];
            image.title = f[1];
            image.lat = Double.parseDouble(f[2]);
            image.lon = Double.parseDouble(f[3]);
            image.rgb = Integer.parseInt(f[4], 16);
            images.add(image);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/w/api.php", this::api);
        server.createContext("/images/", this::picture);
        server.start();
    }

    /** Starts on 127.0.0.1 at the port (0: a free one). */
    public static CommonsApiServer start(int port, Path data) throws IOException {
        return new CommonsApiServer(port, data);
    }

    /** The address to give CommonsImageSearch (system property commons.api.url). */
    public String apiUrl() {
        return root() + "/w/api.php";
    }

    public void stop() {
        server.stop(0);
    }

    private String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = parameters(exchange.getRequestURI().getRawQuery());
        // The answer is always XML, because the format and action parameters are ignored, unlike
        // the real API, which answers in the format asked for (format=json gives JSON).
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><api batchcomplete=\"\"><query>");
        boolean known = true;
        if ("geosearch".equals(q.get("list")) && q.containsKey("gscoord")) {
            String[] coord = q.get("gscoord").split("\\|");
            double lat = Double.parseDouble(coord[0]);
            double lon = Double.parseDouble(coord[1]);
            // Radius and limit are taken with no range check, whereas the real geosearch accepts
            // gsradius only from 10 to 10000 metres and caps gslimit at 500 for ordinary clients.
            double radius = Double.parseDouble(q.getOrDefault("gsradius", "500"));
            int limit = Integer.parseInt(q.getOrDefault("gslimit", "10"));
            List<Image> near = new ArrayList<>();
            for (Image image : images) {
                if (distance(lat, lon, image) <= radius) {
                    near.add(image);
                }
            }
            near.sort(Comparator.comparingDouble(image -> distance(lat, lon, image)));
            xml.append("<geosearch>");
            for (Image image : near.subList(0, Math.min(limit, near.size()))) {
                xml.append(String.format(Locale.ROOT,
                        "<gs pageid=\"%s\" ns=\"6\" title=\"%s\" lat=\"%s\" lon=\"%s\" dist=\"%.1f\" primary=\"\" />",
                        image.pageId, escape(image.title), image.lat, image.lon, distance(lat, lon, image)));
            }
            xml.append("</geosearch>");
        } else if ("imageinfo".equals(q.get("prop")) && q.containsKey("titles")) {
            xml.append("<pages>");
            int missing = -1;
            for (String title : q.get("titles").split("\\|")) {
                Image found = null;
                for (Image image : images) {
                    // Titles must match exactly, whereas the real API first normalizes them
                    // (underscores to spaces, capital first letter) and reports that in a
                    // normalized list.
                    if (image.title.equals(title)) {
                        found = image;
                    }
                }
                if (found == null) {
                    xml.append("<page _idx=\"").append(missing--).append("\" ns=\"6\" title=\"").append(escape(title))
                            .append("\" missing=\"\" imagerepository=\"\" />");
                } else {
                    String description = "https://commons.wikimedia.org/wiki/" + escape(title.replace(' ', '_'));
                    // url and descriptionurl are always given, whatever iiprop asks for, whereas
                    // the real API gives them only with iiprop=url, its default being timestamp
                    // and user.
                    xml.append("<page _idx=\"").append(found.pageId).append("\" pageid=\"").append(found.pageId)
                            .append("\" ns=\"6\" title=\"").append(escape(title)).append("\" imagerepository=\"local\">")
                            .append("<imageinfo><ii url=\"").append(root()).append("/images/").append(found.pageId)
                            .append(".png\" descriptionurl=\"").append(description).append("\" /></imageinfo></page>");
                }
            }
            xml.append("</pages>");
        } else {
            known = false;
        }
        xml.append("</query></api>");
        if (!known) {
            xml.setLength(0);
            xml.append("<?xml version=\"1.0\"?><api><error code=\"badparams\" info=\"Only geosearch and imageinfo are served here.\" /></api>");
        }
        send(exchange, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        for (Image image : images) {
            if (name.equals(image.pageId + ".png")) {
                BufferedImage square = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = square.getGraphics();
                g.setColor(new Color(image.rgb));
                g.fillRect(0, 0, 64, 64);
                g.dispose();
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(square, "png", png);
                send(exchange, "image/png", png.toByteArray());
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Great-circle distance in metres (haversine, mean Earth radius). */
    private static double distance(double lat, double lon, Image image) {
        double dLat = Math.toRadians(image.lat - lat);
        double dLon = Math.toRadians(image.lon - lon);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(image.lat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Usage: CommonsApiServer [port] [data file]; prints the API address and serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : DEFAULT_DATA;
        CommonsApiServer server = start(port, data);
        System.out.println("Commons API stand-in at " + server.apiUrl()
                + "  (run the app with -D" + "commons.api.url=" + server.apiUrl() + ")");
    }
}
