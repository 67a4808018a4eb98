// Stand-in for the app's content servers (list API, song CDN, skin host), answering from
// stubs/content/catalog.json. Requests are routed by path only, whatever the Host header says.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves, on 127.0.0.1 (port from system property stub.port, default 80):
 * <ul>
 * <li>/service/gethihilist.php?act=rcmd|new|hot|sex|homecat|cat|catlist ... song and category lists,
 * pages of 30 chosen by pn;</li>
 * <li>/service/hihisearch.php?act=q&amp;q=... (search) and act=hot&amp;size=N (hot words);</li>
 * <li>/dj/NNN/&lt;path&gt; song files from content/audio, with Range support;</li>
 * <li>/dj/skins/&lt;id&gt;.jpg and th_&lt;id&gt;.jpg from content/skins.</li>
 * </ul>
 * The content directory comes from system property stub.content (default "stubs/content"). A test
 * may stall song bodies at a byte offset, as a slow network would, with holdSongsAt, and have
 * song requests answered whole, as by a server without Range support, with ignoreRanges.
 */
public final class ContentServer {
    /**
     * Every list act pages by this size, while search answers are sent whole and ignore pn.
     */
    private static final int PAGE_SIZE = 30;
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern AUDIO = Pattern.compile("/dj/(\\d{3})/(.+)");
    private static final Pattern SKIN = Pattern.compile("/dj/skins/((?:th_)?\\d+\\.jpg)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private static final Comparator<Song> BY_HOT =
            Comparator.comparingLong((Song s) -> -s.hot).thenComparingLong(s -> s.id);
    /**
     * The whole comparator is reversed, so ties on the added string go to the higher id. The added
     * values are compared as text.
     */
    private static final Comparator<Song> BY_NEW =
            Comparator.comparing((Song s) -> s.added).thenComparingLong(s -> s.id).reversed();
    private static final Comparator<Song> BY_RISE =
            Comparator.comparingLong((Song s) -> -s.rise).thenComparingLong(s -> s.id);

    private static HttpServer server;
    private static ExecutorService executor;
    /** Song bytes from this file offset on wait until it is cleared; -1: none wait. */
    private static long holdAt = -1;
    private static volatile boolean rangesIgnored;

    private ContentServer() {
    }

    /** Starts the server unless it already runs in this JVM or another process holds the port. */
    public static synchronized void ensureStarted() {
        start();
    }

    /** Stops the server if this JVM started it; ensureStarted() may start it again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (!start()) {
            System.err.println("ContentServer: port " + port() + " is already in use");
            System.exit(1);
        }
        System.out.println("ContentServer listening on 127.0.0.1:" + port());
        new CountDownLatch(1).await();
    }

    /** Returns false when the port was taken by someone else. */
    private static synchronized boolean start() {
        if (server != null) {
            return true;
        }
        File contentDir = new File(System.getProperty("stub.content", "stubs/content"));
        Catalog catalog = Catalog.load(contentDir);
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port()), 0);
        } catch (BindException e) {
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Daemon threads mean a request stalled by holdSongsAt never keeps the JVM from exiting.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", catalog::handle);
        // The dispatcher thread inherits daemon status from the thread that calls start().
        Thread starter = new Thread(s::start, "content-server-start");
        starter.setDaemon(true);
        // Joining means start() reports success only after the server's start call has returned.
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
        return true;
    }

    /** Song bodies stop before this byte offset of their files until called again with -1. */
    public static synchronized void holdSongsAt(long offset) {
        holdAt = offset;
        ContentServer.class.notifyAll();
    }

    /** While on, a Range header is ignored and the whole file is sent with status 200. */
    public static void ignoreRanges(boolean on) {
        rangesIgnored = on;
    }

    /** How many of the song bytes left from file offset pos may go now; 0 while they are held. */
    private static synchronized long sendable(long pos, long left) {
        // Example: with holdAt 1000, pos 900 and left 500, 100 bytes may go now. At pos 1000 the
        // result is 0 and the sender waits.
        return holdAt < 0 ? left : Math.max(0, Math.min(left, holdAt - pos));
    }

    private static synchronized void awaitRelease(long pos) throws InterruptedException {
        // holdSongsAt's notifyAll wakes this loop. sendable(pos, 1) is 0 exactly while the byte at
        // pos is held.
        while (sendable(pos, 1) == 0) {
            ContentServer.class.wait();
        }
    }

    private static int port() {
        return Integer.getInteger("stub.port", 80);
    }

    private static final class Song {
        long id, hot, rise, size;
        int category, duration, bitrate, sex;
        String name, artist, path, added;
        boolean rcmd;
    }

    private static final class Category {
        long id, parent;
        String name;
    }

    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    /** The loaded catalogue and the request handling that answers from it. */
    private static final class Catalog {
        final File audioDir;
        final File skinDir;
        final List<Song> songs = new ArrayList<>();
        final List<Category> categories = new ArrayList<>();
        final List<String> hotwords = new ArrayList<>();

        private Catalog(File contentDir) {
            audioDir = new File(contentDir, "audio");
            skinDir = new File(contentDir, "skins");
        }

        @SuppressWarnings("unchecked")
        static Catalog load(File contentDir) {
            Catalog c = new Catalog(contentDir);
            File file = new File(contentDir, "catalog.json");
            Map<String, Object> root;
            try {
                root = (Map<String, Object>) MiniJson.parse(
                        new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read " + file.getAbsolutePath(), e);
            }
            for (Object o : (List<Object>) root.get("songs")) {
                Map<String, Object> m = (Map<String, Object>) o;
                Song s = new Song();
                s.id = num(m, "id");
                s.name = (String) field(m, "name");
                s.artist = (String) field(m, "artist");
                s.category = (int) num(m, "category");
                s.hot = num(m, "popularity");
                s.duration = (int) num(m, "duration");
                s.bitrate = (int) num(m, "quality");
                s.size = num(m, "size");
                s.path = (String) field(m, "path");
                s.added = (String) field(m, "added");
                s.rise = num(m, "rise");
                s.rcmd = (Boolean) field(m, "rcmd");
                s.sex = (int) num(m, "sex");
                c.songs.add(s);
            }
            for (Object o : (List<Object>) root.get("categories")) {
                Map<String, Object> m = (Map<String, Object>) o;
                Category cat = new Category();
                cat.id = num(m, "Id");
                cat.name = (String) field(m, "Name");
                cat.parent = num(m, "parent");
                c.categories.add(cat);
            }
            for (Object o : (List<Object>) root.get("hotwords")) {
                c.hotwords.add((String) o);
            }
            return c;
        }

        private static Object field(Map<String, Object> m, String key) {
            Object v = m.get(key);
            if (v == null) {
                throw new IllegalArgumentException("catalog entry " + m + " has no " + key);
            }
            return v;
        }

        private static long num(Map<String, Object> m, String key) {
            return ((Number) field(m, key)).longValue();
        }

        void handle(HttpExchange ex) {
            try {
                String method = ex.getRequestMethod();
                if (!method.equals("GET") && !method.equals("HEAD")) {
                    ex.getResponseHeaders().set("Allow", "GET, HEAD");
                    sendText(ex, 405, "method not allowed");
                    return;
                }
                String path = ex.getRequestURI().getPath();
                Matcher m;
                if (path.equals("/service/gethihilist.php")) {
                    sendJson(ex, listAnswer(query(ex)));
                } else if (path.equals("/service/hihisearch.php")) {
                    sendJson(ex, searchAnswer(query(ex)));
                } else if ((m = SKIN.matcher(path)).matches()) {
                    sendFile(ex, new File(skinDir, m.group(1)), "image/jpeg");
                } else if ((m = AUDIO.matcher(path)).matches()) {
                    sendSong(ex, Integer.parseInt(m.group(1)), m.group(2));
                } else {
                    sendText(ex, 404, "not found");
                }
            } catch (BadRequest e) {
                sendText(ex, 400, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendText(ex, 500, String.valueOf(e));
            } finally {
                ex.close();
            }
        }

        private String listAnswer(Map<String, String> q) {
            String act = q.getOrDefault("act", "");
            switch (act) {
                case "rcmd": return songPage(s -> s.rcmd, BY_HOT, q);
                case "new": return songPage(s -> true, BY_NEW, q);
                case "hot": return songPage(s -> true, BY_HOT, q);
                case "sex": {
                    long sex = number(q, "sex");
                    return songPage(s -> s.sex == sex, BY_HOT, q);
                }
                case "homecat": {
                    long id = number(q, "id");
                    return songPage(s -> s.category == id, BY_HOT, q);
                }
                case "cat": {
                    long id = number(q, "id");
                    String type = q.getOrDefault("type", "");
                    Comparator<Song> order = type.equals("new") ? BY_NEW
                            : type.equals("hot") ? BY_HOT : type.equals("up") ? BY_RISE : null;
                    if (order == null) {
                        throw new BadRequest("unknown type: " + type);
                    }
                    return songPage(s -> s.category == id, order, q);
                }
                case "catlist": {
                    long parent = number(q, "id");
                    StringBuilder out = new StringBuilder("{\"list\":[");
                    String sep = "";
                    for (Category c : categories) {
                        // Parent id 0 lists every category, not only those whose parent is 0.
                        if (parent == 0 || c.parent == parent) {
                            out.append(sep).append("{\"Id\":").append(c.id).append(",\"Name\":");
                            MiniJson.quote(out, c.name);
                            out.append('}');
                            sep = ",";
                        }
                    }
                    return out.append("]}").toString();
                }
                default:
                    throw new BadRequest("unknown act: " + act);
            }
        }

        private String searchAnswer(Map<String, String> q) {
            String act = q.getOrDefault("act", "");
            if (act.equals("q")) {
                String key = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                List<Song> found = songs.stream()
                        .filter(s -> !key.isEmpty() && (s.name.toLowerCase(Locale.ROOT).contains(key)
                                || s.artist.toLowerCase(Locale.ROOT).contains(key)))
                        .sorted(BY_HOT).collect(Collectors.toList());
                return songList(found);
            }
            if (act.equals("hot")) {
                long size = q.containsKey("size") ? number(q, "size") : hotwords.size();
                StringBuilder out = new StringBuilder("{\"list\":[");
                for (int i = 0; i < Math.min(size, hotwords.size()); i++) {
                    out.append(i > 0 ? "," : "");
                    MiniJson.quote(out, hotwords.get(i));
                }
                return out.append("]}").toString();
            }
            throw new BadRequest("unknown act: " + act);
        }

        private String songPage(Predicate<Song> filter, Comparator<Song> order, Map<String, String> q) {
            long pn = q.containsKey("pn") ? number(q, "pn") : 0;
            if (pn < 0) {
                throw new BadRequest("bad pn");
            }
            return songList(songs.stream().filter(filter).sorted(order)
                    .skip(pn * PAGE_SIZE).limit(PAGE_SIZE).collect(Collectors.toList()));
        }

        private String songList(List<Song> list) {
            StringBuilder out = new StringBuilder("{\"list\":[");
            String sep = "";
            for (Song s : list) {
                out.append(sep).append("{\"Id\":").append(s.id).append(",\"Name\":");
                MiniJson.quote(out, s.name);
                out.append(",\"Artist\":");
                MiniJson.quote(out, s.artist);
                out.append(",\"Duration\":").append(s.duration)
                        .append(",\"Size\":").append(sizeOf(s))
                        .append(",\"Hot\":").append(s.hot)
                        .append(",\"Bitrate\":").append(s.bitrate)
                        .append(",\"Path\":");
                MiniJson.quote(out, s.path);
                out.append('}');
                sep = ",";
            }
            return out.append("]}").toString();
        }

        /** The real length of the served file when it exists, else the catalogue's figure. */
        private long sizeOf(Song s) {
            File f = new File(audioDir, s.path);
            return f.isFile() ? f.length() : s.size;
        }

        private void sendSong(HttpExchange ex, int bucket, String path) {
            // A song is served only under the bucket equal to its id mod 1000 and at its exact
            // catalogue path. Paths that normalise to a place outside the audio directory get 404.
            boolean known = songs.stream().anyMatch(s -> s.id % 1000 == bucket && s.path.equals(path));
            File file = new File(audioDir, path);
            boolean inside = file.toPath().normalize().startsWith(audioDir.toPath().normalize());
            if (!known || !inside) {
                sendText(ex, 404, "not found");
                return;
            }
            sendFile(ex, file, path.endsWith(".aac") ? "audio/aac" : "audio/mpeg");
        }

        private void sendFile(HttpExchange ex, File file, String type) {
            if (!file.isFile()) {
                sendText(ex, 404, "not found");
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            int status = 200;
            String range = rangesIgnored ? null : ex.getRequestHeaders().getFirst("Range");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            // A malformed header, a header with several ranges, or a bare "bytes=-" falls through
            // to the whole file with status 200.
            if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
                if (m.group(1).isEmpty()) {
                    // Suffix form: bytes=-500 on a 2000-byte file gives start 1500 and end 1999.
                    start = Math.max(0, length - Long.parseLong(m.group(2)));
                } else {
                    start = Long.parseLong(m.group(1));
                    end = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
                }
                if (start >= length || start > end) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    sendText(ex, 416, "range not satisfiable");
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
            }
            long count = end - start + 1;
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            try (InputStream in = Files.newInputStream(file.toPath())) {
                if (ex.getRequestMethod().equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", Long.toString(count));
                    ex.sendResponseHeaders(status, -1);
                    return;
                }
                ex.sendResponseHeaders(status, count);
                in.skipNBytes(start);
                OutputStream out = ex.getResponseBody();
                byte[] buf = new byte[16384];
                boolean song = type.startsWith("audio/");
                for (long left = count; left > 0; ) {
                    // end + 1 - left is the file offset of the next byte to send. The flush before
                    // waiting lets the client receive what was sent before the hold.
                    long now = song ? sendable(end + 1 - left, left) : left;
                    if (now == 0) {
                        out.flush();
                        awaitRelease(end + 1 - left);
                        continue;
                    }
                    int n = in.read(buf, 0, (int) Math.min(buf.length, now));
                    if (n < 0) {
                        break;
                    }
                    out.write(buf, 0, n);
                    left -= n;
                }
            } catch (IOException | InterruptedException e) {
                // The client went away, or the server stops; nothing more to send.
            }
        }

        private static Map<String, String> query(HttpExchange ex) {
            Map<String, String> q = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw == null) {
                return q;
            }
            try {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                    String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                    // When a key repeats, its first value wins.
                    q.putIfAbsent(key, value);
                }
            } catch (IllegalArgumentException e) {
                throw new BadRequest("malformed query");
            }
            return q;
        }

        private static long number(Map<String, String> q, String key) {
            try {
                return Long.parseLong(q.getOrDefault(key, ""));
            } catch (NumberFormatException e) {
                throw new BadRequest("missing or bad " + key);
            }
        }

        private static void sendJson(HttpExchange ex, String json) {
            send(ex, 200, JSON_TYPE, json);
        }

        private static void sendText(HttpExchange ex, int status, String text) {
            send(ex, status, "text/plain; charset=utf-8", text + "\n");
        }

        private static void send(HttpExchange ex, int status, String type, String body) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            try {
                if (ex.getRequestMethod().equals("HEAD")) {
                    ex.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
                    ex.sendResponseHeaders(status, -1);
                } else {
                    ex.sendResponseHeaders(status, bytes.length);
                    ex.getResponseBody().write(bytes);
                }
            } catch (IOException e) {
                // The client went away; nothing more to send.
            }
        }
    }
}
