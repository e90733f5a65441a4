/*
 * Queries the Commons API over HTTP and reads its XML replies. Both public calls build a query
 * string, and query fetches and parses it into a DOM document. attributeValues then pulls one
 * attribute from every element with a given tag. A title from getImageTitlesNear can be passed to
 * getImageUrls to get the file's address. Every call opens its own connection and closes it before
 * returning; network and parse failures reach the caller as the declared exceptions.
 */
package app.map.building;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Finds pictures taken near a place on Wikimedia Commons: the file titles around a point
 * (geosearch) and the image URL of a file (imageinfo), both asked for in XML. The API's address is
 * the system property "commons.api.url", defaulting to the real one.
 */
public class CommonsImageSearch {
    /**
     * Read on every query, so changing the property changes the address for later calls.
     */
    public static final String API_URL_PROPERTY = "commons.api.url";
    private static final String DEFAULT_API_URL = "https://commons.wikimedia.org/w/api.php";
    /**
     * Sent as gsradius.
     */
    private static final int RADIUS_METERS = 500;
    /**
     * Sent as gslimit, so at most this many titles come back.
     */
    private static final int MAX_IMAGES = 10;

    /**
     * Titles of the files (namespace 6) within RADIUS_METERS of the point, nearest first.
     */
    public static List<String> getImageTitlesNear(double latitude, double longitude) throws IOException, SAXException, ParserConfigurationException {
        // Locale.ENGLISH keeps a point as the decimal separator on any device: 48.1 and 11.5
        // become 48.1000000|11.5000000, and encoding turns the pipe into %7C.
        String coord = String.format(Locale.ENGLISH, "%.7f|%.7f", latitude, longitude);
        // gsnamespace=6 limits the search to file pages.
        Document document = query("action=query&list=geosearch&gsnamespace=6&gsradius=" + RADIUS_METERS
                + "&gslimit=" + MAX_IMAGES + "&gscoord=" + URLEncoder.encode(coord, "utf-8"));
        // The geosearch reply lists each hit as a gs element with a title attribute.
        return attributeValues(document, "gs", "title");
    }

    /**
     * The URLs of the file's images (one for a file that exists, none otherwise).
     */
    public static List<String> getImageUrls(String title) throws IOException, SAXException, ParserConfigurationException {
        // The title is URL-encoded so spaces and other characters in a file name survive the query
        // string.
        Document document = query("action=query&prop=imageinfo&iiprop=url&titles=" + URLEncoder.encode(title, "utf-8"));
        // Each imageinfo entry is an ii element whose url attribute holds the file's address.
        return attributeValues(document, "ii", "url");
    }

    /**
     * Walks every element with the tag in document order and keeps the attribute where it is
     * present. Elements without it are skipped, and no match gives an empty list, never null.
     */
    private static List<String> attributeValues(Document document, String tag, String attribute) {
        List<String> values = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (element.hasAttribute(attribute)) {
                values.add(element.getAttribute(attribute));
            }
        }
        return values;
    }

    private static Document query(String parameters) throws IOException, SAXException, ParserConfigurationException {
        String base = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL);
        // format=xml comes first, so callers pass only their own parameters.
        URL url = new URL(base + "?format=xml&" + parameters);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Connecting and reading each wait at most 10 seconds; a timeout reaches the caller as an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);

        // Same parser set-up as OverpassBuildingFetcher: no external entities, no external DTD.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // Entity references stay unexpanded in the parsed tree.
        factory.setExpandEntityReferences(false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // try-with-resources closes the stream before finally disconnects, both on success and on
        // a read or parse failure.
        try (InputStream in = connection.getInputStream()) {
            return builder.parse(in);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Lets a parser that doesn't know a feature name go on with its defaults instead of failing
     * the query.
     */
    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException e) {
            // Feature not known to this parser implementation
        }
    }
}
