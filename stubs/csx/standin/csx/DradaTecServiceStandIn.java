package standin.csx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the CSX metadata web service (DradaTec), an outside host. It listens on loopback
 * only and answers, from the request and its own data, the user creation
 * ({@code POST /rest/user/create.json}) and the channel search
 * ({@code GET /service/tv/channel_search.json?text=..&max=..}), the lineup of a provider (its
 * channels, for the provider {@link #PROVIDER_ID} only: {@code GET /rest/tv/provider/ID/channel.json}), the
 * providers of Japan ({@code GET /rest/tv/country/JPN/provider.json}: the terrestrial areas "Osaka" and "Tokyo",
 * which is {@link #JAPAN_AREA_ID}, and "BS") and their lineups (Tokyo two channels, Osaka one, BS none), the
 * creation of a channel list from the channel ids posted ({@code POST /rest/tv/channel_list/create.json}, form field
 * channels: all of them are available) and the program grid
 * ({@code GET /service/tv/grid.json?channels=ID,..&starttime=..&duration=..}: one program an hour on
 * each asked channel it knows, those of the Japanese areas' lineups too), the detail of an airing it gave
 * ({@code GET /rest/tv/airing/ID/detail.json}), its broadcast (SI) event ({@code GET /rest/tv/airing/ID/si_event.json})
 * and the service list of a client ({@code GET /feature/CLIENT/service.json}:
 * the top picks tabs "Popular" and "Movies", each naming its own list of services: "Popular" holds one video
 * service, "Movies" one and a Crackle and a recommended one (service ids {@code service://standin/vod?type=T}); the feed of
 * each ({@code GET /feed/T.json}, counted) lists two works, "Night Train" and "Harbour Lights", each with
 * its detail (a description); asked for Japan, "Popular" also holds the popular programs ({@link #POPULAR_PROGRAMS_ID}),
 * and the list also "Top", whose one service lists the genres a user may pick as favourites, "New dramas", whose one
 * service is the new drama seasons, and a tab for each of those genres, "Drama" and "Anime"
 * ({@code service://tvsideview/toppicks/tab?type=genre-G}), whose one service is the genre's ranking) of the metadata client, the new seasons of a genre for a channel list
 * ({@code GET /service/kadokawa/feed/new-season.json?genre=..&channel_list_ids=..}, see {@link #newSeasons}), and the airing search
 * ({@code GET /service/tv/airing_search.json?text=..&starttime=..}: the airing at the start time of each channel whose
 * programs' name holds the text), the programs most reserved for recording on the channels of a channel list it created
 * ({@code GET /service/tv/program_record_reserved_ranking.json?channel_list_ids=..&max=..&genre=..}, {@link #RESERVED}; the
 * popular programs, {@code program_popular_ranking.json}, are ranked the same), the people of its programs ({@link #CAST}: the detail of an airing names the
 * person of its hour; {@code GET /rest/tv/contributor/ID/LANGUAGE/COUNTRY/detail.json} describes one) and the
 * airings a person is in ({@code GET /service/tv/airing_related_by_contributor.json?contributor_id=..&starttime=..
 * &duration=..&max=..}, on the channels of the {@code channel_list_ids} it created or the {@code channels} asked) and
 * the channels matched to a TV's channel URLs ({@code POST /service/tv/channel_matching.json}, form fields
 * channel_urls and country: see {@link #matchChannels}). Every
 * request must carry its API key ({@code X-API-Key}); the search, the grid and the detail must also carry a user id it
 * created ({@code X-DradaTec-User-ID}). Otherwise it answers 403 with error MERR-001005, as the
 * service does. The client reaches it through the base URL it is given
 * ({@code CsxConfig.setBaseEndPoint}, or the DradaTecAccessor argument): {@link #baseUrl()}.
 *
 * Data: the channels "ch1" BBC News, "ch2" Sky News, "ch3" Cartoon Network, "ch4" Discovery.
 */
public class DradaTecServiceStandIn {

    private static final String[][] CHANNELS = {
            {"ch1", "BBC News", "101"},
            {"ch2", "Sky News", "102"},
            {"ch3", "Cartoon Network", "103"},
            {"ch4", "Discovery", "104"}};

    /**
     * The channels of the Japanese areas' lineups, whose programs the grid, the detail and the SI event give too,
     * with their ARIB service ids (network and stream 32736), by which the channel matching knows them, and the
     * channel of its own in whose place each carries the programs of {@link #RESERVED}, the new seasons and
     * {@link #CAST} for a user who has it (see {@link #carrier}).
     */
    private static final String[][] AREA_CHANNELS = {
            {"jp1", "NHK General", "1", "1024", "ch1"},
            {"jp2", "Nippon TV", "4", "1040", "ch2"},
            {"jp3", "Osaka TV", "6", "1056", "ch3"}};

    private static final long HOUR_MS = 60 * 60 * 1000L;

    /**
     * The people of its programs: id, name, role, and the channel and hour of the day (UTC) of the
     * program they are in every day. "Ana Reyes" hosts BBC News at 18:00, "Tom Okafor" narrates
     * Cartoon Network at 07:00; so do they the programs of NHK General and Osaka TV at those hours, which
     * carry those channels' programs ({@link #carrier}).
     */
    public static final String[][] CAST = {
            {"cast-ana-reyes", "Ana Reyes", "Host", "ch1", "18"},
            {"cast-tom-okafor", "Tom Okafor", "Narrator", "ch3", "7"}};

    /**
     * The Japanese terrestrial area "Tokyo", whose lineup is "jp1" NHK General (1) and "jp2" Nippon TV (4); the
     * satellite lineups (BS, CS, BS 4K, {@link #SATELLITE_IDS}) are empty.
     */
    public static final String JAPAN_AREA_ID = "standin-area-tokyo";
    private static final java.util.List<String> SATELLITE_IDS = java.util.Arrays.asList(
            "d0484ea1-16a4-3497-9bec-761b01f2ce4f", "a97e366b-b1ad-30d2-9eb2-76cb028ae122", "084c88b7-92cc-322b-88a8-af27c83e0ed5");

    /** The one provider whose lineup (all its channels) it knows. */
    public static final String PROVIDER_ID = "standin-provider";

    /** The service of the top tab (Japan only) that lists the genres "Drama" and "Anime" ({@link #GENRE_ID_PREFIX} + drama, anime). */
    public static final String FAVORITE_GENRES_ID = "service://tv?type=favorite-genre";
    /**
     * A genre's service: the ranking of the programs most reserved for recording in the genre named by its
     * {@code genre} parameter, as the program's own default favourite genres name them.
     */
    public static final String GENRE_ID_PREFIX = "service://tv?type=timer-ranking&genre=";

    /**
     * The service of the "Popular" tab in Japan: the popular programs on the user's channels
     * ({@code /service/tv/program_popular_ranking.json}, ranked as {@link #RESERVED}).
     */
    public static final String POPULAR_PROGRAMS_ID = "service://tv?type=timer-ranking";

    /** The service of the "New dramas" tab (Japan only): the new drama seasons ({@code /service/kadokawa/feed/new-season.json}). */
    public static final String NEW_DRAMA_SEASONS_ID = "service://kadokawa?type=new-season&genre=drama";
    /** The id of the drama genre the new-season feed is asked for. */
    public static final String DRAMA_GENRE_ID = "e5f3a892-db53-3dee-a3ca-d6862c077a5d";
    /** The new drama seasons: one on air now, one announced (see {@link #newSeasons}). */
    public static final String SEASON_ON_AIR = "season-drama-1";
    public static final String SEASON_ANNOUNCED = "season-drama-2";
    /** A third new drama season, whose two episodes air tomorrow and the day after (see {@link #newSeasons}). */
    public static final String SEASON_AIRING_TWICE = "season-drama-3";
    public static final String ANNOUNCED_DESCRIPTION = "A station master's last winter.";

    /** The description in the detail of each work of the video feeds. */
    public static final String WORK_DESCRIPTION = "A work of the stand-in's video feeds.";

    /**
     * The programs most reserved for recording, most first: channel, hours after the current hour of
     * their one airing, reservations, title and genre id ("" for none of the asked genres). "Cup Final" airs
     * a day after the two others. For a user of a Japanese lineup they air on its channels in the place of ch1
     * and ch2 ({@link #carrier}).
     */
    public static final String[][] RESERVED = {
            {"ch1", "72", "300", "Cup Final", ""},
            {"ch2", "48", "120", "Drama Premiere", DRAMA_GENRE_ID},
            {"ch1", "48", "50", "Evening Quiz", ""}};

    /** The API key of the process-wide instance ({@link #shared()}). */
    public static final String SHARED_API_KEY = "standin-api-key";
    private static DradaTecServiceStandIn sShared;

    private final String mApiKey;
    private final Map<String, Integer> mGridRequests = new HashMap<>();
    private final Map<String, Integer> mFeedRequests = new HashMap<>();
    private final Set<String> mUsers = new HashSet<String>();
    /** The channel lists created, by id: their channel ids, comma separated. */
    private final Map<String, String> mChannelLists = new HashMap<String, String>();
    private ServerSocket mServer;
    private Thread mThread;
    private int mNextUser = 1;

    public DradaTecServiceStandIn(String apiKey) {
        mApiKey = apiKey;
    }

    public synchronized void start() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "DradaTecServiceStandIn");
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() throws IOException {
        if (mServer != null) {
            mServer.close();
            mServer = null;
        }
    }

    /**
     * One running instance for the process: the app's metadata client reads the base URL and key
     * once (DradaTecApi), so every test that goes through it uses this one.
     */
    public static synchronized DradaTecServiceStandIn shared() throws IOException {
        if (sShared == null) {
            sShared = new DradaTecServiceStandIn(SHARED_API_KEY);
            sShared.start();
        }
        return sShared;
    }

    /** The number of program grid requests answered so far for these channels (comma separated, as asked). */
    public synchronized int gridRequests(String channels) {
        Integer count = mGridRequests.get(channels);
        return count == null ? 0 : count;
    }

    /** The number of requests answered so far for the video feed of one service ({@code /feed/<type>.json}). */
    public synchronized int feedRequests(String type) {
        Integer count = mFeedRequests.get("/feed/" + type + ".json");
        return count == null ? 0 : count;
    }

    /** The base URL the client is pointed at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getLocalPort();
    }

    /** The user ids created so far. */
    public synchronized Set<String> users() {
        return new HashSet<String>(mUsers);
    }

    private void serve() {
        while (true) {
            Socket socket;
            try {
                socket = mServer.accept();
            } catch (IOException e) {
                return;
            }
            try {
                handle(socket);
            } catch (IOException ignored) {
                // The client went away; the next request gets a new connection.
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < length; i++) {
            body.write(in.read());
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : target.substring(q + 1));

        if (!mApiKey.equals(headers.get("x-api-key"))) {
            respond(socket, 403, error("MERR-001005"));
        } else if ("POST".equals(method) && "/rest/user/create.json".equals(path)) {
            respond(socket, 200, "{\"id\":\"" + createUser() + "\"}");
        } else if ("GET".equals(method) && "/service/tv/channel_search.json".equals(path)) {
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (query.get("text") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, searchChannels(query.get("text"), query.get("max")));
            }
        } else if ("GET".equals(method) && path.startsWith("/rest/tv/airing/") && path.endsWith("/detail.json")) {
            String airing = path.substring("/rest/tv/airing/".length(), path.length() - "/detail.json".length());
            String detail = airingDetail(URLDecoder.decode(airing, "UTF-8"));
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (detail == null) {
                respond(socket, 404, error("MERR-001004"));
            } else {
                respond(socket, 200, detail);
            }
        } else if ("POST".equals(method) && "/rest/tv/channel_list/create.json".equals(path)) {
            String channels = parseQuery(body.toString("UTF-8")).get("channels");
            if (!knowsUser(headers.get("x-dradatec-user-id")) || channels == null) {
                respond(socket, 403, error("MERR-001005"));
            } else {
                synchronized (this) {
                    mChannelLists.put("list-" + channels.hashCode(), channels);
                }
                respond(socket, 200, "{\"id\":\"list-" + channels.hashCode() + "\",\"availableChannels\":[\""
                        + channels.replace(",", "\",\"") + "\"],\"unAvailableChannels\":[]}");
            }
        } else if ("POST".equals(method) && "/service/tv/channel_matching.json".equals(path)) {
            Map<String, String> form = parseQuery(body.toString("UTF-8"));
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (form.get("channel_urls") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, matchChannels(form.get("channel_urls"), form.get("country")));
            }
        } else if ("GET".equals(method) && path.matches("/rest/tv/contributor/[^/]+/[^/]+/[^/]+/detail\\.json")) {
            String person = contributor(URLDecoder.decode(path.split("/")[4], "UTF-8"));
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (person == null) {
                respond(socket, 404, error("MERR-001004"));
            } else {
                respond(socket, 200, person);
            }
        } else if ("GET".equals(method) && "/service/tv/airing_related_by_contributor.json".equals(path)) {
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (query.get("contributor_id") == null || query.get("starttime") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, airingsOf(query.get("contributor_id"), channelsOf(query), query.get("starttime"),
                        query.get("duration"), query.get("max")));
            }
        } else if ("GET".equals(method) && path.startsWith("/rest/tv/airing/") && path.endsWith("/si_event.json")) {
            String airing = path.substring("/rest/tv/airing/".length(), path.length() - "/si_event.json".length());
            String events = siEvents(URLDecoder.decode(airing, "UTF-8"));
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (events == null) {
                respond(socket, 404, error("MERR-001004"));
            } else {
                respond(socket, 200, events);
            }
        } else if ("GET".equals(method) && ("/rest/tv/provider/" + JAPAN_AREA_ID + "/channel.json").equals(path)) {
            respond(socket, 200, "{\"items\":[" + aribChannel(AREA_CHANNELS[0], 1024, 1) + ","
                    + aribChannel(AREA_CHANNELS[1], 1040, 2) + "]}");
        } else if ("GET".equals(method) && "/rest/tv/provider/standin-area-osaka/channel.json".equals(path)) {
            respond(socket, 200, "{\"items\":[" + aribChannel(AREA_CHANNELS[2], 1056, 1) + "]}");
        } else if ("GET".equals(method) && path.startsWith("/rest/tv/provider/") && path.endsWith("/channel.json")
                && SATELLITE_IDS.contains(path.substring("/rest/tv/provider/".length(), path.length() - "/channel.json".length()))) {
            respond(socket, 200, "{\"items\":[]}");
        } else if ("GET".equals(method) && path.startsWith("/rest/tv/provider/") && path.endsWith("/channel.json")) {
            if (!path.equals("/rest/tv/provider/" + PROVIDER_ID + "/channel.json")) {
                respond(socket, 404, error("MERR-001004"));
            } else {
                respond(socket, 200, searchChannels("", null));
            }
        } else if ("GET".equals(method) && "/rest/tv/country/JPN/provider.json".equals(path)) {
            respond(socket, 200, "{\"items\":[" + provider("standin-area-osaka", "Osaka", "TERR", 1) + ","
                    + provider(JAPAN_AREA_ID, "Tokyo", "TERR", 2) + "," + provider("standin-bs", "BS", "BS", 3) + "]}");
        } else if ("GET".equals(method) && "/service/tv/grid.json".equals(path)) {
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (query.get("channels") == null || query.get("starttime") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                synchronized (this) {
                    mGridRequests.put(query.get("channels"), gridRequests(query.get("channels")) + 1);
                }
                respond(socket, 200, grid(query.get("channels"), query.get("starttime"), query.get("duration")));
            }
        } else if ("GET".equals(method) && ("/service/tv/program_record_reserved_ranking.json".equals(path)
                || "/service/tv/program_popular_ranking.json".equals(path))) {
            if (query.get("channel_list_ids") == null && query.get("channels") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, reservedRanking(channelsOf(query), query.get("max"), query.get("genre")));
            }
        } else if ("GET".equals(method) && "/service/tv/airing_search.json".equals(path)) {
            if (!knowsUser(headers.get("x-dradatec-user-id"))) {
                respond(socket, 403, error("MERR-001005"));
            } else if (query.get("text") == null || query.get("starttime") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, searchAirings(query.get("text"), query.get("starttime")));
            }
        } else if ("GET".equals(method) && path.matches("/feature/[^/]+/service\\.json")) {
            // In Japan the list also holds the top tab, whose services include the favourite genres.
            boolean japan = "JPN".equals(query.get("country"));
            respond(socket, 200, "{\"items\":[" + tab("popular", "Popular", japan) + "," + tab("movies", "Movies", false)
                    + (japan ? "," + tab("top", "Top", false) + "," + tab("new-season-drama", "New dramas", false) + ","
                    + tab("genre-drama", "Drama", false) + "," + tab("genre-anime", "Anime", false) : "") + "]}");
        } else if ("GET".equals(method) && "/feature/toppicks/top.json".equals(path)) {
            respond(socket, 200, "{\"items\":[{\"domain\":\"Service\",\"id\":\"" + FAVORITE_GENRES_ID
                    + "\",\"name\":\"Favourite genres\",\"genres\":{\"1\":" + genre("drama", "Drama") + ",\"2\":"
                    + genre("anime", "Anime") + "}}]}");
        } else if ("GET".equals(method) && "/feature/toppicks/popular.json".equals(path)) {
            respond(socket, 200, "{\"items\":[" + ("JPN".equals(query.get("country")) ? "{\"domain\":\"Service\",\"id\":\""
                    + POPULAR_PROGRAMS_ID + "\",\"name\":\"Popular programs\"}," : "") + feedService("popular", "Popular videos") + "]}");
        } else if ("GET".equals(method) && "/feature/toppicks/movies.json".equals(path)) {
            respond(socket, 200, "{\"items\":[" + feedService("movies", "Movies of the week") + ","
                    + feedService("crackle", "Crackle movies") + "," + feedService("recommended", "Recommended for you") + "]}");
        } else if ("GET".equals(method) && "/feature/toppicks/new-season-drama.json".equals(path)) {
            respond(socket, 200, "{\"items\":[{\"domain\":\"Service\",\"id\":\"" + NEW_DRAMA_SEASONS_ID
                    + "\",\"name\":\"New drama seasons\"}]}");
        } else if ("GET".equals(method) && path.matches("/feature/toppicks/genre-[a-z]+\\.json")) {
            String type = path.substring("/feature/toppicks/genre-".length(), path.length() - ".json".length());
            respond(socket, 200, "{\"items\":[" + genre(type, Character.toUpperCase(type.charAt(0)) + type.substring(1)) + "]}");
        } else if ("GET".equals(method) && "/service/kadokawa/feed/new-season.json".equals(path)) {
            if (query.get("genre") == null || query.get("channel_list_ids") == null) {
                respond(socket, 400, error("MERR-001003"));
            } else {
                respond(socket, 200, newSeasons(query.get("genre"), channelsOf(query)));
            }
        } else if ("GET".equals(method) && path.startsWith("/feature/toppicks/")) {
            respond(socket, 200, "{\"items\":[]}");
        } else if ("GET".equals(method) && path.startsWith("/feed/")) {
            synchronized (this) {
                mFeedRequests.put(path, feedRequests(path.substring(6, path.length() - 5)) + 1);
            }
            respond(socket, 200, "{\"items\":[" + work(path + "-1", "Night Train", 5400) + ","
                    + work(path + "-2", "Harbour Lights", 3000) + "]}");
        } else {
            respond(socket, 400, error("MERR-001004"));
        }
    }

    /**
     * The new seasons of a genre ({@code genre}: its id; only {@link #DRAMA_GENRE_ID} has any), named by
     * the month ("YYYY-MM"): {@link #SEASON_ON_AIR}, "Night Harbour" on BBC News, whose first episode is
     * the airing of the current hour on ch1 (as the grid gives it), and {@link #SEASON_ANNOUNCED},
     * "Winter Station" on Sky News, first aired in 30 days and not in the guide yet (no airing), and
     * {@link #SEASON_AIRING_TWICE}, "Spring Tide", whose episodes #1 and #2 air tomorrow on ch1 and the day
     * after on ch2, at this hour; for a channel list of a Japanese lineup, on its channels in their place.
     */
    private static String newSeasons(String genre, Set<String> channels) {
        String first = carrier("ch1", channels);
        String second = carrier("ch2", channels);
        long now = System.currentTimeMillis();
        long hour = now - now % HOUR_MS;
        long later = hour + 30 * 24 * HOUR_MS;
        String items = !DRAMA_GENRE_ID.equals(genre) ? "" : "{\"domain\":\"Season\",\"id\":\"" + SEASON_ON_AIR
                + "\",\"completeName\":\"Night Harbour\",\"networkName\":\"" + channelName(first) + "\",\"firstAiredStart\":\""
                + utc().format(new Date(hour)) + "\",\"firstAiredEnd\":\"" + utc().format(new Date(hour + HOUR_MS))
                + "\",\"detail\":{\"description\":\"A harbour town's night shift.\",\"contributors\":[]},"
                + "\"items\":[" + episode("Night Harbour #1", first, hour) + "]},"
                + "{\"domain\":\"Season\",\"id\":\"" + SEASON_ANNOUNCED
                + "\",\"completeName\":\"Winter Station\",\"networkName\":\"" + channelName(second) + "\",\"firstAiredStart\":\""
                + utc().format(new Date(later)) + "\",\"firstAiredEnd\":\"" + utc().format(new Date(later + HOUR_MS))
                + "\",\"detail\":{\"description\":\"" + ANNOUNCED_DESCRIPTION + "\",\"contributors\":["
                + "{\"name\":\"Aoi Sato\",\"order\":1},{\"name\":\"Ken Mori\",\"order\":2}]},\"items\":[]},"
                + "{\"domain\":\"Season\",\"id\":\"" + SEASON_AIRING_TWICE
                + "\",\"completeName\":\"Spring Tide\",\"networkName\":\"" + channelName(first) + "\",\"firstAiredStart\":\""
                + utc().format(new Date(hour + 24 * HOUR_MS)) + "\",\"firstAiredEnd\":\"" + utc().format(new Date(hour + 25 * HOUR_MS))
                + "\",\"detail\":{\"description\":\"A fishing town in spring.\",\"contributors\":[]},\"items\":["
                + episode("Spring Tide #1", first, hour + 24 * HOUR_MS) + ","
                + episode("Spring Tide #2", second, hour + 48 * HOUR_MS) + "]}";
        return "{\"name\":\"" + utc().format(new Date(now)).substring(0, 7) + "\",\"items\":[" + items + "]}";
    }

    /** An episode of a season with its one airing, an hour from start on the channel. */
    private static String episode(String name, String channelId, long start) {
        return "{\"id\":\"p-" + channelId + "-" + start / 1000 + "\",\"name\":\"" + name + "\",\"airings\":[{\"id\":\""
                + channelId + "-" + start / 1000 + "\",\"channelId\":\"" + channelId + "\",\"channelName\":\"" + channelName(channelId)
                + "\",\"start\":\"" + utc().format(new Date(start)) + "\",\"end\":\"" + utc().format(new Date(start + HOUR_MS)) + "\"}]}";
    }

    /** A channel of a Japanese lineup: its id, name, number, service id and place; network 32736, stream 32736. */
    private static String aribChannel(String[] channel, int serviceId, int order) {
        return "{\"domain\":\"Channel\",\"id\":\"" + channel[0] + "\",\"name\":\"" + channel[1] + "\",\"num\":\"" + channel[2]
                + "\",\"originalNetworkId\":32736,\"transportStreamId\":32736,\"serviceId\":" + serviceId
                + ",\"order\":" + order + "}";
    }

    /**
     * The channels matched to the channel URLs sent (comma separated, as a TV names its channels): a URL whose
     * broadcast triplet ({@code trip=ONID.TSID.SID}) is that of a channel of the Japanese lineups gives that
     * channel, with the URL it was asked by ({@code requestChannelUri}); a country other than Japan, or
     * another URL, matches none.
     */
    private static String matchChannels(String urls, String country) {
        StringBuilder items = new StringBuilder();
        int order = 0;
        for (String url : urls.split(",")) {
            java.util.regex.Matcher trip = java.util.regex.Pattern.compile("[?&]trip=32736\\.32736\\.(\\d+)").matcher(url);
            if ((country != null && !"JPN".equals(country)) || !trip.find()) {
                continue;
            }
            for (String[] channel : AREA_CHANNELS) {
                if (trip.group(1).equals(channel[3])) {
                    String item = aribChannel(channel, Integer.parseInt(channel[3]), ++order);
                    items.append(items.length() > 0 ? "," : "").append(item, 0, item.length() - 1)
                            .append(",\"requestChannelUri\":\"").append(url).append("\"}");
                }
            }
        }
        return "{\"items\":[" + items + "]}";
    }

    /** The channels whose programs the grid, the detail and the SI event give: its own and the areas'. */
    private static String[][] guideChannels() {
        String[][] all = java.util.Arrays.copyOf(CHANNELS, CHANNELS.length + AREA_CHANNELS.length);
        System.arraycopy(AREA_CHANNELS, 0, all, CHANNELS.length, AREA_CHANNELS.length);
        return all;
    }

    /** A provider of the country's list: its id, name, broadcast type and place in the list. */
    private static String provider(String id, String name, String type, int order) {
        return "{\"domain\":\"Provider\",\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"" + type
                + "\",\"order\":" + order + "}";
    }

    /** A top picks tab: a service whose action names the list of the services it shows (that of Japan when asked). */
    private String tab(String type, String name, boolean japan) {
        return "{\"domain\":\"Service\",\"id\":\"service://tvsideview/toppicks/tab?type=" + type
                + "\",\"name\":\"" + name + "\",\"action\":{\"domain\":\"ServiceAction\",\"type\":\"service\","
                + "\"param\":{\"domain\":\"Link\",\"url\":\"" + baseUrl() + "/feature/toppicks/" + type + ".json"
                + (japan ? "?country=JPN" : "") + "\"}}}";
    }

    /** A genre the user may pick as a favourite: a service of its own. */
    private static String genre(String type, String name) {
        return "{\"domain\":\"Service\",\"id\":\"" + GENRE_ID_PREFIX + type + "\",\"name\":\"" + name + "\"}";
    }

    /** A video service of a tab: its default feed action names the feed of its works. */
    private String feedService(String type, String name) {
        return "{\"domain\":\"Service\",\"id\":\"service://standin/vod?type=" + type + "\",\"name\":\"" + name
                + "\",\"action\":{\"domain\":\"FeedAction\",\"type\":\"feed\",\"default\":true,"
                + "\"param\":{\"domain\":\"ContentApiLink\",\"url\":\"" + baseUrl() + "/feed/" + type + ".json\"}}}";
    }

    /** A work of a video feed: a title, its length in seconds and its detail ({@link #WORK_DESCRIPTION}). */
    private static String work(String id, String name, int duration) {
        return "{\"domain\":\"Work\",\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"duration\":" + duration
                + ",\"detail\":{\"description\":\"" + WORK_DESCRIPTION + "\"}}";
    }

    /**
     * The airings of the asked channels that it knows, keyed by channel id: one program an hour, on
     * the hour, from the one on air at the start time over the span (21600 s unless given).
     */
    private static String grid(String channels, String starttime, String duration) {
        long start;
        try {
            start = utc().parse(starttime).getTime();
        } catch (ParseException e) {
            return error("MERR-001003");
        }
        long end = start + (duration == null ? 21600 : Long.parseLong(duration)) * 1000L;
        StringBuilder result = new StringBuilder();
        for (String id : channels.split(",")) {
            String name = null;
            for (String[] channel : guideChannels()) {
                if (channel[0].equals(id)) {
                    name = channel[1];
                }
            }
            if (name == null) {
                continue;
            }
            StringBuilder items = new StringBuilder();
            for (long t = start - start % HOUR_MS; t < end; t += HOUR_MS) {
                if (items.length() > 0) {
                    items.append(',');
                }
                items.append(airing(id, name, t));
            }
            result.append(result.length() > 0 ? "," : "").append('"').append(id).append("\":{\"domain\":\"Array\",\"items\":[")
                    .append(items).append("]}");
        }
        return "{\"items\":{" + result + "}}";
    }

    /**
     * The ranking of the programs most reserved for recording ({@link #RESERVED}) on the given
     * channels, of the genre when one is asked: order from 1, the reservations as score, each program
     * with its airing; at most max (10 unless given).
     */
    private static String reservedRanking(Set<String> channels, String max, String genre) {
        int limit = max == null ? 10 : Integer.parseInt(max);
        long now = System.currentTimeMillis();
        StringBuilder items = new StringBuilder();
        int order = 0;
        for (String[] listed : RESERVED) {
            String[] program = listed.clone();
            program[0] = carrier(listed[0], channels);
            if (!channels.contains(program[0]) || order == limit || (genre != null && !genre.equals(program[4]))) {
                continue;
            }
            long t = now - now % HOUR_MS + Long.parseLong(program[1]) * HOUR_MS;
            items.append(order++ > 0 ? "," : "").append("{\"domain\":\"Rank\",\"order\":").append(order)
                    .append(",\"score\":").append(program[2]).append(",\"item\":{\"domain\":\"Program\",\"id\":\"p-")
                    .append(program[0]).append('-').append(t / 1000).append("\",\"name\":\"").append(program[3])
                    .append("\",\"airings\":[{\"id\":\"").append(program[0]).append('-').append(t / 1000)
                    .append("\",\"channelId\":\"").append(program[0]).append("\",\"channelName\":\"").append(channelName(program[0]))
                    .append("\",\"start\":\"")
                    .append(utc().format(new Date(t))).append("\",\"end\":\"").append(utc().format(new Date(t + HOUR_MS)))
                    .append("\"}]}}");
        }
        return "{\"name\":\"program_record_reserved_ranking\",\"offset\":0,\"total\":" + order + ",\"items\":[" + items + "]}";
    }

    /** One airing of the grid, with its program: the id is CHANNEL-STARTSECONDS. */
    private static String airing(String channelId, String name, long t) {
        return airing(channelId, name, t, "");
    }

    /** One airing with its program, whose JSON ends with the given members (such as its detail). */
    private static String airing(String channelId, String name, long t, String programMembers) {
        String hour = utc().format(new Date(t)).substring(11, 16);
        return "{\"domain\":\"Airing\",\"id\":\"" + channelId + '-' + t / 1000
                + "\",\"channelId\":\"" + channelId
                + "\",\"start\":\"" + utc().format(new Date(t))
                + "\",\"end\":\"" + utc().format(new Date(t + HOUR_MS))
                + "\",\"program\":{\"id\":\"p-" + channelId + '-' + t / 1000
                + "\",\"name\":\"" + name + " at " + hour
                + "\",\"summary\":\"The " + hour + " program of " + name
                + "\",\"rank\":0" + programMembers + "}}";
    }

    /**
     * The detail of an airing's program that names its people ({@link #CAST}): none but the hour's, on its
     * channel or the one it carries the programs of.
     */
    private static String castDetail(String channelId, long t) {
        StringBuilder people = new StringBuilder();
        for (String[] person : CAST) {
            if ((person[3].equals(channelId) || person[3].equals(carried(channelId))) && Long.parseLong(person[4]) == t / HOUR_MS % 24) {
                people.append(people.length() > 0 ? "," : "").append("{\"id\":\"").append(person[0])
                        .append("\",\"name\":\"").append(person[1]).append("\",\"role\":\"").append(person[2])
                        .append("\",\"order\":1}");
            }
        }
        return people.length() == 0 ? "" : ",\"detail\":{\"contributors\":[" + people + "]}";
    }

    /** The person with the id ({@link #CAST}), or null for an id it does not know. */
    private static String contributor(String id) {
        for (String[] person : CAST) {
            if (person[0].equals(id)) {
                return "{\"domain\":\"Contributor\",\"id\":\"" + person[0] + "\",\"name\":\"" + person[1]
                        + "\",\"roles\":[\"" + person[2] + "\"],\"biography\":\"" + person[1] + " is the "
                        + person[2].toLowerCase(Locale.US) + " of " + channelName(person[3]) + " at " + person[4] + ":00.\"}";
            }
        }
        return null;
    }

    /** The channels a request names: those of its channel lists and those it names itself. */
    private synchronized Set<String> channelsOf(Map<String, String> query) {
        Set<String> channels = new HashSet<String>();
        String lists = query.get("channel_list_ids");
        for (String list : lists == null ? new String[0] : lists.split(",")) {
            String ids = mChannelLists.get(list);
            if (ids != null) {
                channels.addAll(java.util.Arrays.asList(ids.split(",")));
            }
        }
        if (query.get("channels") != null) {
            channels.addAll(java.util.Arrays.asList(query.get("channels").split(",")));
        }
        return channels;
    }

    /**
     * The airings the person is in, on the given channels, from the start time over the span (21600 s
     * unless given), earliest first, at most max (20 unless given).
     */
    private static String airingsOf(String id, Set<String> channels, String starttime, String duration, String max) {
        long start;
        try {
            start = utc().parse(starttime).getTime();
        } catch (ParseException e) {
            return error("MERR-001003");
        }
        long end = start + (duration == null ? 21600 : Long.parseLong(duration)) * 1000L;
        int limit = max == null ? 20 : Integer.parseInt(max);
        java.util.TreeMap<Long, String> found = new java.util.TreeMap<Long, String>();
        for (String[] person : CAST) {
            String channel = carrier(person[3], channels);
            if (!person[0].equals(id) || !channels.contains(channel)) {
                continue;
            }
            long t = start - start % (24 * HOUR_MS) + Long.parseLong(person[4]) * HOUR_MS;
            for (t = t < start ? t + 24 * HOUR_MS : t; t < end; t += 24 * HOUR_MS) {
                found.put(t, airing(channel, channelName(channel), t, castDetail(channel, t)));
            }
        }
        StringBuilder items = new StringBuilder();
        int total = 0;
        for (String airing : found.values()) {
            if (total++ < limit) {
                items.append(items.length() > 0 ? "," : "").append(airing);
            }
        }
        return "{\"name\":\"airing_related_by_contributor\",\"offset\":0,\"total\":" + total + ",\"items\":[" + items + "]}";
    }

    /**
     * The channel that carries the programs of one of its own channels ({@link #RESERVED}, the new seasons,
     * {@link #CAST}) for a user of the given channels: a Japanese lineup's channel in its place, when the user
     * has it; else that channel itself.
     */
    private static String carrier(String channelId, Set<String> channels) {
        for (String[] channel : AREA_CHANNELS) {
            if (channel[4].equals(channelId) && channels.contains(channel[0])) {
                return channel[0];
            }
        }
        return channelId;
    }

    /** The channel of its own whose programs a Japanese lineup's channel carries; null for another. */
    private static String carried(String channelId) {
        for (String[] channel : AREA_CHANNELS) {
            if (channel[0].equals(channelId)) {
                return channel[4];
            }
        }
        return null;
    }

    private static String channelName(String channelId) {
        for (String[] channel : guideChannels()) {
            if (channel[0].equals(channelId)) {
                return channel[1];
            }
        }
        return null;
    }

    /** The airing with the id the grid gave it, or null for an id it never gave. */
    private static String airingDetail(String airingId) {
        int dash = airingId.lastIndexOf('-');
        if (dash < 0) {
            return null;
        }
        for (String[] channel : guideChannels()) {
            if (channel[0].equals(airingId.substring(0, dash))) {
                try {
                    long t = Long.parseLong(airingId.substring(dash + 1)) * 1000L;
                    return t % HOUR_MS == 0 ? airing(channel[0], channel[1], t, castDetail(channel[0], t)) : null;
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The broadcast (SI) events of an airing it gave: the one event of that hour on its channel,
     * whose event id is the hour of the day (UTC) plus one; null for an id it never gave.
     */
    private static String siEvents(String airingId) {
        if (airingDetail(airingId) == null) {
            return null;
        }
        int dash = airingId.lastIndexOf('-');
        long t = Long.parseLong(airingId.substring(dash + 1)) * 1000L;
        String channelId = airingId.substring(0, dash);
        String name = null;
        for (String[] channel : guideChannels()) {
            if (channel[0].equals(channelId)) {
                name = channel[1] + " at " + utc().format(new Date(t)).substring(11, 16);
            }
        }
        return "{\"domain\":\"Array\",\"items\":[{\"domain\":\"SiEvent\",\"channelId\":\"" + channelId + "\",\"start\":\"" + utc().format(new Date(t))
                + "\",\"end\":\"" + utc().format(new Date(t + HOUR_MS)) + "\",\"name\":\"" + name
                + "\",\"eventId\":" + (t / HOUR_MS % 24 + 1) + "}]}";
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private synchronized String createUser() {
        String id = "user-" + mNextUser++;
        mUsers.add(id);
        return id;
    }

    private synchronized boolean knowsUser(String id) {
        return id != null && mUsers.contains(id);
    }

    /** The airing on air at the start time on each channel whose programs' name contains the text, ignoring case. */
    private static String searchAirings(String text, String starttime) {
        long start;
        try {
            start = utc().parse(starttime).getTime();
        } catch (ParseException e) {
            return error("MERR-001003");
        }
        StringBuilder items = new StringBuilder();
        int total = 0;
        for (String[] channel : CHANNELS) {
            if (channel[1].toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                items.append(total++ > 0 ? "," : "").append(airing(channel[0], channel[1], start - start % HOUR_MS));
            }
        }
        return "{\"name\":\"airing_search\",\"offset\":0,\"total\":" + total + ",\"items\":[" + items + "]}";
    }

    /** The channels whose name contains the text, ignoring case, at most max of them. */
    private static String searchChannels(String text, String max) {
        int limit = max == null ? 20 : Integer.parseInt(max);
        String needle = text.toLowerCase(Locale.US);
        StringBuilder items = new StringBuilder();
        int total = 0;
        for (String[] channel : CHANNELS) {
            if (channel[1].toLowerCase(Locale.US).contains(needle)) {
                if (total < limit) {
                    if (items.length() > 0) {
                        items.append(',');
                    }
                    items.append("{\"domain\":\"Channel\",\"id\":\"").append(channel[0])
                            .append("\",\"name\":\"").append(channel[1])
                            .append("\",\"num\":\"").append(channel[2]).append("\"}");
                }
                total++;
            }
        }
        return "{\"name\":\"channel_search\",\"offset\":0,\"total\":" + total + ",\"items\":[" + items + "]}";
    }

    private static String error(String code) {
        return "{\"error_code\":\"" + code + "\"}";
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    private static void respond(Socket socket, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
