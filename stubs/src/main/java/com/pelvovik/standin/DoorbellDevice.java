/*
 * Stands in for the PelvoVik doorbell in AP mode, the CoAP server (Californium) the app talks to
 * while it sets a doorbell up: /invite_token takes the cloud's invite token, /apscan lists the
 * Wi-Fi networks the doorbell sees, /system/firmware tells the version of its running firmware
 * (and takes the session's bearer token in option 61), /provision takes the home network to join,
 * in the form its firmware reads. It keeps what it is sent, on 127.0.0.1 only. Once provisioned, it
 * registers with the cloud (the cloud stand-in, by default) under the invite token, as the doorbell
 * does when it has joined the home network.
 *
 * Start: mvn -q -pl stubs exec:java -Dexec.mainClass=com.pelvovik.standin.DoorbellDevice
 *        [-Dexec.args="[--firmware=v1.100] [--port=5683] [--cloud=http://127.0.0.1:18080/] SSID..."]
 */
package com.pelvovik.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP.ResponseCode;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.coap.Option;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.core.network.config.NetworkConfig;
import org.eclipse.californium.core.server.resources.CoapExchange;

/**
 * Runs a Californium CoAP server whose handlers share the object's volatile fields: the
 * invite-token, firmware and provision handlers run on the server's threads and store what they
 * were sent, which the getters let a test read afterwards. The firmware string picks the
 * provisioning form by dropping its first character and parsing the rest as a float, so "v1.100"
 * gives 1.1, which is at least 1.081, and only the nested form is accepted. Provisioning is
 * refused with FORBIDDEN until an invite token has been posted. A valid request is answered
 * CREATED before a new thread posts the registration to the cloud, so the reply never waits on
 * that HTTP call.
 */
public class DoorbellDevice {
    public static final int DEFAULT_PORT = 5683;
    /** The option the app sends the session's bearer token in. */
    public static final int BEARER_TOKEN_OPTION = 61;
    /** From this firmware on, /provision reads {"provision":{wirelessConfig, ipConfig, deviceName}}; before it, {essid, psk}. */
    private static final float STRUCTURED_PROVISION_FIRMWARE = 1.081f;
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    private static final List<String> SECURITY_TYPES = Arrays.asList("wpa", "wpa2", "wep", "none");

    private final String firmwareVersion;
    private final List<String> networks;
    private final CoapServer server;
    /** The cloud the doorbell registers with once provisioned. */
    public volatile String cloudUrl = "http://127.0.0.1:18080/";

    private volatile String inviteToken;
    private volatile String bearerToken;
    private volatile JsonObject provisioning;

    /**
     * @param firmwareVersion the running firmware as the doorbell names it, e.g. "v1.100"
     * @param networks        the SSIDs of the Wi-Fi networks around the doorbell
     */
    public DoorbellDevice(int port, String firmwareVersion, String... networks) {
        this.firmwareVersion = firmwareVersion;
        this.networks = new ArrayList<>(Arrays.asList(networks));
        NetworkConfig config = NetworkConfig.createStandardWithoutFile();
        server = new CoapServer(config);
        server.addEndpoint(new CoapEndpoint(new InetSocketAddress("127.0.0.1", port), config));
        CoapResource system = new CoapResource("system");
        system.add(new FirmwareResource());
        server.add(new InviteTokenResource(), new ApScanResource(), system, new ProvisionResource());
    }

    public DoorbellDevice start() {
        server.start();
        return this;
    }

    public void stop() {
        server.destroy();
    }

    public String getInviteToken() {
        return inviteToken;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    /** The provisioning request as the doorbell took it, or null before one. */
    public JsonObject getProvisioning() {
        return provisioning;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = new JsonParser().parse(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && element.isJsonPrimitive() && element.getAsJsonPrimitive().isString() ? element.getAsString() : null;
    }

    private static JsonObject object(JsonObject object, String name) {
        JsonElement element = object == null ? null : object.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private class InviteTokenResource extends CoapResource {
        InviteTokenResource() {
            super("invite_token");
        }

        @Override
        public void handlePOST(CoapExchange exchange) {
            String token = string(parseObject(exchange.getRequestText()), "token");
            if (isEmpty(token)) {
                exchange.respond(ResponseCode.BAD_REQUEST);
                return;
            }
            inviteToken = token;
            exchange.respond(ResponseCode.CREATED);
        }
    }

    private class ApScanResource extends CoapResource {
        ApScanResource() {
            super("apscan");
        }

        @Override
        public void handleGET(CoapExchange exchange) {
            JsonArray list = new JsonArray();
            for (String ssid : networks) {
                JsonObject network = new JsonObject();
                network.addProperty("ssid", ssid);
                list.add(network);
            }
            JsonObject reply = new JsonObject();
            reply.add("aplist", list);
            exchange.respond(ResponseCode.CONTENT, reply.toString(), MediaTypeRegistry.APPLICATION_JSON);
        }
    }

    private class FirmwareResource extends CoapResource {
        FirmwareResource() {
            super("firmware");
        }

        @Override
        public void handleGET(CoapExchange exchange) {
            if (exchange.getRequestOptions().hasAccept()
                    && exchange.getRequestOptions().getAccept() != MediaTypeRegistry.APPLICATION_JSON) {
                exchange.respond(ResponseCode.NOT_ACCEPTABLE);
                return;
            }
            for (Option option : exchange.getRequestOptions().getOthers()) {
                if (option.getNumber() == BEARER_TOKEN_OPTION) {
                    bearerToken = option.getStringValue();
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("rootfs-A", firmwareVersion);
            exchange.respond(ResponseCode.CONTENT, reply.toString(), MediaTypeRegistry.APPLICATION_JSON);
        }
    }

    private class ProvisionResource extends CoapResource {
        ProvisionResource() {
            super("provision");
        }

        @Override
        public void handlePOST(CoapExchange exchange) {
            if (inviteToken == null) {
                // Without an invite token the doorbell could not register with the cloud.
                exchange.respond(ResponseCode.FORBIDDEN);
                return;
            }
            JsonObject request = parseObject(exchange.getRequestText());
            boolean structured = Float.parseFloat(firmwareVersion.substring(1)) >= STRUCTURED_PROVISION_FIRMWARE;
            if (!(structured ? isStructuredProvisioning(request) : isPlainProvisioning(request))) {
                exchange.respond(ResponseCode.BAD_REQUEST);
                return;
            }
            provisioning = request;
            exchange.respond(ResponseCode.CREATED);
            new Thread(() -> register(request)).start();
        }

        /** Joins the home network and tells the cloud that the invite token's device is there. */
        private void register(JsonObject request) {
            JsonObject provision = object(request, "provision");
            JsonObject wireless = provision == null ? request : object(provision, "wirelessConfig");
            JsonObject body = new JsonObject();
            body.addProperty("essid", string(wireless, "essid"));
            if (!isEmpty(string(provision, "deviceName"))) {
                body.addProperty("name", string(provision, "deviceName"));
            }
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(cloudUrl + "api/v3/device_invite_tokens/" + inviteToken + "/device").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                System.out.println("Doorbell registered with the cloud: HTTP " + connection.getResponseCode());
                connection.disconnect();
            } catch (java.io.IOException e) {
                System.out.println("Doorbell could not reach the cloud at " + cloudUrl + ": " + e);
            }
        }

        private boolean isPlainProvisioning(JsonObject request) {
            return !isEmpty(string(request, "essid")) && string(request, "psk") != null;
        }

        private boolean isStructuredProvisioning(JsonObject request) {
            JsonObject provision = object(request, "provision");
            JsonObject wireless = object(provision, "wirelessConfig");
            JsonObject ip = object(provision, "ipConfig");
            if (provision == null || wireless == null || ip == null || isEmpty(string(wireless, "essid"))
                    || !SECURITY_TYPES.contains(string(wireless, "type"))) {
                return false;
            }
            if (!"none".equals(string(wireless, "type")) && string(wireless, "psk") == null && string(wireless, "wep_key0") == null) {
                return false;
            }
            if ("manual".equals(string(ip, "type"))) {
                for (String address : new String[]{"ip", "mask", "gateway", "dns0"}) {
                    String value = string(ip, address);
                    if (value == null || !IPV4.matcher(value).matches()) {
                        return false;
                    }
                }
                return true;
            }
            return "dhcp".equals(string(ip, "type"));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        String firmware = "v1.100";
        int port = DEFAULT_PORT;
        String cloud = null;
        List<String> networks = new ArrayList<>();
        for (String arg : args) {
            if (arg.startsWith("--firmware=")) {
                firmware = arg.substring("--firmware=".length());
            } else if (arg.startsWith("--cloud=")) {
                cloud = arg.substring("--cloud=".length());
            } else if (arg.startsWith("--port=")) {
                port = Integer.parseInt(arg.substring("--port=".length()));
            } else {
                networks.add(arg);
            }
        }
        if (networks.isEmpty()) {
            networks.add("HomeNet");
        }
        DoorbellDevice device = new DoorbellDevice(port, firmware, networks.toArray(new String[0]));
        if (cloud != null) {
            device.cloudUrl = cloud;
        }
        device.start();
        System.out.println("Doorbell stand-in (firmware " + firmware + ", networks " + networks + ") on coap://127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
