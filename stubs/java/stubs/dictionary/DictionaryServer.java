// Stand-in for the dictionary/autocomplete web services, which cannot be reached from here. It answers the
// app's search (POST .../SylavanSearchServiceV4.svc/Search), autocomplete (GET /?t=...&l=entr) and the voice
// URLs it hands out, all from the small data file stubs/dictionary.tsv. The app reaches it unchanged through the
// JVM proxy setting (http.proxyHost / http.proxyPort, see setProxyProperties).
package stubs.dictionary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code DictionaryServer s = DictionaryServer.start(0); DictionaryServer.setProxyProperties(s.port());
 * ... s.stop();} or {@code java stubs.dictionary.DictionaryServer [port]}. The data file is the system property
 * {@code dictionary.stub.data}, default {@code stubs/dictionary.tsv} relative to the working directory.
 */
public final class DictionaryServer {

    /** Accents the app indexes 0..2 (index 3 is the device's TTS), with the tone each one's WAV plays. */
    private static final String[] ACCENTS = {"us", "uk", "au"};
    private static final int[] TONE_HZ = {440, 523, 659};
    private static final int MAX_AUTOCOMPLETE = 10;
    private static final int MAX_SUGGESTIONS = 10;

    /** One meaning of a headword: a line of the data file. */
    private static final class Entry {
        final String headword, meaning, typeEn, typeTr, categoryEn, categoryTr;
        final boolean enToTr;

        Entry(String[] f) {
            headword = f[0].trim();
            enToTr = f[1].trim().equals("en-tr");
            meaning = f[2].trim();
            typeEn = f[3].trim().equals("-") ? null : f[3].trim();
            typeTr = f[4].trim().equals("-") ? null : f[4].trim();
            categoryEn = f[5].trim();
            categoryTr = f[6].trim();
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    /** Normalised headword -> its meanings, in file order. */
    private final Map<String, List<Entry>> byKey = new LinkedHashMap<>();
    /** Normalised headword -> the headword as written. */
    private final Map<String, String> headwords = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private DictionaryServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f.length != 7) throw new IOException("bad line in " + data + ": " + line);
            Entry e = new Entry(f);
            String key = key(e.headword);
            byKey.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
            headwords.putIfAbsent(key, e.headword);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Requests arrive through the proxy setting in absolute form (GET http://host/path); the server still
        // routes them by path.
        http.createContext("/SylavanSearchServiceV4.svc/Search", this::search);
        http.createContext("/voice/", this::voice);
        http.createContext("/", this::autocomplete);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "dictionary-stub");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static DictionaryServer start(int port) throws IOException {
        return new DictionaryServer(port, Paths.get(System.getProperty("dictionary.stub.data", "stubs/dictionary.tsv")));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Sends the JVM's plain-http traffic (OkHttp/Retrofit and HttpURLConnection) to the server on this port. */
    public static void setProxyProperties(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port));
    }

    public static void main(String[] args) throws IOException {
        DictionaryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.port());
    }

    // ---- search: POST {"Term": word, "Code": md5} -> {"Result": {IsFound, Results, Suggestions, VoiceURLs}} ----

    private void search(HttpExchange ex) throws IOException {
        if (!ex.getRequestMethod().equalsIgnoreCase("POST")) {
            send(ex, 405, "text/plain", new byte[0]);
            return;
        }
        String term;
        try {
            JsonElement term0 = gson.fromJson(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8),
                    JsonObject.class).get("Term");
            term = term0 == null || term0.isJsonNull() ? "" : term0.getAsString();
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        List<Entry> entries = byKey.getOrDefault(key(term), Collections.emptyList());
        List<Map<String, Object>> results = new ArrayList<>();
        List<String> voices = new ArrayList<>();
        // English->Turkish meanings first, then Turkish->English ones.
        for (boolean enToTr : new boolean[]{true, false}) {
            for (Entry e : entries) {
                if (e.enToTr != enToTr) continue;
                String dir = enToTr ? " (en->tr)" : " (tr->en)";
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("Term", e.meaning);
                r.put("TypeTr", e.typeTr);
                r.put("TypeEn", e.typeEn);
                r.put("CategoryTr", e.categoryTr + dir);
                r.put("CategoryEn", e.categoryEn + dir);
                results.add(r);
            }
        }
        if (entries.stream().anyMatch(e -> e.enToTr)) {
            String word = URLEncoder.encode(entries.get(0).headword, "UTF-8").replace("+", "%20");
            for (String accent : ACCENTS) {
                voices.add("http://" + requestHost(ex) + "/voice/" + accent + "/" + word + ".wav");
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("IsFound", entries.isEmpty() ? 0 : 1);
        result.put("Results", results);
        result.put("Suggestions", entries.isEmpty() ? suggestions(key(term)) : new ArrayList<String>());
        result.put("VoiceURLs", voices);
        sendJson(ex, Collections.singletonMap("Result", result));
    }

    /** Headwords with the same start as the term, or within a small edit distance, nearest first. */
    private List<String> suggestions(String term) {
        if (term.isEmpty()) return new ArrayList<>();
        int maxDistance = term.length() <= 3 ? 1 : 2;
        List<String> keys = new ArrayList<>();
        for (String k : byKey.keySet()) {
            boolean samePrefix = term.length() >= 3 && (k.startsWith(term) || term.startsWith(k) && k.length() >= 3);
            if (samePrefix || distance(term, k) <= maxDistance) keys.add(k);
        }
        Collator collator = Collator.getInstance(new Locale("tr"));
        keys.sort((a, b) -> {
            int d = Integer.compare(distance(term, a), distance(term, b));
            return d != 0 ? d : collator.compare(a, b);
        });
        List<String> out = new ArrayList<>();
        for (String k : keys.subList(0, Math.min(MAX_SUGGESTIONS, keys.size()))) out.add(headwords.get(k));
        return out;
    }

    private static int distance(String a, String b) {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) prev[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int sub = prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                cur[j] = Math.min(sub, Math.min(prev[j], cur[j - 1]) + 1);
            }
            int[] t = prev; prev = cur; cur = t;
        }
        return prev[b.length()];
    }

    // ---- autocomplete: GET /?t=text&l=entr -> one line, a JSON array of headwords starting with text ----

    private void autocomplete(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        if (!uri.getPath().equals("/") && !uri.getPath().isEmpty()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String prefix = key(queryParam(uri.getRawQuery(), "t"));
        List<String> words = new ArrayList<>();
        if (!prefix.isEmpty()) {
            for (Map.Entry<String, String> h : headwords.entrySet()) {
                if (h.getKey().startsWith(prefix)) words.add(h.getValue());
            }
        }
        words.sort(Collator.getInstance(new Locale("tr")));
        sendJson(ex, words.subList(0, Math.min(MAX_AUTOCOMPLETE, words.size())));
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) return "";
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || !pair.substring(0, eq).equals(name)) continue;
            String value = pair.substring(eq + 1);
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (IllegalArgumentException e) {
                return value; // a bare '%' the app did not encode
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return "";
    }

    // ---- voice: GET /voice/<accent>/<word>.wav -> a short generated tone ----

    private void voice(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/"); // "", "voice", accent, "word.wav"
        int accent = parts.length == 4 && parts[3].endsWith(".wav") ? indexOf(ACCENTS, parts[2]) : -1;
        if (accent < 0 || !ex.getRequestMethod().matches("(?i)GET|HEAD")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, "audio/wav", toneWav(TONE_HZ[accent]));
    }

    /** 0.2 s of a sine tone, 8 kHz 16-bit mono PCM, with a plain RIFF/WAVE header. */
    private static byte[] toneWav(int hz) {
        int rate = 8000, samples = rate / 5, dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataLen);
        writeAscii(out, "RIFF"); writeLe(out, 36 + dataLen, 4); writeAscii(out, "WAVE");
        writeAscii(out, "fmt "); writeLe(out, 16, 4); writeLe(out, 1, 2); writeLe(out, 1, 2);
        writeLe(out, rate, 4); writeLe(out, rate * 2, 4); writeLe(out, 2, 2); writeLe(out, 16, 2);
        writeAscii(out, "data"); writeLe(out, dataLen, 4);
        for (int i = 0; i < samples; i++) {
            writeLe(out, (int) Math.round(8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }

    // ---- helpers ----

    /** Lower-cases the way the app does (İ and I become i), and also folds dotless ı, so "Işık" finds "ışık". */
    private static String key(String s) {
        return s.trim().replaceAll("\\s+", " ").replace("İ", "i").replace("I", "i")
                .toLowerCase(Locale.ROOT).replace("ı", "i");
    }

    /** The host the request named (absolute request target, else the Host header), so voice URLs go the same way. */
    private String requestHost(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        if (uri.getHost() != null) return uri.getRawAuthority();
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null && !host.isEmpty() ? host : "127.0.0.1:" + port();
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) if (a[i].equals(s)) return i;
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(body);
        }
    }
}
