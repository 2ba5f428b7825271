package com.pelvovik.app.coap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.app.service.CoapService;
import com.pelvovik.standin.DoorbellDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three CoAP steps of setting a doorbell up, against the doorbell stand-in: the invite token,
 * the scan for networks, then firmware version and provisioning through the bound CoapService.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreCoapProvisioningTest {

    private DoorbellDevice doorbell;
    /**
     * The list is synchronized because awaitResults reads its size while listeners may append from
     * other threads.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startDoorbell() {
        doorbell = new DoorbellDevice(DoorbellDevice.DEFAULT_PORT, "v1.100", "HomeNet", "Cafe");
        doorbell.cloudUrl = "http://127.0.0.1:9/";
        doorbell.start();
    }

    @After
    public void stopDoorbell() {
        doorbell.stop();
    }

    /** Runs the main looper until the listeners have reported {@code count} results. */
    private void awaitResults(int count) throws InterruptedException {
        // Waits at most 15 seconds, idling the main looper so posted callbacks run and sleeping 20
        // ms between checks. The exact-count assertion fails both on a timeout and when more
        // results than expected have arrived.
        long end = System.currentTimeMillis() + 15000;
        while (results.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void tokenScanAndProvisioningReachTheDoorbell() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CoapService service = Robolectric.buildService(CoapService.class).create().get();
        // The binder is registered before CoAPManager is built, so any bindService for this
        // component returns this service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoapService.class), service.onBind(null));
        CoAPManager manager = new CoAPManager(app);

        manager.sendInviteToken("token-1", new CoAPManager.OnSendInviteTokenToPelvoVikListener() {
            public void onSuccess() { results.add("token sent"); }
            public void onFailure() { results.add("token failed"); }
        });
        // Each await makes the next step start only after the previous listener has reported; for
        // example, awaitResults(2) waits for a second entry.
        awaitResults(1);
        manager.scanForNetworks(new CoAPManager.OnScanForAvailableNetworksListener() {
            // The aplist array is stored as JSON text, so the final assertion compares the network
            // list verbatim.
            public void onNetworksFound(JSONObject networks) { results.add(networks.optJSONArray("aplist").toString()); }
            public void onScanFailed() { results.add("scan failed"); }
        });
        awaitResults(2);
        JsonObject ipConfig = new JsonParser().parse("{\"type\":\"dhcp\"}").getAsJsonObject();
        JsonObject wirelessConfig = new JsonParser().parse("{\"essid\":\"HomeNet\",\"type\":\"wpa2\",\"psk\":\"Passw0rd!\"}").getAsJsonObject();
        manager.provision(ipConfig, wirelessConfig, "bearer-1", new CoAPManager.OnPelvoVikProvisioningListener() {
            public void onSuccess() { results.add("provisioned"); }
            public void onFailure() { results.add("provisioning failed"); }
        });
        awaitResults(3);

        assertEquals("[token sent, [{\"ssid\":\"HomeNet\"},{\"ssid\":\"Cafe\"}], provisioned]", results.toString());
        assertEquals("token-1", doorbell.getInviteToken());
        assertEquals("bearer-1", doorbell.getBearerToken());
        JsonObject provision = doorbell.getProvisioning().getAsJsonObject("provision");
        // JsonObject equality compares members, so the wireless settings must reach the doorbell
        // unchanged. deviceName is checked only for presence because the test never supplies one.
        assertEquals(wirelessConfig, provision.getAsJsonObject("wirelessConfig"));
        assertTrue(provision.has("deviceName"));
    }
}
