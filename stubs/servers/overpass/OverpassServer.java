package overpass;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A stand-in for the Overpass API's /api/interpreter (the real host can't be reached here). It
 * reads the Overpass QL in the data parameter, takes the way["key"](south,west,north,east)
 * statements, and answers with the ways of an OSM data file that carry one of those keys and
 * lie in (or cross) the box, in Overpass' XML output for "out geom": every nd with lat and lon,
 * indented as the real output is. Usage: OverpassServer [port] [data file].
 */
public class OverpassServer {
    public static final File DEFAULT_DATA = new File("stubs/servers/data/overpass-buildings.osm");

    /**
     * A statement with a value filter, such as way["k"="v"](box), doesn't fit this pattern and
     * selects nothing, whereas Overpass filters by the value.
     */
    private static final Pattern WAY_QUERY = Pattern.compile(
            "way\\[\"([^\"]+)\"\\]\\(([-0-9.]+),([-0-9.]+),([-0-9.]+),([-0-9.]+)\\)");
    private static final Pattern LIMIT = Pattern.compile("out geom(?: qt)?(?: (\\d+))?;");

    private final Map<String, double[]> nodes = new HashMap<>();
    private final List<Element> ways = new ArrayList<>();

    private OverpassServer(File data) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data);
        NodeList nodeList = doc.getElementsByTagName("node");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element n = (Element) nodeList.item(i);
            nodes.put(n.getAttribute("id"), new double[]{
                    Double.parseDouble(n.getAttribute("lat")), Double.parseDouble(n.getAttribute("lon"))});
        }
        NodeList wayList = doc.getElementsByTagName("way");
        for (int i = 0; i < wayList.getLength(); i++) {
            ways.add((Element) wayList.item(i));
        }
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static HttpServer start(int port, File data) throws Exception {
        OverpassServer overpass = new OverpassServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/interpreter", overpass::handle);
        server.start();
        return server;
    }

    public static String baseUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/interpreter";
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Only the URL query string is read, so a query sent as a POST form body, which the
        // Overpass API accepts, gets the 400 answer here.
        String query = exchange.getRequestURI().getRawQuery();
        String data = null;
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("data=")) {
                    data = URLDecoder.decode(param.substring(5), "UTF-8");
                }
            }
        }
        byte[] body;
        int status = 200;
        if (data == null) {
            status = 400;
            body = "Error: no data parameter\n".getBytes(StandardCharsets.UTF_8);
        } else {
            body = answer(data).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/osm3s+xml" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String ql) {
        Matcher m = LIMIT.matcher(ql);
        int limit = m.find() && m.group(1) != null ? Integer.parseInt(m.group(1)) : Integer.MAX_VALUE;

        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        out.append("<osm version=\"0.6\" generator=\"Overpass API stand-in\">\n");
        out.append("<note>The data included in this document is from www.openstreetmap.org."
                + " The data is made available under ODbL.</note>\n");
        out.append("<meta osm_base=\"2024-01-01T00:00:00Z\"/>\n\n");

        int count = 0;
        // Ways come out in file order whatever the qt flag says, while Overpass sorts by id by
        // default and by quadtile with qt.
        for (Element way : ways) {
            if (count >= limit) {
                break;
            }
            if (matches(way, ql)) {
                appendWay(out, way);
                count++;
            }
        }
        out.append("\n</osm>\n");
        return out.toString();
    }

    // True when the way has the key of a way["key"](box) statement and lies in or crosses its box.
    private boolean matches(Element way, String ql) {
        Map<String, String> tags = tags(way);
        List<double[]> points = points(way);
        Matcher m = WAY_QUERY.matcher(ql);
        while (m.find()) {
            if (!tags.containsKey(m.group(1))) {
                continue;
            }
            double south = Double.parseDouble(m.group(2));
            double west = Double.parseDouble(m.group(3));
            double north = Double.parseDouble(m.group(4));
            double east = Double.parseDouble(m.group(5));
            Rectangle2D box = new Rectangle2D.Double(west, south, east - west, north - south);
            for (int i = 0; i < points.size(); i++) {
                double[] a = points.get(i);
                double[] b = points.get(Math.min(i + 1, points.size() - 1));
                if (box.intersectsLine(a[1], a[0], b[1], b[0]) || box.contains(a[1], a[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> tags(Element way) {
        Map<String, String> tags = new HashMap<>();
        NodeList tagList = way.getElementsByTagName("tag");
        for (int i = 0; i < tagList.getLength(); i++) {
            Element tag = (Element) tagList.item(i);
            tags.put(tag.getAttribute("k"), tag.getAttribute("v"));
        }
        return tags;
    }

    private List<double[]> points(Element way) {
        List<double[]> points = new ArrayList<>();
        NodeList nds = way.getElementsByTagName("nd");
        for (int i = 0; i < nds.getLength(); i++) {
            points.add(nodes.get(((Element) nds.item(i)).getAttribute("ref")));
        }
        return points;
    }

    private void appendWay(StringBuilder out, Element way) {
        List<double[]> points = points(way);
        double minLat = Double.MAX_VALUE, minLon = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (double[] p : points) {
            minLat = Math.min(minLat, p[0]);
            maxLat = Math.max(maxLat, p[0]);
            minLon = Math.min(minLon, p[1]);
            maxLon = Math.max(maxLon, p[1]);
        }
        out.append("  <way id=\"").append(way.getAttribute("id")).append("\">\n");
        out.append("    <bounds minlat=\"").append(minLat).append("\" minlon=\"").append(minLon)
                .append("\" maxlat=\"").append(maxLat).append("\" maxlon=\"").append(maxLon).append("\"/>\n");
        NodeList nds = way.getElementsByTagName("nd");
        for (int i = 0; i < nds.getLength(); i++) {
            double[] p = points.get(i);
            out.append("    <nd ref=\"").append(((Element) nds.item(i)).getAttribute("ref"))
                    .append("\" lat=\"").append(p[0]).append("\" lon=\"").append(p[1]).append("\"/>\n");
        }
        NodeList tagList = way.getElementsByTagName("tag");
        for (int i = 0; i < tagList.getLength(); i++) {
            Element tag = (Element) tagList.item(i);
            out.append("    <tag k=\"").append(escape(tag.getAttribute("k")))
                    .append("\" v=\"").append(escape(tag.getAttribute("v"))).append("\"/>\n");
        }
        out.append("  </way>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = args.length > 1 ? new File(args[1]) : DEFAULT_DATA;
        HttpServer server = start(port, data);
        System.out.println("Overpass stand-in at " + baseUrl(server)
                + " (run the app with -Doverpass.url=" + baseUrl(server) + ")");
    }
}
