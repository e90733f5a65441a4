/*
 * Gives the fixed starting address of the place search, the same string on every call.
 */
package util;

public class MapUrls {
    /**
     * The page the place search opens on. AutoSearchActivity treats pages under
     * https://www.google.com/ as the search itself and offers maps.google.com pages as places.
     */
    public static String searchUrl() {
        return "https://www.google.com/maps";
    }
}
