// Replacement for the app's data server (not the real service): a small HTTPS server on 127.0.0.1
// (ephemeral port, self-signed certificate made with the JDK's keytool under target/) that answers
// the station, region and search queries the app sends, computed from stubs/dataserver/stations.xml,
// in the XML the app's parsers read. Its activation answer is always <MarketAllow>0</MarketAllow>.
// start() points BsvRequest.defaultHost/alternateHost at it and makes this JVM trust its certificate.
package dataserver;

import app.dialog.BsvRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class DataServer {
    private static final char[] PASSWORD = "dataserver".toCharArray();
    private static DataServer instance;

    private final HttpsServer server;
    private final List<Station> stations;

    /** One pollutant of a station: current reading, hourly archive and forecast days. */
    static final class Pollutant {
        int type, aqi, category;
        String name, unit, value, archive;
        final List<String[]> days = new ArrayList<>(); // {n, aqi, category, value}
    }

    static final class Station {
        String code, name, note;
        double lat, lon;
        List<String> kinds;
        final List<Pollutant> pollutants = new ArrayList<>();
    }

    private DataServer(List<Station> stations, SSLContext ssl) throws Exception {
        this.stations = stations;
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per JVM and points the app's hosts at it. */
    public static synchronized DataServer start() {
        if (instance == null) {
            try {
                File keyStore = keyStore();
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keyStore)) {
                    ks.load(in, PASSWORD);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, PASSWORD);
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
                // the client side of this JVM (Volley's HttpsURLConnection) trusts the certificate,
                // also through a trust manager built later from the default trust store
                System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
                instance = new DataServer(load(dataFile()), ssl);
            } catch (Exception e) {
                throw new IllegalStateException("data server replacement did not start", e);
            }
        }
        BsvRequest.defaultHost = "127.0.0.1:" + instance.port();
        BsvRequest.alternateHost = "127.0.0.1:" + instance.port();
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    private static File keyStore() throws Exception {
        File file = new File("target/dataserver.p12");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "dataserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0 || !file.exists()) throw new IllegalStateException("keytool failed");
        }
        return file;
    }

    private static File dataFile() throws Exception {
        File file = new File("stubs/dataserver/stations.xml");
        if (file.exists()) return file;
        // fallback: from the compiled class (target/classes/dataserver) up to the project dir
        File dir = new File(DataServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (; dir != null; dir = dir.getParentFile()) {
            file = new File(dir, "stubs/dataserver/stations.xml");
            if (file.exists()) return file;
        }
        throw new IllegalStateException("stations.xml not found");
    }

    private static List<Station> load(File file) throws Exception {
        List<Station> list = new ArrayList<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("station");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            Station s = new Station();
            s.code = e.getAttribute("code");
            s.name = e.getAttribute("name");
            s.note = e.getAttribute("note");
            s.lat = Double.parseDouble(e.getAttribute("lat"));
            s.lon = Double.parseDouble(e.getAttribute("lon"));
            s.kinds = Arrays.asList(e.getAttribute("kinds").trim().split("\\s+"));
            NodeList ps = e.getElementsByTagName("pollutant");
            for (int j = 0; j < ps.getLength(); j++) {
                Element pe = (Element) ps.item(j);
                Pollutant p = new Pollutant();
                p.type = Integer.parseInt(pe.getAttribute("type"));
                p.name = pe.getAttribute("name");
                p.unit = pe.getAttribute("unit");
                p.value = pe.getAttribute("value");
                p.aqi = Integer.parseInt(pe.getAttribute("aqi"));
                p.category = Integer.parseInt(pe.getAttribute("category"));
                // the data file lists the archive oldest first; the app reads it newest first
                List<String> archive = Arrays.asList(pe.getAttribute("archive").trim().split("\\s+"));
                Collections.reverse(archive);
                p.archive = String.join(",", archive);
                NodeList ds = pe.getElementsByTagName("day");
                for (int k = 0; k < ds.getLength(); k++) {
                    Element de = (Element) ds.item(k);
                    p.days.add(new String[]{de.getAttribute("n"), de.getAttribute("aqi"), de.getAttribute("category"), de.getAttribute("value")});
                }
                s.pollutants.add(p);
            }
            list.add(s);
        }
        return list;
    }

    private void handle(HttpExchange ex) {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String body;
            if (path.equalsIgnoreCase("/getLocation.aspx")) {
                body = search(q);
            } else if (path.equalsIgnoreCase("/wsi/wsiservices.aspx")) {
                body = "regionfind".equals(q.get("url")) ? region(q) : station(q);
            } else {
                body = null;
            }
            byte[] data = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(body == null ? 404 : 200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        } catch (Exception e) {
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            String k = i < 0 ? part : part.substring(0, i);
            String v = i < 0 ? "" : part.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Station query: by aqiCode / aqiGeoIDCode, or without a code the station at loc=GEOLOC:lat;lon. */
    private String station(Map<String, String> q) {
        String code = q.containsKey("aqiCode") ? q.get("aqiCode") : q.get("aqiGeoIDCode");
        Station found = null;
        if (code != null) {
            for (Station s : stations) if (s.code.equals(code)) found = s;
        } else {
            String loc = q.getOrDefault("loc", "");
            if (loc.startsWith("GEOLOC:") && loc.indexOf(';') > 0) {
                double lat = Double.parseDouble(loc.substring(7, loc.indexOf(';')));
                double lon = Double.parseDouble(loc.substring(loc.indexOf(';') + 1));
                for (Station s : stations) if (Math.abs(s.lat - lat) < 1e-3 && Math.abs(s.lon - lon) < 1e-3) found = s;
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wsi><MarketAllow>0</MarketAllow>");
        if (found != null) {
            Station s = found;
            sb.append(String.format(Locale.US, "<geo lat=\"%.4f\" lon=\"%.4f\"/>", s.lat, s.lon));
            sb.append("<LN>").append(esc(s.name)).append("</LN>");
            sb.append("<AQIs note=\"").append(esc(enc(s.note))).append("\">");
            for (int day = -1; day <= maxDay(s); day++) items(sb, s, day, -2);
            sb.append("</AQIs>");
        }
        return sb.append("</wsi>\n").toString();
    }

    /** Region query: one item per station inside the box (of the asked station kind). */
    private String region(Map<String, String> q) {
        double top = num(q.get("top")), left = num(q.get("left")), bottom = num(q.get("bottom")), right = num(q.get("right"));
        String kind = q.get("aqi");
        int material = (int) num(q.getOrDefault("type", "-1"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wsi><MarketAllow>0</MarketAllow><AQIs>");
        for (Station s : stations) {
            boolean inside = s.lat <= Math.max(top, bottom) && s.lat >= Math.min(top, bottom) && s.lon >= left && s.lon <= right;
            if (inside && (kind == null || s.kinds.contains(kind))) items(sb, s, -1, material);
        }
        return sb.append("</AQIs></wsi>\n").toString();
    }

    /** Search: stations whose name (or code) contains the filter; '_' stands for a space or comma. */
    private String search(Map<String, String> q) {
        String filter = q.getOrDefault("filter", "").replace('_', ' ').trim().toLowerCase(Locale.ROOT);
        int max = (int) num(q.getOrDefault("max", "100"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ls>");
        int n = 0;
        for (Station s : stations) {
            String name = s.name.toLowerCase(Locale.ROOT).replace(',', ' ');
            if (filter.isEmpty() || n >= max || !(name.contains(filter) || s.code.equalsIgnoreCase(filter))) continue;
            Pollutant top = maxOf(s, -1);
            sb.append(String.format(Locale.US, "<l station=\"%s\" FullName=\"%s\" lat=\"%.4f\" lon=\"%.4f\"", esc(s.code), esc(s.name), s.lat, s.lon));
            if (top != null) sb.append(String.format(Locale.US, " AQI=\"%d\" category=\"%d\" type=\"999\" parameterName=\"%s\"", aqi(top, -1), cat(top, -1), esc(top.name)));
            sb.append("/>");
            n++;
        }
        return sb.append("</ls>\n").toString();
    }

    /** Items of one day: every pollutant plus the computed overall item (type 999), or only the
     *  asked material (falling back to the overall item) when material > -2. */
    private static void items(StringBuilder sb, Station s, int day, int material) {
        Pollutant top = maxOf(s, day);
        if (material > -2) {
            Pollutant asked = null;
            for (Pollutant p : s.pollutants) if (p.type == material && cat(p, day) >= 0) asked = p;
            if (asked != null) item(sb, s, asked, day, false);
            else if (top != null) item(sb, s, top, day, true);
            return;
        }
        for (Pollutant p : s.pollutants) if (day == -1 || dayOf(p, day) != null) item(sb, s, p, day, false);
        if (top != null) item(sb, s, top, day, true);
    }

    private static void item(StringBuilder sb, Station s, Pollutant p, int day, boolean overall) {
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        ZonedDateTime time = day < 0 ? now.truncatedTo(ChronoUnit.HOURS) : now.truncatedTo(ChronoUnit.DAYS).plusDays(day);
        String[] d = dayOf(p, day);
        sb.append(String.format(Locale.US, "<AirQuality stationCode=\"%s\" stationName=\"%s\" lat=\"%.4f\" lon=\"%.4f\" day=\"%d\"",
                esc(s.code), esc(enc(s.name)), s.lat, s.lon, day));
        if (overall) {
            sb.append(String.format(Locale.US, " type=\"999\" maxType=\"%d\" maxName=\"%s\"", p.type, esc(p.name)));
        } else {
            sb.append(String.format(Locale.US, " type=\"%d\" name=\"%s\"", p.type, esc(p.name)));
        }
        sb.append(String.format(Locale.US, " AQI=\"%d\" category=\"%d\" value=\"%s\" unit=\"%s\" time=\"%s\"",
                aqi(p, day), cat(p, day), esc(d == null ? p.value : d[3]), esc(p.unit), time.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)));
        if (day >= 0) sb.append(" allDay=\"1\" to=\"").append(time.plusDays(1).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)).append('"');
        if (day <= 0 && !p.archive.isEmpty()) {
            sb.append(" archive=\"").append(p.archive.split(",").length).append("\">").append(p.archive).append("</AirQuality>");
        } else {
            sb.append("/>");
        }
    }

    private static String[] dayOf(Pollutant p, int day) {
        for (String[] d : p.days) if (Integer.parseInt(d[0]) == day) return d;
        return null;
    }

    private static int aqi(Pollutant p, int day) {
        String[] d = dayOf(p, day);
        return d == null ? p.aqi : Integer.parseInt(d[1]);
    }

    private static int cat(Pollutant p, int day) {
        String[] d = dayOf(p, day);
        return d == null ? (day < 0 ? p.category : -1) : Integer.parseInt(d[2]);
    }

    /** The pollutant with the highest AQI of that day among the valid ones (category >= 0). */
    private static Pollutant maxOf(Station s, int day) {
        Pollutant top = null;
        for (Pollutant p : s.pollutants) if (cat(p, day) >= 0 && (top == null || aqi(p, day) > aqi(top, day))) top = p;
        return top;
    }

    private static int maxDay(Station s) {
        int max = -1;
        for (Pollutant p : s.pollutants) for (String[] d : p.days) max = Math.max(max, Integer.parseInt(d[0]));
        return max;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
