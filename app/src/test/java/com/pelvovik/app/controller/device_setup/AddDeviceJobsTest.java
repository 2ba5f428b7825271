package com.pelvovik.app.controller.device_setup;

import static com.pelvovik.app.controller.FeedJobsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelvovik.app.Accounts;
import com.pelvovik.app.CloudStandIn;
import com.pelvovik.app.InPlaceSchedulers;
import com.pelvovik.app.R;
import com.pelvovik.app.controller.AccountFragment;
import com.pelvovik.app.controller.MainActivity;
import com.pelvovik.app.controller.MyDevicesFragment;
import com.pelvovik.app.service.CoapService;
import com.pelvovik.app.service.DeviceIntentService;
import com.pelvovik.app.service.InviteTokenIntentService;
import com.pelvovik.standin.DoorbellDevice;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Adding a doorbell: the account tab's Add button, the wizard's pages by touch against the
 * cloud and doorbell stand-ins, and the phone's Wi-Fi as the person changes it in Settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {

    @Rule
    public final CloudStandIn cloud = new CloudStandIn();

    @Rule
    public final InPlaceSchedulers schedulers = new InPlaceSchedulers();

    private final Application app = RuntimeEnvironment.getApplication();
    private DoorbellDevice doorbell;

    @Before
    public void setUp() {
        // The wizard's arrows pulse for good, so frames come only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        doorbell = new DoorbellDevice(DoorbellDevice.DEFAULT_PORT, "v1.100", "HomeNet", "Cafe").start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CoapService coap = Robolectric.buildService(CoapService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoapService.class), coap.onBind(null));
    }

    @After
    public void tearDown() {
        doorbell.stop();
    }

    /** The phone on the Wi-Fi network of this name, or on no network when it is null. */
    private void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ssid == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the main looper lay out and draw a few frames. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Lets time pass on the main looper, while the stand-ins answer, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            frames();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the started service of this type as the system does, on its own thread. */
    private void runStarted(Class<? extends IntentService> type) {
        Robolectric.buildService(type, started(type)).create().startCommand(0, 1);
    }

    /** The intent the app started the service of that type with. */
    private Intent started(Class<? extends IntentService> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " was not started", intent);
        return intent;
    }

    /** Taps the button on the page and waits until the wizard has moved on to the next page. */
    private static void tapOn(DeviceSetupActivity setup, Class<? extends Fragment> type, int buttonId) {
        android.support.v4.view.ViewPager pager = setup.findViewById(R.id.viewPager);
        int next = pager.getCurrentItem() + 1;
        frames();
        View button = page(setup, type).findViewById(buttonId);
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        until(() -> pager.getCurrentItem() == next);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static DeviceSetupActivity toAirplaneModePage(DeviceSetupActivity setup) {
        frames();
        tapOn(setup, DeviceSetupIntroFragment.class, R.id.continueButton);
        tapOn(setup, DeviceSetupAPModeFragment.class, R.id.nextButton);
        return setup;
    }

    /** The account tab's Add button, below the two sample doorbells. */
    private View addButton(MainActivity main) {
        frames();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        runStarted(DeviceIntentService.class);
        RecyclerView accountRows = page(main, AccountFragment.class).findViewById(R.id.recyclerView);
        until(() -> accountRows.getAdapter().getItemCount() == 2 + 15);
        accountRows.scrollToPosition(7);
        frames();
        return accountRows.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.button);
    }

    @Test
    public void addButtonLeadsThroughTheWizardToTheNewDoorbellInTheDeviceList() {
        Accounts.signUp("ann@example.com", "Ann", "Lee");
        joinWifi("HomeNet");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);

        // The Add button asks the cloud for an invite token.
        addButton(main).performClick();
        runStarted(InviteTokenIntentService.class);
        until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wizard = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceSetupActivity.class.getName(), wizard.getComponent().getClassName());

        // Off Wi-Fi, the airplane-mode page offers Settings; there the person joins the doorbell's
        // network and comes back to Next.
        joinWifi(null);
        ActivityController<DeviceSetupActivity> controller = Robolectric.buildActivity(DeviceSetupActivity.class, wizard).setup();
        DeviceSetupActivity setup = toAirplaneModePage(controller.get());
        View airplane = page(setup, DeviceSetupAirplaneModeFragment.class);
        assertEquals(View.GONE, airplane.findViewById(R.id.nextStepButton).getVisibility());
        airplane.findViewById(R.id.goToWiFiSettingsButton).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(setup).getNextStartedActivity().getAction());
        controller.pause().stop();
        joinWifi("PelvoVik_0042");
        controller.restart().resume();
        tapOn(setup, DeviceSetupAirplaneModeFragment.class, R.id.nextStepButton);

        // The doorbell's network page sends the invite token; the next page lists the networks
        // the doorbell scanned, and the person taps the home network.
        tapOn(setup, DeviceSetupPelvoVikNetworkFragment.class, R.id.nextStepButton);
        assertEquals(wizard.getStringExtra("invite_token"), doorbell.getInviteToken());
        ListView networks = page(setup, DeviceSetupProvisionPelvoVikFragment.class).findViewById(R.id.networksListView);
        until(() -> networks.getChildCount() == 2);
        assertEquals("HomeNet", ((TextView) networks.getChildAt(0).findViewById(R.id.network_ssid_text_view)).getText().toString());
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        tapOn(setup, DeviceSetupProvisionPelvoVikFragment.class, R.id.nextStepButton);

        // The password goes to the doorbell, which leaves its own network and registers with the
        // cloud; once the cloud has it, the last page's Next ends the wizard.
        View password = page(setup, DeviceSetupProcessNetworkPasswordFragment.class);
        ((EditText) password.findViewById(R.id.networkPasswordEditText)).setText("Passw0rd!");
        password.findViewById(R.id.nextStepButton).performClick();
        joinWifi(null);
        View confirm = page(setup, DeviceSetupConfirmDeviceRegistrationFragment.class);
        until(() -> confirm.findViewById(R.id.nextStepButton).getVisibility() == View.VISIBLE);
        JsonObject wireless = doorbell.getProvisioning().getAsJsonObject("provision").getAsJsonObject("wirelessConfig");
        assertEquals("HomeNet", wireless.get("essid").getAsString());
        assertEquals("Passw0rd!", wireless.get("psk").getAsString());
        confirm.findViewById(R.id.nextStepButton).performClick();
        assertTrue(setup.isFinishing());

        // Back on the home network, the account tab reloads the devices and the device list
        // shows the new doorbell.
        joinWifi("HomeNet");
        shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, null);
        runStarted(DeviceIntentService.class);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        RecyclerView devices = page(main, MyDevicesFragment.class).findViewById(R.id.recyclerView);
        until(() -> devices.getAdapter().getItemCount() == 3);
        devices.scrollToPosition(2);
        frames();
        assertEquals("PelvoVik", ((TextView) devices.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.deviceNameTextView)).getText().toString());
    }

    @Test
    public void addTappedJustBeforeLeavingTheAppCanBeTappedAgainOnReturn() {
        Accounts.signUp("ann@example.com", "Ann", "Lee");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        addButton(main).performClick();

        // The invite token arrives while the person is away, where no one hears it.
        controller.pause().stop();
        Robolectric.buildIntentService(InviteTokenIntentService.class, started(InviteTokenIntentService.class)).create().handleIntent();
        controller.restart().start().resume();
        frames();
        View account = page(main, AccountFragment.class);
        assertFalse(((SwipeRefreshLayout) account.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        ((RecyclerView) account.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(7).itemView
                .findViewById(R.id.button).performClick();
        Robolectric.buildIntentService(InviteTokenIntentService.class, started(InviteTokenIntentService.class)).create().handleIntent();
        frames();
        assertEquals(DeviceSetupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkWhoseNameOnlyContainsTheDevicePrefixIsNotTheDoorbells() {
        joinWifi("Home_PelvoVik_2");
        DeviceSetupActivity setup = toAirplaneModePage(Robolectric.buildActivity(DeviceSetupActivity.class,
                new Intent().putExtra("invite_token", "token-1")).setup().get());
        tapOn(setup, DeviceSetupAirplaneModeFragment.class, R.id.nextStepButton);

        View network = page(setup, DeviceSetupPelvoVikNetworkFragment.class);
        assertEquals(View.GONE, network.findViewById(R.id.nextStepButton).getVisibility());
        assertEquals(View.VISIBLE, network.findViewById(R.id.goToWiFiSettingsButton).getVisibility());
    }
}
