/*
 * Downloads the building outlines inside a latitude/longitude box from an Overpass server and
 * turns the XML reply into Building objects. getBuildings calls fetchBuildings, which calls
 * queryOverpass for the parsed XML document and parseBuildings to map it. queryOverpass builds an
 * Overpass QL query, sends it as a GET and parses the reply with external entities and external
 * DTDs turned off. parseBuildings keeps each way's node references with inline coordinates and a
 * fixed whitelist of tags.
 */
package app.map.building;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class OverpassBuildingFetcher {

    /**
     * Turns each "way" child of the root element into a Building holding its id, its ordered nd
     * nodes and its whitelisted tags. Other children (text, meta, note) are skipped.
     */
    private static List<Building> parseBuildings(Document responseDocument) {

        List<Building> buildingsList = new ArrayList<Building>();

        NodeList buildingNodes = responseDocument.getFirstChild().getChildNodes();

        // The loop starts at index 1, so the root's first child is never inspected. The same holds
        // for each way's first child below.
        for (int i = 1 ; i < buildingNodes.getLength() ; i++) {
            Node buildingNode = buildingNodes.item(i);

            if (!buildingNode.getNodeName().equals("way")) {
                // Skip any non-way nodes
                continue;
            }

            NamedNodeMap buildingNodeAttribs = buildingNode.getAttributes();

            NodeList buildingPropertiesNodes = buildingNode.getChildNodes();

            List<BuildingNode> nodesList = new ArrayList<BuildingNode>();
            Map<String, String> tagsAndVals = new HashMap<String, String>();

            for (int j = 1; j < buildingPropertiesNodes.getLength() ; j++) {

                Node buildingPropertyNode = buildingPropertiesNodes.item(j);

                if (buildingPropertyNode.getNodeName().equals("nd")) {
                    NamedNodeMap nodeIdAttribs = buildingPropertyNode.getAttributes();
                    Node refNode = nodeIdAttribs.getNamedItem("ref");
                    Node latNode = nodeIdAttribs.getNamedItem("lat");
                    Node lonNode = nodeIdAttribs.getNamedItem("lon");

                    // An nd without ref, lat or lon gives a null attribute node here and throws
                    // NullPointerException. lat and lon appear only because the query asks for
                    // geometry output.
                    String ref = refNode.getNodeValue();
                    String lat = latNode.getNodeValue();
                    String lon = lonNode.getNodeValue();

                    nodesList.add(new BuildingNode(ref, lat, lon));
                } else if (buildingPropertyNode.getNodeName().equals("tag")) {
                    NamedNodeMap tagAndValAttribsMap = buildingPropertyNode.getAttributes();
                    Node tagNode = tagAndValAttribsMap.getNamedItem("k");
                    Node valNode = tagAndValAttribsMap.getNamedItem("v");
                    if (isBuildingTag(tagNode.getNodeValue())) {
                        // If a tag key repeats within a way, the later value overwrites the
                        // earlier one.
                        tagsAndVals.put(tagNode.getNodeValue(), valNode.getNodeValue());
                    }
                }
            }

            String buildingId = buildingNodeAttribs.getNamedItem("id").getNodeValue();

            buildingsList.add(new Building(buildingId, nodesList, tagsAndVals));
        }
        return buildingsList;
    }

    private static List<Building> fetchBuildings(double minLat, double minLon, double maxLat, double maxLon) throws IOException, ParserConfigurationException, SAXException {
        return parseBuildings(queryOverpass(minLat, minLon, maxLat, maxLon));
    }

    private static Document queryOverpass(double south_lat, double west_lng, double north_lat, double east_lng) throws IOException, ParserConfigurationException, SAXException {
        // English symbols force '.' as the decimal separator whatever the device locale, with
        // seven decimals, e.g. 48.1 becomes "48.1000000".
        NumberFormat formatter = new DecimalFormat("##0.0000000", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Overpass bbox order: south, west, north, east.
        String area = formatter.format(south_lat)
                + "," + formatter.format(west_lng)
                + "," + formatter.format(north_lat)
                + "," + formatter.format(east_lng);

        // The server defaults to the public overpass-api.de interpreter unless the overpass.url
        // system property is set. The query is URL-encoded as UTF-8 into the data parameter.
        String urlStr = System.getProperty("overpass.url", "http://overpass-api.de/api/interpreter") + "?data=" + URLEncoder.encode("" +

                "(" +
                "way[\"building\"](" + area + ");" +
                "way[\"building:part\"](" + area + ");" +
                ");" +
                "(._;way(r););" +
                "(._; );" +
                "out geom qt 10000;", "utf-8");

        URL url = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // The request uses the connection defaults (GET, no explicit timeout). HTTP and XML errors
        // reach the caller as the declared exceptions.
        return builder.parse(connection.getInputStream());
    }

    /**
     * Sets a parser feature but ignores implementations that reject it, so the parser still builds
     * on platforms that lack these Xerces/SAX flags.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // Feature not known to this parser implementation
        }
    }

    // Tags of a way that are kept for a building
    private static boolean isBuildingTag(String tag) {
        // Only these exact keys are kept; address parts such as "addr:street" do not match.
        return tag.equals("name") || tag.equals("address") || tag.equals("height") || tag.equals("building:levels")
                || tag.equals("building:facade:colour") || tag.equals("building:roof:colour")
                || tag.equals("building:roof:shape") || tag.equals("building:roof:height") || tag.equals("roof:height")
                || tag.equals("roof:levels") || tag.equals("building:colour") || tag.equals("roof:colour")
                || tag.equals("roof:orientation") || tag.equals("roof:shape") || tag.equals("min_height")
                || tag.equals("building:min_level");
    }

    /**
     * Package-level entry point. It blocks on the network, so it must not be called on a thread
     * that forbids network access.
     */
    static List<Building> getBuildings(double minLat, double minLon, double maxLat, double maxLon) throws IOException, ParserConfigurationException, SAXException {
        return fetchBuildings(minLat, minLon, maxLat, maxLon);
    }
}
