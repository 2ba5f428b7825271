/*
 * Stands in for the PelvoVik cloud service (the auth, API and notifications hosts of the app's
 * configuration asset) and for the Nest hosts the app names (reached through the asset's
 * "nestHost"). An HTTP server on 127.0.0.1 that keeps accounts, tokens, app installs, devices,
 * subscriptions, settings, notification settings, activities, calls, shares, invitations, invite
 * tokens and partner links in memory and does the work of every path the app's Retrofit services
 * name.
 *
 * Start: mvn -q -pl stubs exec:java -Dexec.mainClass=com.pelvovik.standin.CloudServer [-Dexec.args=PORT]
 *        (default port 18080, where the staging asset points)
 */
package com.pelvovik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CloudServer {

    public static final int DEFAULT_PORT = 18080;

    private static final String OWNER = "owner";
    private static final List<String> SHARED_ACLS = Arrays.asList("device:read", "device:basic");
    private static final List<String> EVENTS = Arrays.asList("device:sensor:button", "device:sensor:motion", "device:status:down");
    /** Device check-ins count seconds from 0000-01-01T00:00Z. */
    private static final long YEAR_ZERO_OFFSET = 62167219200L;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Route> routes = new ArrayList<>();

    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> appInstalls = new HashMap<>();
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> subscriptions = new LinkedHashMap<>();
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();
    private final Map<String, JsonObject> calls = new HashMap<>();
    private final Map<String, JsonObject> invitations = new LinkedHashMap<>();
    private final Map<String, JsonObject> inviteTokens = new HashMap<>();
    private final Map<String, String> publicVideos = new HashMap<>();
    private final Map<String, String> nestCodes = new HashMap<>();
    private final Map<String, JsonObject> nestData = new HashMap<>();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "cloud-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::dispatch);
        routes();
    }

    public static void main(String[] args) throws IOException {
        CloudServer cloud = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        cloud.start();
        System.out.println("PelvoVik cloud stand-in on " + cloud.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void routes() {
        // auth host: account resources and passwords (form bodies)
        route("PATCH", "/resources", r -> {
            JsonObject user = user(r);
            String username = need(r.form(), "username");
            JsonObject other = userByName(username);
            if (other != null && other != user) throw new HttpError(409, "username taken");
            user.addProperty("username", username);
            touch(user);
            return publicUser(user);
        });
        route("POST", "/password/request_reset", r -> {
            JsonObject user = userByName(need(r.form(), "username"));
            if (user != null) user.addProperty("resetRequestedAt", now());
            return new JsonObject();
        });
        route("PATCH", "/password/change", r -> {
            JsonObject user = user(r);
            Map<String, String> form = r.form();
            if (!str(user, "password").equals(need(form, "password"))) throw new HttpError(403, "wrong password");
            user.addProperty("password", need(form, "newPassword"));
            touch(user);
            return new JsonObject();
        });

        // log-in, sign-up, log-out, the user and its partner links
        route("POST", "/api/v3/login", r -> {
            JsonObject body = r.json();
            JsonObject user = userByName(str(body, "username"));
            if (user == null || !str(user, "password").equals(str(body, "password"))) throw new HttpError(401, "wrong username or password");
            acceptInvitations(user);
            return credential(user, r, body);
        });
        route("POST", "/api/v3/users", r -> {
            JsonObject body = r.json();
            for (String key : new String[]{"username", "password", "firstName", "lastName"}) {
                if (str(body, key).trim().isEmpty()) throw new HttpError(400, key + " required");
            }
            if (userByName(str(body, "username")) != null) throw new HttpError(409, "account exists");
            JsonObject user = new JsonObject();
            user.addProperty("id", id());
            for (String key : new String[]{"username", "password", "firstName", "lastName"}) user.addProperty(key, str(body, key));
            user.addProperty("resourceId", id());
            user.addProperty("createdAt", now());
            user.addProperty("updatedAt", now());
            user.add("links", new JsonObject());
            users.put(str(user, "id"), user);
            addSampleDevices(user);
            acceptInvitations(user);
            JsonObject reply = credential(user, r, body);
            reply.addProperty("id", str(user, "id"));
            r.status = 201;
            return reply;
        });
        route("POST", "/api/v3/logout", r -> {
            // Ends this session only: the install keeps its push token until the app deletes it.
            user(r);
            tokens.remove(r.bearer());
            r.status = 204;
            return null;
        });
        route("GET", "/api/v3/users/me", r -> {
            JsonObject user = user(r);
            JsonObject reply = publicUser(user);
            JsonArray links = new JsonArray();
            for (Map.Entry<String, JsonElement> link : user.getAsJsonObject("links").entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("partnerName", link.getKey());
                item.add("accessToken", link.getValue());
                links.add(item);
            }
            reply.add("userLinks", links);
            return reply;
        });
        route("POST", "/api/v3/partners/([^/]+)/([^/]+)", r -> {
            JsonObject user = user(r);
            if (!"oauth2".equals(r.arg(2))) throw new HttpError(400, "unknown authorization type");
            String code = need(r.form(), "code");
            user.getAsJsonObject("links").addProperty(r.arg(1), code);
            JsonObject reply = new JsonObject();
            reply.addProperty("partnerName", r.arg(1));
            reply.addProperty("accessToken", code);
            return reply;
        });
        route("DELETE", "/api/v3/partners/([^/]+)", r -> {
            if (user(r).getAsJsonObject("links").remove(r.arg(1)) == null) throw new HttpError(404, "no link");
            JsonObject reply = new JsonObject();
            reply.addProperty("partnerName", r.arg(1));
            return reply;
        });

        // app installs and their push tokens
        route("PUT", "/api/v3/app_installs/([^/]+)", r -> {
            Map<String, String> form = r.form();
            return install(user(r), r.arg(1), need(form, "protocol"), need(form, "token"));
        });
        route("DELETE", "/api/v3/app_installs", r -> {
            JsonObject install = appInstalls.remove(str(user(r), "id") + "/" + str(r.json(), "appId"));
            if (install == null) throw new HttpError(404, "no such app install");
            return install;
        });

        // device invite tokens: the app asks for one, the doorbell registers with it, the app
        // polls until it did
        route("POST", "/api/v3/device_invite_tokens", r -> {
            JsonObject token = new JsonObject();
            token.addProperty("token", id().replace("-", ""));
            token.addProperty("user", str(user(r), "id"));
            inviteTokens.put(str(token, "token"), token);
            r.status = 201;
            return token;
        });
        route("GET", "/api/v3/device_invite_tokens/([^/]+)/ready", r -> {
            JsonObject token = inviteTokens.get(r.arg(1));
            if (token == null || !str(token, "user").equals(str(user(r), "id"))) throw new HttpError(404, "unknown token");
            if (!token.has("device")) throw new HttpError(404, "no device registered yet");
            return token;
        });
        route("POST", "/api/v3/device_invite_tokens/([^/]+)/device", r -> {
            JsonObject token = inviteTokens.get(r.arg(1));
            if (token == null) throw new HttpError(404, "unknown token");
            if (token.has("device")) throw new HttpError(409, "token used");
            JsonObject body = r.body.isEmpty() ? new JsonObject() : r.json();
            JsonObject device = addDevice(users.get(str(token, "user")), body.has("name") ? str(body, "name") : "PelvoVik", true);
            for (String key : new String[]{"serialNo", "mac", "essid", "address"}) {
                if (body.has(key)) device.addProperty(key, str(body, key));
            }
            token.addProperty("device", str(device, "id"));
            r.status = 201;
            return publicDevice(device);
        });

        // subscriptions, devices, settings
        route("GET", "/api/v3/subscriptions", r -> {
            String userId = str(user(r), "id");
            List<String> include = Arrays.asList(r.query.getOrDefault("include", "").split(","));
            JsonArray reply = new JsonArray();
            for (JsonObject subscription : subscriptions.values()) {
                if (!str(subscription, "user").equals(userId)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", str(subscription, "id"));
                item.addProperty("user", userId);
                item.addProperty("acl", str(subscription, "acl"));
                JsonObject device = devices.get(str(subscription, "device"));
                if (include.contains("owner")) item.add("owner", owner(device));
                if (include.contains("device")) item.add("device", publicDevice(device));
                else item.addProperty("device", str(device, "id"));
                reply.add(item);
            }
            return reply;
        });
        route("GET", "/api/v3/subscriptions/([^/]+)/info", r -> {
            JsonObject device = device(subscription(r, r.arg(1)));
            JsonObject info = new JsonObject();
            long seen = device.get("online").getAsBoolean() ? Instant.now().getEpochSecond() : device.get("lastSeen").getAsLong();
            info.addProperty("timestamp", seen + YEAR_ZERO_OFFSET);
            info.addProperty("firmwareVersion", device.get("firmwareVersion").getAsInt());
            for (String key : new String[]{"serialNo", "hardwareRevision", "essid", "address", "wifiBitrate", "wifiLinkQuality", "wifiNoise", "wifiSignalLevel", "mac"}) {
                info.addProperty(key, str(device, key));
            }
            JsonObject status = new JsonObject();
            status.addProperty("wifiLink", device.get("online").getAsBoolean() ? str(device, "wifiLink") : "offline");
            info.add("status", status);
            return info;
        });
        route("GET", "/api/v3/subscriptions/([^/]+)/avatar", r -> device(subscription(r, r.arg(1))).getAsJsonObject("avatar"));
        route("GET", "/api/v3/subscriptions/([^/]+)/settings", r -> device(subscription(r, r.arg(1))).getAsJsonObject("settings"));
        route("PATCH", "/api/v3/subscriptions/([^/]+)/settings", r -> {
            JsonObject subscription = subscription(r, r.arg(1));
            if ("device:read".equals(str(subscription, "acl"))) throw new HttpError(403, "read-only access");
            JsonObject settings = device(subscription).getAsJsonObject("settings");
            JsonObject patch = r.json();
            for (Map.Entry<String, JsonElement> entry : patch.entrySet()) {
                JsonElement current = settings.get(entry.getKey());
                if (current == null) throw new HttpError(400, "unknown setting " + entry.getKey());
                if (!entry.getValue().isJsonPrimitive() || kind(entry.getValue()) != kind(current)) throw new HttpError(400, "bad value for " + entry.getKey());
            }
            for (Map.Entry<String, JsonElement> entry : patch.entrySet()) settings.add(entry.getKey(), entry.getValue());
            return settings;
        });
        route("PATCH", "/api/v3/subscriptions/([^/]+)/device", r -> {
            JsonObject device = device(owned(r, r.arg(1)));
            String name = need(r.form(), "name").trim();
            if (name.isEmpty()) throw new HttpError(400, "name required");
            device.addProperty("name", name);
            touch(device);
            return publicDevice(device);
        });
        route("DELETE", "/api/v3/subscriptions/([^/]+)", r -> {
            JsonObject device = device(owned(r, r.arg(1)));
            deleteDevice(str(device, "id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("id", str(device, "id"));
            return reply;
        });

        // per app install notification rules for a subscription
        route("GET", "/api/v3/users/([^/]+)/app_installs/([^/]+)/subscriptions/([^/]+)/settings", r -> notificationRules(r));
        route("PUT", "/api/v3/users/([^/]+)/app_installs/([^/]+)/subscriptions/([^/]+)/settings/([^/]+)", r -> {
            JsonObject rules = notificationRules(r);
            if (!EVENTS.contains(r.arg(4))) throw new HttpError(404, "unknown event type");
            String rule = need(r.form(), "rule");
            if (!rule.equals("enabled") && !rule.equals("disabled")) throw new HttpError(400, "rule must be enabled or disabled");
            rules.getAsJsonObject(r.arg(4)).addProperty("rule", rule);
            return rules;
        });

        // live calls
        route("POST", "/api/v3/devices/([^/]+)/calls", r -> {
            JsonObject device = subscribedDevice(r, r.arg(1));
            if (!device.get("online").getAsBoolean()) throw new HttpError(409, "device offline");
            JsonObject call = new JsonObject();
            call.addProperty("callId", id());
            call.addProperty("device", str(device, "id"));
            call.addProperty("user", str(user(r), "id"));
            calls.put(str(call, "callId"), call);
            addActivity(device, "application:on-demand", Instant.now(), true, str(call, "callId"));
            call.add("incomingAudio", stream(20226, "L16", "96", 8000));
            call.add("incomingVideo", stream(20224, "H264", "97", 90000));
            JsonObject audio = new JsonObject();
            audio.addProperty("key", key());
            audio.addProperty("ssrc", String.valueOf(random.nextInt() & 0x7fffffff));
            call.add("audio", audio);
            r.status = 201;
            return call;
        });
        route("DELETE", "/api/v3/devices/([^/]+)/calls", r -> {
            String deviceId = str(subscribedDevice(r, r.arg(1)), "id");
            String userId = str(user(r), "id");
            if (!calls.values().removeIf(call -> str(call, "device").equals(deviceId) && str(call, "user").equals(userId))) {
                throw new HttpError(404, "no call");
            }
            r.status = 204;
            return null;
        });

        // activities and their videos
        route("GET", "/v4/users/([^/]+)/activities", r -> {
            String userId = str(appUser(r), "id");
            if (!userId.equals(r.arg(1))) throw new HttpError(403, "not this user");
            List<String> deviceFilter = csv(r.query.get("filter.device"));
            List<String> eventFilter = csv(r.query.get("filter.event"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject activity : activities.values()) {
                if (subscriptionOf(userId, str(activity, "device")) == null) continue;
                if (!deviceFilter.isEmpty() && !deviceFilter.contains(str(activity, "device"))) continue;
                if (!eventFilter.isEmpty() && !eventFilter.contains(str(activity, "event"))) continue;
                found.add(activity);
            }
            found.sort((a, b) -> str(b, "createdAt").compareTo(str(a, "createdAt")));
            JsonArray data = new JsonArray();
            found.forEach(data::add);
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        });
        route("GET", "/api/v3/subscriptions/([^/]+)/activities/([^/]+)/video", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("url", baseUrl() + "media/videos/" + str(activity(subscription(r, r.arg(1)), r.arg(2)), "id") + ".mp4");
            return reply;
        });
        route("POST", "/v4/subscriptions/([^/]+)/activities/([^/]+)/share", r -> {
            appUser(r);
            JsonObject activity = activity(subscription(r, r.arg(1)), r.arg(2));
            String share = id().replace("-", "");
            publicVideos.put(share, str(activity, "id"));
            JsonObject reply = new JsonObject();
            reply.addProperty("publicVideoUrl", baseUrl() + "public/videos/" + share);
            return reply;
        });
        route("DELETE", "/api/v3/subscriptions/([^/]+)/activities", r -> {
            JsonObject subscription = subscription(r, r.arg(1));
            if ("device:read".equals(str(subscription, "acl"))) throw new HttpError(403, "read-only access");
            List<String> ids = csv(r.query.get("ids"));
            for (String id : ids) activity(subscription, id);
            JsonArray deleted = new JsonArray();
            for (String id : ids) {
                activities.remove(id);
                deleted.add(id);
            }
            JsonObject reply = new JsonObject();
            reply.add("deleted", deleted);
            return reply;
        });

        // sharing
        route("GET", "/api/v3/subscriptions/([^/]+)/shares", r -> {
            String deviceId = str(owned(r, r.arg(1)), "device");
            JsonArray reply = new JsonArray();
            for (JsonObject subscription : subscriptions.values()) {
                if (str(subscription, "device").equals(deviceId)) reply.add(share(subscription));
            }
            return reply;
        });
        route("GET", "/api/v3/subscriptions/([^/]+)/invitations", r -> {
            String deviceId = str(owned(r, r.arg(1)), "device");
            JsonArray reply = new JsonArray();
            for (JsonObject invitation : invitations.values()) {
                if (str(invitation, "device").equals(deviceId)) reply.add(publicInvitation(invitation));
            }
            return reply;
        });
        route("POST", "/api/v3/subscriptions/([^/]+)/invitations", r -> {
            JsonObject subscription = owned(r, r.arg(1));
            Map<String, String> form = r.form();
            String email = need(form, "email").trim();
            String acl = need(form, "acl");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new HttpError(400, "bad e-mail address");
            if (!SHARED_ACLS.contains(acl)) throw new HttpError(400, "bad acl");
            String deviceId = str(subscription, "device");
            JsonObject invitee = userByName(email);
            if (invitee != null && subscriptionOf(str(invitee, "id"), deviceId) != null) throw new HttpError(409, "already shared");
            for (JsonObject invitation : invitations.values()) {
                if (str(invitation, "device").equals(deviceId) && str(invitation, "email").equalsIgnoreCase(email)) throw new HttpError(409, "already invited");
            }
            JsonObject invitation = new JsonObject();
            invitation.addProperty("id", id());
            invitation.addProperty("acl", acl);
            invitation.addProperty("email", email);
            invitation.addProperty("token", id().replace("-", ""));
            invitation.addProperty("user", str(subscription, "user"));
            invitation.addProperty("device", deviceId);
            invitation.addProperty("sent", 1);
            invitations.put(str(invitation, "id"), invitation);
            r.status = 201;
            return publicInvitation(invitation);
        });
        route("POST", "/api/v3/subscriptions/([^/]+)/invitations/([^/]+)/resend", r -> {
            JsonObject invitation = invitation(owned(r, r.arg(1)), r.arg(2));
            invitation.addProperty("token", id().replace("-", ""));
            invitation.addProperty("sent", invitation.get("sent").getAsInt() + 1);
            return publicInvitation(invitation);
        });
        route("DELETE", "/api/v3/subscriptions/([^/]+)/invitations/([^/]+)", r -> {
            JsonObject invitation = invitation(owned(r, r.arg(1)), r.arg(2));
            invitations.remove(str(invitation, "id"));
            return publicInvitation(invitation);
        });
        route("DELETE", "/api/v3/devices/([^/]+)/shares/([^/]+)", r -> {
            String userId = str(user(r), "id");
            JsonObject share = subscriptions.get(r.arg(2));
            if (share == null || !str(share, "device").equals(r.arg(1))) throw new HttpError(404, "no such share");
            JsonObject mine = subscriptionOf(userId, r.arg(1));
            boolean byOwner = mine != null && OWNER.equals(str(mine, "acl"));
            if (OWNER.equals(str(share, "acl")) || !(byOwner || str(share, "user").equals(userId))) throw new HttpError(403, "not allowed");
            subscriptions.remove(str(share, "id"));
            return share(share);
        });
        route("PATCH", "/api/v3/shares/([^/]+)", r -> {
            JsonObject share = subscriptions.get(r.arg(1));
            if (share == null) throw new HttpError(404, "no such share");
            JsonObject mine = subscriptionOf(str(user(r), "id"), str(share, "device"));
            if (mine == null || !OWNER.equals(str(mine, "acl")) || OWNER.equals(str(share, "acl"))) throw new HttpError(403, "not allowed");
            String acl = need(r.form(), "acl");
            if (!SHARED_ACLS.contains(acl)) throw new HttpError(400, "bad acl");
            share.addProperty("acl", acl);
            return share(share);
        });

        // public media: avatars, activity images, clips and shared clips
        route("GET", "/media/avatars/([^/]+)\\.png", r -> image(r.arg(1)));
        route("GET", "/media/activities/([^/]+?)(_small)?\\.png", r -> image(r.arg(1)));
        route("GET", "/media/videos/([^/]+)\\.mp4", r -> clip(r.arg(1)));
        route("GET", "/public/videos/([^/]+)", r -> clip(publicVideos.get(r.arg(1))));

        // Nest: authorization pages, the data tree, camera streaming, token revocation, and the
        // device configuration page of the PelvoVik web endpoint
        route("GET", "/nest/login/oauth2", r -> {
            // Any non-empty client_id is accepted and the accept link is shown with no sign-in.
            // The Nest authorization page, by contrast, checks the client and has the user sign in
            // to a Nest account first.
            String clientId = r.query.get("client_id");
            if (clientId == null || clientId.isEmpty()) throw new HttpError(400, "client_id required");
            String code = id().replace("-", "");
            nestCodes.put(code, clientId);
            String next = "/nest/callback?code=" + code + "&state=" + encode(r.query.getOrDefault("state", ""));
            return html("Works with Nest", "<p>PelvoVik asks to see your Nest cameras.</p><p><a id=\"accept\" href=\"" + next + "\">Accept</a></p>");
        });
        // This callback both consumes the code and issues the token, then redirects to itself with
        // access_token in the query. Nest instead sends the code to the client's registered
        // redirect URI and gives out a token only in answer to a POST of the code and client
        // secret to its token endpoint.
        route("GET", "/nest/callback", r -> {
            if (r.query.containsKey("access_token")) return html("Nest", "<p>Linked.</p>");
            String code = r.query.get("code");
            if (code == null || nestCodes.remove(code) == null) throw new HttpError(400, "unknown code");
            String token = "c." + id().replace("-", "");
            nestData.put(token, sampleNest());
            return redirect(302, "/nest/callback?access_token=" + token + "&ttl=315360000");
        });
        route("DELETE", "/nest/oauth2/access_tokens/([^/]+)", r -> {
            if (nestData.remove(r.arg(1)) == null) throw new HttpError(404, "unknown token");
            return new JsonObject();
        });
        route("GET", "/nest/", r -> nest(r));
        route("PUT", "/nest/devices/cameras/([^/]+)/is_streaming", r -> {
            camera(r, r.arg(1));
            return redirect(307, baseUrl() + "nest/stream/devices/cameras/" + r.arg(1) + "?auth=" + encode(r.query.getOrDefault("auth", "")));
        });
        route("PUT|POST", "/nest/stream/devices/cameras/([^/]+)", r -> {
            JsonObject camera = camera(r, r.arg(1));
            JsonElement body = r.jsonElement();
            JsonElement streaming = body.isJsonObject() ? body.getAsJsonObject().get("is_streaming") : body;
            if (streaming == null || !streaming.isJsonPrimitive()) throw new HttpError(400, "is_streaming required");
            if (!camera.get("is_online").getAsBoolean()) throw new HttpError(400, "camera offline");
            camera.addProperty("is_streaming", streaming.getAsBoolean());
            JsonObject reply = new JsonObject();
            reply.addProperty("is_streaming", camera.get("is_streaming").getAsBoolean());
            return reply;
        });
        route("GET", "/nest/configuration/index.html", r -> {
            String userId = tokens.get(r.query.getOrDefault("access_token", ""));
            if (userId == null) throw new HttpError(401, "bad access token");
            JsonObject subscription = subscriptionOf(userId, r.query.getOrDefault("device_id", ""));
            if (subscription == null) throw new HttpError(404, "no such device");
            boolean linked = users.get(userId).getAsJsonObject("links").has("nest");
            return html("Nest", "<p>" + str(devices.get(str(subscription, "device")), "name") + (linked ? " works with Nest." : " is not linked to Nest.") + "</p>");
        });
    }

    // --- accounts, tokens, app installs

    private JsonObject user(Req r) {
        String userId = tokens.get(r.bearer());
        if (userId == null) throw new HttpError(401, "bad or missing bearer token");
        return users.get(userId);
    }

    /** Calls that also name the app install and the client. */
    private JsonObject appUser(Req r) {
        JsonObject user = user(r);
        if (isBlank(r.header("x-pelvovik-app-id")) || isBlank(r.header("x-pelvovik-client-id"))) throw new HttpError(400, "app and client ids required");
        return user;
    }

    private JsonObject userByName(String username) {
        for (JsonObject user : users.values()) {
            if (str(user, "username").equalsIgnoreCase(username)) return user;
        }
        return null;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "username", "firstName", "lastName", "createdAt", "updatedAt"}) reply.add(key, user.get(key));
        reply.add("email", user.get("username"));
        return reply;
    }

    private JsonObject credential(JsonObject user, Req r, JsonObject body) {
        String token = id().replace("-", "");
        tokens.put(token, str(user, "id"));
        String appId = body.has("appId") ? str(body, "appId") : r.header("x-pelvovik-app-id");
        if (!isBlank(appId) && body.has("token")) install(user, appId, str(body, "protocol"), str(body, "token"));
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        reply.addProperty("token_type", "bearer");
        reply.addProperty("refresh_token", id().replace("-", ""));
        reply.addProperty("expires_in", 3600);
        reply.addProperty("user_id", str(user, "id"));
        return reply;
    }

    private JsonObject install(JsonObject user, String appId, String protocol, String pushToken) {
        JsonObject install = appInstalls.computeIfAbsent(str(user, "id") + "/" + appId, key -> new JsonObject());
        install.addProperty("appId", appId);
        install.addProperty("protocol", protocol);
        install.addProperty("token", pushToken);
        return install;
    }

    private JsonObject notificationRules(Req r) {
        JsonObject user = user(r);
        if (!str(user, "id").equals(r.arg(1))) throw new HttpError(403, "not this user");
        subscription(r, r.arg(3));
        JsonObject install = appInstalls.computeIfAbsent(r.arg(1) + "/" + r.arg(2), key -> {
            JsonObject created = new JsonObject();
            created.addProperty("appId", r.arg(2));
            return created;
        });
        if (!install.has("rules")) install.add("rules", new JsonObject());
        JsonObject all = install.getAsJsonObject("rules");
        if (!all.has(r.arg(3))) {
            JsonObject rules = new JsonObject();
            for (String event : EVENTS) {
                JsonObject rule = new JsonObject();
                rule.addProperty("rule", "enabled");
                rules.add(event, rule);
            }
            all.add(r.arg(3), rules);
        }
        return all.getAsJsonObject(r.arg(3));
    }

    // --- devices, subscriptions, activities

    /** The caller's own subscription. */
    private JsonObject subscription(Req r, String subscriptionId) {
        JsonObject subscription = subscriptions.get(subscriptionId);
        if (subscription == null || !str(subscription, "user").equals(str(user(r), "id"))) throw new HttpError(404, "no such subscription");
        return subscription;
    }

    /** The caller's own subscription, which must be the device owner's. */
    private JsonObject owned(Req r, String subscriptionId) {
        JsonObject subscription = subscription(r, subscriptionId);
        if (!OWNER.equals(str(subscription, "acl"))) throw new HttpError(403, "owner only");
        return subscription;
    }

    private JsonObject subscribedDevice(Req r, String deviceId) {
        if (subscriptionOf(str(appUser(r), "id"), deviceId) == null) throw new HttpError(404, "no such device");
        return devices.get(deviceId);
    }

    private JsonObject subscriptionOf(String userId, String deviceId) {
        for (JsonObject subscription : subscriptions.values()) {
            if (str(subscription, "user").equals(userId) && str(subscription, "device").equals(deviceId)) return subscription;
        }
        return null;
    }

    private JsonObject device(JsonObject subscription) {
        return devices.get(str(subscription, "device"));
    }

    private JsonObject activity(JsonObject subscription, String activityId) {
        JsonObject activity = activities.get(activityId);
        if (activity == null || !str(activity, "device").equals(str(subscription, "device"))) throw new HttpError(404, "no such activity");
        return activity;
    }

    private JsonObject invitation(JsonObject subscription, String invitationId) {
        JsonObject invitation = invitations.get(invitationId);
        if (invitation == null || !str(invitation, "device").equals(str(subscription, "device"))) throw new HttpError(404, "no such invitation");
        return invitation;
    }

    private JsonObject addDevice(JsonObject owner, String name, boolean online) {
        JsonObject device = new JsonObject();
        String id = id();
        device.addProperty("id", id);
        device.addProperty("name", name);
        device.addProperty("createdAt", now());
        device.addProperty("updatedAt", now());
        JsonObject avatar = new JsonObject();
        avatar.addProperty("url", baseUrl() + "media/avatars/" + id + ".png");
        device.add("avatar", avatar);
        device.addProperty("online", online);
        device.addProperty("lastSeen", Instant.now().getEpochSecond() - (online ? 0 : 3 * 3600));
        device.addProperty("firmwareVersion", 1100);
        device.addProperty("serialNo", "PV" + (100000 + random.nextInt(900000)));
        device.addProperty("hardwareRevision", "PELVOVIK_HD_4_0");
        device.addProperty("essid", "HomeNet");
        device.addProperty("address", "192.168.1." + (20 + random.nextInt(200)));
        device.addProperty("wifiBitrate", "72");
        device.addProperty("wifiLinkQuality", "62/70");
        device.addProperty("wifiNoise", "-92");
        device.addProperty("wifiSignalLevel", "-48");
        device.addProperty("mac", String.format("b0:c5:ca:%02x:%02x:%02x", random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        device.addProperty("wifiLink", "good");
        JsonObject settings = new JsonObject();
        settings.addProperty("motion_policy", "call");
        settings.addProperty("digital_doorbell", false);
        settings.addProperty("do_not_disturb", false);
        settings.addProperty("do_not_ring", false);
        settings.addProperty("green_r", 0);
        settings.addProperty("green_g", 170);
        settings.addProperty("green_b", 255);
        settings.addProperty("led_intensity", 50);
        settings.addProperty("motion_threshold", 50);
        settings.addProperty("chime_level", 2);
        settings.addProperty("ring_tone", 1);
        settings.addProperty("video_profile", 1);
        device.add("settings", settings);
        devices.put(id, device);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("id", id());
        subscription.addProperty("user", str(owner, "id"));
        subscription.addProperty("device", id);
        subscription.addProperty("acl", OWNER);
        subscriptions.put(str(subscription, "id"), subscription);
        return device;
    }

    /** A fresh account gets two doorbells and some activity, so the screens have something to show. */
    private void addSampleDevices(JsonObject user) {
        JsonObject front = addDevice(user, "Front Door", true);
        JsonObject back = addDevice(user, "Back Door", false);
        back.addProperty("wifiLink", "poor");
        Instant now = Instant.now();
        addActivity(front, "device:sensor:button", now.minusSeconds(600), true, id());
        addActivity(front, "device:sensor:motion", now.minusSeconds(5400), false, id());
        addActivity(front, "device:sensor:button", now.minusSeconds(26 * 3600), false, id());
        addActivity(back, "device:sensor:motion", now.minusSeconds(30 * 3600), false, id());
    }

    private void addActivity(JsonObject device, String event, Instant at, boolean answered, String callId) {
        JsonObject activity = new JsonObject();
        String id = id();
        activity.addProperty("id", id);
        activity.addProperty("callId", callId);
        activity.addProperty("device", str(device, "id"));
        activity.addProperty("event", event);
        activity.addProperty("createdAt", ISO.format(at));
        activity.addProperty("updatedAt", ISO.format(at));
        activity.addProperty("media", baseUrl() + "media/activities/" + id + ".png");
        activity.addProperty("mediaSmall", baseUrl() + "media/activities/" + id + "_small.png");
        activity.addProperty("answered", answered);
        activities.put(id, activity);
    }

    private void deleteDevice(String deviceId) {
        devices.remove(deviceId);
        List<String> gone = new ArrayList<>();
        subscriptions.values().removeIf(s -> str(s, "device").equals(deviceId) && gone.add(str(s, "id")));
        activities.values().removeIf(a -> str(a, "device").equals(deviceId));
        invitations.values().removeIf(i -> str(i, "device").equals(deviceId));
        calls.values().removeIf(c -> str(c, "device").equals(deviceId));
        for (JsonObject install : appInstalls.values()) {
            if (install.has("rules")) gone.forEach(install.getAsJsonObject("rules")::remove);
        }
    }

    private JsonObject publicDevice(JsonObject device) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "name", "createdAt", "updatedAt", "avatar"}) reply.add(key, device.get(key));
        return reply;
    }

    private JsonObject owner(JsonObject device) {
        JsonObject owner = new JsonObject();
        for (JsonObject subscription : subscriptions.values()) {
            if (str(subscription, "device").equals(str(device, "id")) && OWNER.equals(str(subscription, "acl"))) {
                JsonObject user = users.get(str(subscription, "user"));
                owner.add("_id", user.get("id"));
                for (String key : new String[]{"firstName", "lastName", "resourceId", "createdAt", "updatedAt"}) owner.add(key, user.get(key));
            }
        }
        return owner;
    }

    private JsonObject share(JsonObject subscription) {
        JsonObject device = devices.get(str(subscription, "device"));
        JsonObject reply = new JsonObject();
        reply.addProperty("id", str(subscription, "id"));
        reply.addProperty("acl", str(subscription, "acl"));
        reply.add("owner", owner(device).get("_id"));
        reply.add("device", publicDevice(device));
        reply.add("user", publicUser(users.get(str(subscription, "user"))));
        return reply;
    }

    private JsonObject publicInvitation(JsonObject invitation) {
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"id", "acl", "email", "token", "user"}) reply.add(key, invitation.get(key));
        return reply;
    }

    /** Invitations to the user's e-mail address become shares once the account exists. */
    private void acceptInvitations(JsonObject user) {
        for (Iterator<JsonObject> it = invitations.values().iterator(); it.hasNext(); ) {
            JsonObject invitation = it.next();
            if (!str(invitation, "email").equalsIgnoreCase(str(user, "username"))) continue;
            it.remove();
            if (subscriptionOf(str(user, "id"), str(invitation, "device")) != null) continue;
            JsonObject subscription = new JsonObject();
            subscription.addProperty("id", id());
            subscription.addProperty("user", str(user, "id"));
            subscription.addProperty("device", str(invitation, "device"));
            subscription.addProperty("acl", str(invitation, "acl"));
            subscriptions.put(str(subscription, "id"), subscription);
        }
    }

    private JsonObject stream(int port, String encoding, String payloadType, int sampleRate) {
        JsonObject stream = new JsonObject();
        stream.addProperty("server", "127.0.0.1");
        stream.addProperty("port", port);
        stream.addProperty("protocol", "RTP/SAVP");
        stream.addProperty("encoding", encoding);
        stream.addProperty("payloadType", payloadType);
        stream.addProperty("sampleRate", sampleRate);
        stream.addProperty("channels", 1);
        stream.addProperty("key", key());
        stream.addProperty("ssrc", String.valueOf(random.nextInt() & 0x7fffffff));
        return stream;
    }

    /** An SRTP master key and salt, Base64. */
    private String key() {
        byte[] key = new byte[30];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    // --- Nest

    private JsonObject sampleNest() {
        JsonObject structure = new JsonObject();
        structure.addProperty("name", "Home");
        String structureId = id();
        JsonObject structures = new JsonObject();
        structures.add(structureId, structure);
        JsonObject cameras = new JsonObject();
        String[][] sample = {{"Driveway", "true"}, {"Garage", "false"}};
        for (String[] cam : sample) {
            JsonObject camera = new JsonObject();
            camera.addProperty("name_long", cam[0] + " camera (Home)");
            camera.addProperty("name", cam[0]);
            camera.addProperty("is_online", Boolean.parseBoolean(cam[1]));
            camera.addProperty("is_streaming", false);
            camera.addProperty("structure_id", structureId);
            cameras.add(id().replace("-", ""), camera);
        }
        JsonObject devices = new JsonObject();
        devices.add("cameras", cameras);
        JsonObject data = new JsonObject();
        data.add("devices", devices);
        data.add("structures", structures);
        return data;
    }

    /** The Nest data tree of the token in "auth" or in the Authorization header. */
    private JsonObject nest(Req r) {
        String token = r.query.containsKey("auth") ? r.query.get("auth") : r.bearer();
        JsonObject data = (token != null) ? nestData.get(token) : null;
        if (data == null) throw new HttpError(401, "unauthorized");
        return data;
    }

    private JsonObject camera(Req r, String cameraId) {
        JsonObject camera = nest(r).getAsJsonObject("devices").getAsJsonObject("cameras").getAsJsonObject(cameraId);
        if (camera == null) throw new HttpError(404, "no such camera");
        return camera;
    }

    // --- media

    /** A small image in a colour of its own for each id. */
    private Reply image(String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    /** An empty MP4 (file type box and an empty media data box) for the activity's recording. */
    private Reply clip(String activityId) {
        if (activityId == null || !activities.containsKey(activityId)) throw new HttpError(404, "no such video");
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1', 0, 0, 0, 8, 'm', 'd', 'a', 't'};
        return new Reply(200, "video/mp4", clip);
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply redirect(int status, String location) {
        Reply reply = new Reply(status, "text/plain", new byte[0]);
        reply.location = location;
        return reply;
    }

    // --- plumbing

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static final class Route {
        final Pattern method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = Pattern.compile(method);
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Req {
        final HttpExchange exchange;
        final Map<String, String> query;
        final String body;
        Matcher match;
        int status = 200;

        Req(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.query = params(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                this.body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String bearer() {
            String authorization = header("Authorization");
            return (authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)) ? authorization.substring(7).trim() : null;
        }

        String arg(int group) {
            return match.group(group);
        }

        Map<String, String> form() {
            return params(body);
        }

        JsonElement jsonElement() {
            try {
                JsonElement json = new JsonParser().parse(body);
                if (json.isJsonNull()) throw new HttpError(400, "JSON body required");
                return json;
            } catch (JsonParseException e) {
                throw new HttpError(400, "malformed JSON");
            }
        }

        JsonObject json() {
            JsonElement json = jsonElement();
            if (!json.isJsonObject()) throw new HttpError(400, "JSON object required");
            return json.getAsJsonObject();
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Object reply;
        int status;
        try {
            Req r = new Req(exchange);
            String path = exchange.getRequestURI().getRawPath();
            Route route = null;
            boolean pathKnown = false;
            for (Route candidate : routes) {
                Matcher match = candidate.path.matcher(path);
                if (!match.matches()) continue;
                pathKnown = true;
                if (!candidate.method.matcher(exchange.getRequestMethod()).matches()) continue;
                r.match = match;
                route = candidate;
                break;
            }
            if (route == null) throw new HttpError(pathKnown ? 405 : 404, "no such path");
            synchronized (this) {
                reply = route.handler.handle(r);
            }
            status = r.status;
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            reply = error;
            status = e.status;
        } catch (RuntimeException e) {
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            reply = error;
            status = 500;
        }
        Reply out = (reply instanceof Reply) ? (Reply) reply
                : new Reply(status, "application/json; charset=utf-8", reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", out.type);
        if (out.location != null) exchange.getResponseHeaders().set("Location", out.location);
        exchange.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out.body);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new HttpError(400, "malformed parameters");
            }
        }
        return params;
    }

    private static String need(Map<String, String> form, String key) {
        String value = form.get(key);
        if (value == null) throw new HttpError(400, key + " required");
        return value;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return (value != null && value.isJsonPrimitive()) ? value.getAsString() : "";
    }

    private static int kind(JsonElement value) {
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? 0 : primitive.isNumber() ? 1 : 2;
    }

    private static List<String> csv(String value) {
        List<String> items = new ArrayList<>();
        if (value != null) {
            for (String item : value.split(",")) {
                if (!item.trim().isEmpty()) items.add(item.trim());
            }
        }
        return items;
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void touch(JsonObject object) {
        object.addProperty("updatedAt", now());
    }

    private static String now() {
        return ISO.format(Instant.now());
    }

    private static String id() {
        return UUID.randomUUID().toString();
    }
}
