// Stand-in for the video hosting service and the cameras it commands: HTTPS on 127.0.0.1, answers worked out
// from each request and from data.json beside this file (README: how to start it).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HostingServiceStandIn {
    public static final String STORE_PASSWORD = "changeit";
    private static final String DATA = "stubs/standin/data.json";
    private static final String STORE_DIR = "target/standin";
    private static final long FRAME_MILLIS = 200;
    // H.264 sequence and picture parameter sets (baseline profile, level 3.0), each after a start code
    private static final byte[] VIDEO_CONFIG = {0, 0, 0, 1, 0x67, 0x42, 0, 0x1e, (byte) 0x95, (byte) 0xa0, 0x50, 0x17,
            (byte) 0xfc, (byte) 0xb8, 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final List<String> CONTROLLERS =
            Arrays.asList("public", "user", "site", "device", "stream_profile", "media", "event");

    private final JsonObject data;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> containers = new ConcurrentHashMap<>();
    private final Map<String, int[]> ptzPositions = new ConcurrentHashMap<>();
    private final Map<String, Long> audioBytes = new ConcurrentHashMap<>();
    private final List<String> openedStreams = new CopyOnWriteArrayList<>();
    private String version;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("standin.port", args.length > 0 ? args[0] : "8443"));
        HostingServiceStandIn standIn = start(port);
        System.out.println("Stand-in hosting service on https://127.0.0.1:" + standIn.getPort()
                + " (trust store " + trustStore().getAbsolutePath() + ")");
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one); makes the certificate with keytool when missing. */
    public static HostingServiceStandIn start(int port) throws Exception {
        return new HostingServiceStandIn(port);
    }

    private HostingServiceStandIn(int port) throws Exception {
        try (InputStream in = new FileInputStream(System.getProperty("standin.data", DATA))) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        version = data.get("version").getAsString();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The version that public.php reports, for trying the app's server-version checks. */
    public void setVersion(String version) {
        this.version = version;
    }

    /** Ends every session of the user, as when the service signs them out; returns how many it ended. */
    public int endSessions(String username) {
        int ended = 0;
        for (Map.Entry<String, JsonObject> session : sessions.entrySet()) {
            boolean own = string(session.getValue(), "username").equalsIgnoreCase(username);
            if (own && sessions.remove(session.getKey()) != null) {
                ended++;
            }
        }
        return ended;
    }

    /** Bytes of talk-back audio received for a speaker or camera. */
    public long getAudioBytes(String deviceId) {
        Long count = audioBytes.get(deviceId);
        return count == null ? 0 : count;
    }

    /** The media streams opened so far, oldest first: "live/<profile id>/0", "playback/<recording id>/<offset µs>". */
    public List<String> getOpenedStreams() {
        return new ArrayList<>(openedStreams);
    }

    /** Current pan, tilt and zoom of a PTZ camera. */
    public int[] getPtzPosition(String deviceId) {
        return ptzPosition(deviceId).clone();
    }

    /** A camera going online or offline, as device.php then reports it. */
    public void setConnected(String deviceId, boolean connected) {
        find("devices", "id", deviceId).addProperty("connected", connected);
    }

    public static File trustStore() {
        return new File(STORE_DIR, "truststore.p12");
    }

    private static SSLContext sslContext() throws Exception {
        File keyStore = new File(STORE_DIR, "keystore.p12");
        if (!keyStore.exists() || !trustStore().exists()) {
            new File(STORE_DIR).mkdirs();
            keyStore.delete();
            trustStore().delete();
            File cert = new File(STORE_DIR, "standin.cer");
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(keytool, "-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(),
                    "-storepass", STORE_PASSWORD, "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-storetype",
                    "PKCS12", "-keystore", trustStore().getPath(), "-storepass", STORE_PASSWORD);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, STORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        copy(process.getInputStream(), output);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".php")) {
                handleApi(exchange, path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
            } else if (path.startsWith("/camera/")) {
                handleCamera(exchange, path.split("/"));
            } else if (path.startsWith("/media/")) {
                handleMedia(exchange, path.split("/"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    // ---- the JSON API: POST /<controller>.php with {"a": action, "sid": ...} ----

    private void handleApi(HttpExchange exchange, String controller) throws IOException {
        JsonObject request;
        if ("GET".equals(exchange.getRequestMethod())) {
            request = new JsonObject();
            for (Map.Entry<String, String> entry : query(exchange).entrySet()) {
                request.addProperty(entry.getKey(), entry.getValue());
            }
        } else {
            request = new JsonParser().parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        }
        String action = string(request, "a");
        String call = controller + "." + action;
        if (call.equals("public.version")) {
            JsonObject answer = ok();
            answer.addProperty("version", version);
            sendJson(exchange, answer);
            return;
        }
        if (call.equals("public.reset_password")) {
            JsonObject user = userByName(string(request, "login"));
            boolean known = user != null && string(user, "email").equalsIgnoreCase(string(request, "email"));
            sendJson(exchange, known ? ok() : error("ERR_INVALID_PARAMETER"));
            return;
        }
        if (call.equals("user.login")) {
            login(exchange, request);
            return;
        }
        JsonObject user = request.has("sid") ? sessions.get(string(request, "sid")) : null;
        if (user == null) {
            sendJson(exchange, error("ERR_NOT_AUTHENTICATED"));
            return;
        }
        if (call.equals("device.get_snapshot")) {
            snapshot(exchange, user, string(request, "streamprofileid"));
            return;
        }
        if (call.equals("media.container_finalize")) {
            finalizeContainer(exchange, string(request, "containerid"));
            return;
        }
        JsonObject answer = ok();
        switch (call) {
            case "user.session_keepalive":
                break;
            case "user.retrieve":
                answer.add("users", userRetrieve(exchange, user));
                break;
            case "site.retrieve":
                answer.add("sites", sites(user));
                break;
            case "device.retrieve_zones":
                answer.add("zones", sites(user));
                break;
            case "site.retrieve_alarm_zone":
                answer.add("alarm_zones", alarmZones(user, request));
                break;
            case "site.update_arm_setting":
                for (JsonElement zone : alarmZones(user, request)) {
                    zoneById(string(zone.getAsJsonObject(), "alarmzoneid"))
                            .addProperty("arm_setting", string(request, "arm_setting"));
                }
                break;
            case "device.retrieve":
                answer.add("devices", devicesAnswer(user, request, this::deviceJson));
                break;
            case "device.retrieve_videosource":
                answer.add("devices", videoSources(user, request));
                break;
            case "device.capabilities":
                answer.add("devices", devicesAnswer(user, request, this::capabilities));
                break;
            case "device.get_ptz_presets":
                answer.add("devices", single(presets(ownDevice(user, string(request, "deviceid")))));
                break;
            case "device.get_ptz_url":
                answer.add("devices", single(url("/camera/" + ownDevice(user, string(request, "deviceid"))
                        .get("id").getAsString() + "/")));
                break;
            case "device.get_audio_transmit_url":
                answer.add("devices", single(url("/camera/" + ownDevice(user, string(request, "deviceid"))
                        .get("id").getAsString() + "/axis-cgi/audio/transmit.cgi")));
                break;
            case "device.get_relations":
                answer.add("devices", relations(user, request));
                break;
            case "stream_profile.retrieve":
                answer.add("stream_profiles", streamProfiles(user));
                break;
            case "media.get_live":
                JsonObject liveProfile = ownProfile(user, string(request, "streamprofileid"));
                if (!isConnected(string(liveProfile, "deviceid"))) {
                    answer = error("ERR_DEVICE_NOT_CONNECTED");
                    break;
                }
                answer.add("media", media("live/" + liveProfile.get("id").getAsString() + "/0"));
                break;
            case "media.get_playback":
                answer.add("media", media("playback/" + ownRecording(user, string(request, "eventid"))
                        + "/" + string(request, "offset")));
                break;
            case "media.container_create":
                String containerId = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                containers.put(containerId, new ArrayList<JsonObject>());
                JsonObject media = new JsonObject();
                media.add(containerId, new JsonObject());
                answer.add("media", media);
                break;
            case "media.container_add_videosource":
                List<JsonObject> container = containers.get(string(request, "containerid"));
                ownDevice(user, string(request, "deviceid"));
                if (container == null) {
                    answer = error("ERR_INVALID_PARAMETER");
                } else {
                    container.add(request);
                }
                break;
            case "event.retrieve":
                JsonObject events = new JsonObject();
                events.add("items", recordings(user, request));
                answer.add("events", events);
                break;
            default:
                answer = error(CONTROLLERS.contains(controller) ? "ERR_INVALID_ACTION" : "ERR_INVALID_CONTROLLER");
        }
        sendJson(exchange, answer);
    }

    private void login(HttpExchange exchange, JsonObject request) throws IOException {
        JsonObject user = userByName(string(request, "u"));
        if (user == null || !string(user, "password").equals(string(request, "p"))) {
            sendJson(exchange, error("ERR_NOT_AUTHENTICATED"));
            return;
        }
        if (user.has("state")) {
            sendJson(exchange, error("ERR_USER_ACCOUNT_" + string(user, "state").toUpperCase(Locale.ROOT)));
            return;
        }
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(sid, user);
        JsonObject session = new JsonObject();
        session.addProperty("name", string(user, "username"));
        session.addProperty("id", sid);
        session.addProperty("userid", string(user, "id"));
        session.addProperty("host", "127.0.0.1:" + getPort());
        JsonObject answer = ok();
        answer.add("session", session);
        sendJson(exchange, answer);
    }

    private JsonObject userRetrieve(HttpExchange exchange, JsonObject user) {
        JsonObject details = new JsonObject();
        for (String key : new String[]{"id", "langcode", "timezone", "email"}) {
            details.addProperty(key, string(user, key));
        }
        details.addProperty("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        details.add("acl", user.get("acl"));
        JsonObject users = new JsonObject();
        users.add(string(user, "username"), details);
        return users;
    }

    private JsonObject sites(JsonObject user) {
        JsonObject sites = new JsonObject();
        for (JsonElement siteId : user.getAsJsonArray("sites")) {
            JsonObject site = find("sites", "id", siteId.getAsString());
            JsonObject answer = new JsonObject();
            answer.addProperty("id", site.get("id").getAsInt());
            answer.addProperty("name", string(site, "name"));
            JsonObject devices = new JsonObject();
            for (JsonElement deviceId : site.getAsJsonArray("devices")) {
                devices.add(deviceId.getAsString(), deviceJson(find("devices", "id", deviceId.getAsString())));
            }
            answer.add("devices", devices);
            sites.add(siteId.getAsString(), answer);
        }
        return sites;
    }

    private JsonObject deviceJson(JsonObject device) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "name", "model", "version", "alarmzoneid"}) {
            if (device.has(key)) {
                answer.addProperty(key, string(device, key));
            }
        }
        answer.addProperty("connected", device.get("connected").getAsBoolean());
        answer.addProperty("enabled", device.get("enabled").getAsBoolean());
        answer.addProperty("wan_ip", "192.0.2.1");
        answer.addProperty("videosources", device.getAsJsonArray("videosources").size());
        return answer;
    }

    private JsonObject capabilities(JsonObject device) {
        JsonObject sources = new JsonObject();
        JsonArray codecs = new JsonArray();
        codecs.add("h264");
        codecs.add("jpeg");
        for (JsonElement element : device.getAsJsonArray("videosources")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject answer = new JsonObject();
            answer.addProperty("videosource", source.get("videosource").getAsInt());
            answer.add("resolutions", nest("system", nest("live", source.get("resolutions"))));
            answer.add("framerate", nest("system", nest("live", source.get("framerate"))));
            JsonObject ptz = new JsonObject();
            ptz.addProperty("mechanical", device.has("ptz"));
            ptz.addProperty("digital", false);
            answer.add("ptz", ptz);
            sources.add(source.get("videosource").getAsString(), answer);
        }
        JsonObject video = new JsonObject();
        video.add("codecs", codecs);
        video.add("videosources", sources);
        JsonObject audio = new JsonObject();
        audio.addProperty("clips", false);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", string(device, "id"));
        answer.addProperty("type", string(device, "type"));
        answer.add("audio", audio);
        answer.add("video", video);
        return answer;
    }

    private JsonObject videoSources(JsonObject user, JsonObject request) {
        JsonObject devices = new JsonObject();
        for (JsonObject device : requestedDevices(user, request)) {
            JsonObject sources = new JsonObject();
            for (JsonElement element : device.getAsJsonArray("videosources")) {
                JsonObject source = element.getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.addProperty("videosource", source.get("videosource").getAsInt());
                answer.addProperty("name", string(source, "name"));
                answer.addProperty("connected", device.get("connected").getAsBoolean());
                sources.add(source.get("videosource").getAsString(), answer);
            }
            devices.add(string(device, "id"), nest("videosources", sources));
        }
        return devices;
    }

    private JsonObject presets(JsonObject device) {
        JsonObject sources = new JsonObject();
        for (JsonElement element : device.getAsJsonArray("videosources")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject presets = new JsonObject();
            if (source.has("presets")) {
                for (JsonElement preset : source.getAsJsonArray("presets")) {
                    presets.add(preset.getAsJsonObject().get("id").getAsString(), preset);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("videosource", source.get("videosource").getAsInt());
            answer.add("presets", presets);
            sources.add(source.get("videosource").getAsString(), answer);
        }
        return nest("videosources", sources);
    }

    private JsonArray relations(JsonObject user, JsonObject request) {
        JsonArray devices = new JsonArray();
        for (JsonElement element : request.getAsJsonArray("devices")) {
            JsonObject device = ownDevice(user, string(element.getAsJsonObject(), "id"));
            JsonArray speakers = new JsonArray();
            if (device.has("related_speakers")) {
                for (JsonElement speaker : device.getAsJsonArray("related_speakers")) {
                    speakers.add(nest("deviceid", speaker));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", string(device, "id"));
            answer.add("related_speakers", speakers);
            devices.add(answer);
        }
        return devices;
    }

    private JsonObject streamProfiles(JsonObject user) {
        JsonObject profiles = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("stream_profiles")) {
            JsonObject profile = element.getAsJsonObject();
            if (ownsDevice(user, string(profile, "deviceid"))) {
                profiles.add(string(profile, "id"), profile);
            }
        }
        return profiles;
    }

    private JsonArray alarmZones(JsonObject user, JsonObject request) {
        JsonArray zones = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("alarm_zones")) {
            JsonObject zone = element.getAsJsonObject();
            boolean asked = request.has("siteid") ? zone.get("siteid").getAsInt() == request.get("siteid").getAsInt()
                    : string(zone, "alarmzoneid").equals(string(request, "alarmzoneid"));
            if (asked && user.getAsJsonArray("sites").contains(zone.get("siteid"))) {
                JsonObject answer = zone.deepCopy();
                answer.addProperty("armed", "armed".equals(string(zone, "arm_setting")));
                answer.add("schedule", null);
                zones.add(answer);
            }
        }
        return zones;
    }

    /** Recordings that each "recordings" entry of the data makes inside the asked range, every so many minutes. */
    private JsonObject recordings(JsonObject user, JsonObject request) {
        long start = request.get("starttime").getAsLong();
        long stop = request.get("stoptime").getAsLong();
        int limit = Integer.parseInt(string(request, "limit"));
        long now = System.currentTimeMillis() * 1000;
        JsonObject items = new JsonObject();
        for (JsonElement asked : request.getAsJsonArray("device_videosource")) {
            String[] parts = asked.getAsString().split(":");
            if (!ownsDevice(user, parts[0])) {
                continue;
            }
            for (JsonElement element : data.getAsJsonArray("recordings")) {
                JsonObject recording = element.getAsJsonObject();
                if (!string(recording, "deviceid").equals(parts[0]) || !string(recording, "videosource").equals(parts[1])) {
                    continue;
                }
                long every = recording.get("every_minutes").getAsLong() * 60_000_000L;
                long length = recording.get("length_seconds").getAsLong() * 1_000_000L;
                for (long begin = Math.floorDiv(start, every) * every; begin < stop && begin < now
                        && items.size() < limit; begin += every) {
                    long end = Math.min(begin + length, now);
                    if (end <= start) {
                        continue;
                    }
                    String id = parts[0] + "-" + parts[1] + "-" + string(recording, "type") + "-" + begin / 1_000_000L;
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    boolean ongoing = end == now;
                    item.addProperty("starttime", String.valueOf(begin));
                    item.addProperty("endtime", String.valueOf(ongoing ? begin : end));
                    item.addProperty("ongoing", ongoing);
                    item.addProperty("resolution", "640x360");
                    item.add("codec", nest("video", new JsonPrimitive("h264")));
                    item.addProperty("type", string(recording, "type"));
                    item.addProperty("framerate", "15");
                    items.add(id, item);
                }
            }
        }
        return items;
    }

    private String ownRecording(JsonObject user, String eventId) {
        String[] parts = eventId.split("-");
        ownDevice(user, parts[0]);
        return eventId;
    }

    private JsonObject media(String stream) {
        JsonObject url = new JsonObject();
        // The URL says rtsp but names this HTTPS port, which answers only HTTP over TLS, so a
        // standard RTSP client cannot play it; only a reader that fetches the same /media/ path
        // over HTTPS, as handleMedia serves it, gets the stream.
        url.addProperty("url", "rtsp://127.0.0.1:" + getPort() + "/media/" + stream);
        return nest("rtsp", url);
    }

    private void snapshot(HttpExchange exchange, JsonObject user, String profileId) throws IOException {
        JsonObject profile = ownProfile(user, profileId);
        String[] size = string(profile, "resolution").split("x");
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                BufferedImage.TYPE_INT_RGB);
        // The snapshot is one flat colour taken from the device's data entry, at the profile's
        // resolution, not a picture from a camera, so every snapshot of a device is identical.
        int rgb = Color.decode(string(find("devices", "id", string(profile, "deviceid")), "color")).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private void finalizeContainer(HttpExchange exchange, String containerId) throws IOException {
        List<JsonObject> container = containers.remove(containerId);
        if (container == null) {
            sendJson(exchange, error("ERR_INVALID_PARAMETER"));
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (JsonObject clip : container) {
                long start = Long.parseLong(string(clip, "starttime"));
                long stop = Long.parseLong(string(clip, "stoptime"));
                out.putNextEntry(new ZipEntry(string(clip, "deviceid") + "_" + string(clip, "videosource") + "_"
                        + start / 1_000_000L + ".mkv"));
                writeFrames(new DataOutputStream(out), start / 1000, stop / 1000, false);
                out.closeEntry();
            }
        }
        send(exchange, 200, "application/zip", zip.toByteArray());
    }

    // ---- media streams that the RTSP stand-in of stubs/ reads (its wire contract: NativeRtspClient) ----

    private void handleMedia(HttpExchange exchange, String[] path) throws IOException {
        // /media/live/<profile id>/0 or /media/playback/<recording id>/<offset in microseconds>
        boolean live = "live".equals(path[2]);
        if (live && !isConnected(string(find("stream_profiles", "id", path[3]), "deviceid"))) {
            send(exchange, 503, "text/plain", "camera not connected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        openedStreams.add(exchange.getRequestURI().getPath().substring("/media/".length()));
        String[] recording = live ? null : path[3].split("-");
        long startMs = live ? System.currentTimeMillis()
                : Long.parseLong(recording[3]) * 1000 + Long.parseLong(path[4]) / 1000;
        // a live stream runs until the player disconnects; a recording's ends with the recording
        long stopMs = live ? Long.MAX_VALUE : (Long.parseLong(recording[3]) + recordingSeconds(recording)) * 1000;
        String[] size = (live ? string(find("stream_profiles", "id", path[3]), "resolution") : "640x360").split("x");
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().add("X-Video-Codec", "h264");
        exchange.getResponseHeaders().add("X-Video-Width", size[0]);
        exchange.getResponseHeaders().add("X-Video-Height", size[1]);
        exchange.getResponseHeaders().add("X-Video-Config", Base64.getEncoder().encodeToString(VIDEO_CONFIG));
        exchange.getResponseHeaders().add("X-Video-Timebase", "1/90000");
        exchange.sendResponseHeaders(200, 0);
        // paced like a camera; ends when the player disconnects
        writeFrames(new DataOutputStream(exchange.getResponseBody()), startMs, stopMs, true);
    }

    /** The length of a recording (id parts: device, video source, type, start) that its "recordings" entry gives. */
    private long recordingSeconds(String[] recording) {
        for (JsonElement element : data.getAsJsonArray("recordings")) {
            JsonObject entry = element.getAsJsonObject();
            if (string(entry, "deviceid").equals(recording[0]) && string(entry, "videosource").equals(recording[1])
                    && string(entry, "type").equals(recording[2])) {
                return entry.get("length_seconds").getAsLong();
            }
        }
        throw new IllegalArgumentException("no recording " + String.join("-", recording));
    }

    /**
     * Frames of FRAME_MILLIS each, a key frame every second: a NAL start code, its type, then the time. A paced
     * stream is stamped as a camera's RTP stream reaches the player, in 90 kHz units from 0 at its start; a clip
     * file keeps the recording's times in milliseconds.
     */
    private static void writeFrames(DataOutputStream out, long startMs, long stopMs, boolean paced) throws IOException {
        for (long time = startMs; time < stopMs; time += FRAME_MILLIS) {
            boolean key = (time - startMs) % 1000 == 0;
            byte[] text = Long.toString(time).getBytes(StandardCharsets.US_ASCII);
            // After the start code and the NAL header byte (type 5 for a key frame, type 1
            // otherwise), the payload holds only the ASCII digits of the time, not coded picture
            // data, so unlike a camera's H.264 stream these frames decode to no image. A reader
            // can still tell key frames apart and read each frame's time. For example, with a
            // start of 0, time 1200 is not a key frame and gives the bytes 0, 0, 0, 1, 0x41, then
            // the digits 1, 2, 0, 0.
            byte[] payload = new byte[5 + text.length];
            payload[3] = 1;
            payload[4] = (byte) (key ? 0x65 : 0x41);
            System.arraycopy(text, 0, payload, 5, text.length);
            out.writeByte(key ? 1 : 2);
            out.writeLong(paced ? (time - startMs) * 90 : time);
            out.writeInt(payload.length);
            out.write(payload);
            out.flush();
            if (paced) {
                try {
                    Thread.sleep(FRAME_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    // ---- camera side: ptz.cgi and the talk-back target ----

    private void handleCamera(HttpExchange exchange, String[] path) throws IOException {
        String deviceId = path[2];
        String cgi = path[path.length - 1];
        if (cgi.equals("transmit.cgi") && exchange.getRequestMethod().equals("GET")) { // asked by hand: all so far
            send(exchange, 200, "text/plain", ("received=" + getAudioBytes(deviceId)).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (cgi.equals("transmit.cgi")) {
            long count = 0;
            byte[] buffer = new byte[4096];
            InputStream in = exchange.getRequestBody();
            for (int read; (read = in.read(buffer)) > 0; ) {
                count += read;
                audioBytes.merge(deviceId, (long) read, Long::sum);
            }
            send(exchange, 200, "text/plain", ("received=" + count).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!cgi.equals("ptz.cgi")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = query(exchange);
        params.putAll(form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        int[] position = ptzPosition(deviceId);
        String answer;
        if ("presetposall".equals(params.get("query"))) {
            StringBuilder presets = new StringBuilder("Preset Positions for camera 1\n");
            for (JsonElement preset : presetList(deviceId)) {
                presets.append("presetposno").append(preset.getAsJsonObject().get("id").getAsInt()).append('=')
                        .append(string(preset.getAsJsonObject(), "name")).append('\n');
            }
            answer = presets.toString();
        } else if (params.containsKey("gotoserverpresetno")) {
            int id = Integer.parseInt(params.get("gotoserverpresetno"));
            // The position comes from the preset number alone, not from any stored position of the
            // preset, unlike a camera that returns to where the preset was saved. For example,
            // preset 2 gives pan 60 and tilt -10, and zoom stays unchanged.
            position[0] = id * 30;
            position[1] = -id * 5;
            answer = "";
        } else {
            if (params.containsKey("center")) {
                String[] xy = params.get("center").split(",");
                int width = Integer.parseInt(params.get("imagewidth"));
                int height = Integer.parseInt(params.get("imageheight"));
                // the field of view narrows as the camera zooms in (zoom 1..9999)
                double fov = 60.0 * (10000 - position[2]) / 10000 + 1;
                position[0] += (int) Math.round((Double.parseDouble(xy[0]) / width - 0.5) * fov);
                position[1] -= (int) Math.round((Double.parseDouble(xy[1]) / height - 0.5) * fov * height / width);
            }
            if (params.containsKey("rzoom")) {
                position[2] = Math.max(1, Math.min(9999, position[2] + Integer.parseInt(params.get("rzoom"))));
            }
            if (params.containsKey("areazoom")) {
                String[] xyz = params.get("areazoom").split(",");
                // Only the third value of areazoom is used, as a percentage of the current zoom
                // clamped to 1..9999, and the area's x and y are ignored, so the camera does not
                // re-centre on the area. For example, zoom 1000 with a value of 200 gives 2000.
                position[2] = Math.max(1, Math.min(9999, position[2] * Integer.parseInt(xyz[2]) / 100));
            }
            answer = "pan=" + position[0] + "\ntilt=" + position[1] + "\nzoom=" + position[2] + "\n";
        }
        send(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.ISO_8859_1));
    }

    private boolean isConnected(String deviceId) {
        return find("devices", "id", deviceId).get("connected").getAsBoolean();
    }

    private int[] ptzPosition(String deviceId) {
        return ptzPositions.computeIfAbsent(deviceId, id -> new int[]{0, 0, 1});
    }

    private JsonArray presetList(String deviceId) {
        JsonArray presets = new JsonArray();
        for (JsonElement source : find("devices", "id", deviceId).getAsJsonArray("videosources")) {
            if (source.getAsJsonObject().has("presets")) {
                presets.addAll(source.getAsJsonObject().getAsJsonArray("presets"));
            }
        }
        return presets;
    }

    // ---- data look-ups ----

    private JsonObject userByName(String name) {
        for (JsonElement element : data.getAsJsonArray("users")) {
            if (string(element.getAsJsonObject(), "username").equalsIgnoreCase(name)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject find(String table, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(table)) {
            if (string(element.getAsJsonObject(), key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no " + table + " " + value);
    }

    private JsonObject zoneById(String id) {
        return find("alarm_zones", "alarmzoneid", id);
    }

    private boolean ownsDevice(JsonObject user, String deviceId) {
        for (JsonElement siteId : user.getAsJsonArray("sites")) {
            for (JsonElement device : find("sites", "id", siteId.getAsString()).getAsJsonArray("devices")) {
                if (device.getAsString().equals(deviceId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private JsonObject ownDevice(JsonObject user, String deviceId) {
        if (!ownsDevice(user, deviceId)) {
            throw new IllegalArgumentException("not a device of the user: " + deviceId);
        }
        return find("devices", "id", deviceId);
    }

    private JsonObject ownProfile(JsonObject user, String profileId) {
        JsonObject profile = find("stream_profiles", "id", profileId);
        ownDevice(user, string(profile, "deviceid"));
        return profile;
    }

    private List<JsonObject> requestedDevices(JsonObject user, JsonObject request) {
        List<JsonObject> devices = new ArrayList<>();
        for (JsonElement id : request.getAsJsonArray("deviceid")) {
            devices.add(ownDevice(user, id.getAsString()));
        }
        return devices;
    }

    private interface DeviceView {
        JsonObject of(JsonObject device);
    }

    private JsonObject devicesAnswer(JsonObject user, JsonObject request, DeviceView view) {
        JsonObject devices = new JsonObject();
        for (JsonObject device : requestedDevices(user, request)) {
            devices.add(string(device, "id"), view.of(device));
        }
        return devices;
    }

    // ---- small JSON and HTTP helpers ----

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject nest(String key, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(key, value);
        return object;
    }

    private static JsonObject single(JsonObject entry) {
        return nest("0", entry);
    }

    private JsonObject url(String path) {
        JsonObject answer = new JsonObject();
        answer.addProperty("url", "https://127.0.0.1:" + getPort() + path);
        return answer;
    }

    private static JsonObject ok() {
        return error("ERR_NONE");
    }

    private static JsonObject error(String name) {
        JsonArray errors = new JsonArray();
        JsonObject error = new JsonObject();
        error.addProperty("name", name);
        errors.add(error);
        return nest("feedback", nest("error", errors));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        return form(exchange.getRequestURI().getRawQuery());
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (text != null) {
            for (String pair : text.split("[&\n]")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1).trim(), "UTF-8"));
                }
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
    }

    private static void sendJson(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }
}
