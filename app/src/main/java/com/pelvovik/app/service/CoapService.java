package com.pelvovik.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.app.R;

import java.util.Locale;
import java.util.Random;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapHandler;
import org.eclipse.californium.core.coap.Option;
import org.eclipse.californium.core.coap.Request;

/** CoapService contains all calls that talk to the PelvoVik device over CoAP. */
public class CoapService extends Service {
  private final IBinder binder = new LocalBinder();
  private HandlerThread handlerThread;
  public CoapServiceHandler handler;
  private String baseUrl;

  /**
   * binder interface for CoapService
   */
  public class LocalBinder extends Binder {
    // Noop
  }

  // Handles incoming message events from the main thread. All calls to CoAP should be done in HandlerThread.
  public final class CoapServiceHandler extends Handler {
    CoapServiceHandler(Looper looper) {
      super(looper);
    }

    /**
     * A new CoapClient is created for each message and not reused across requests.
     */
    @Override
    public final void handleMessage(Message msg) {
      CoapClient coapClient = new CoapClient();
      switch (msg.what) {
        // CoAP call to PelvoVik to retrieve firmware version
        case 1000:
            CoapHandler coapHandler = (CoapHandler) msg.obj;

            coapClient.a = getFirmwareUrl();
            coapClient.a();

            Request req = Request.j();
            req.c(getFirmwareUrl());

            // Random 8-byte token for the request
            byte[] nonce = new byte[8];
            new Random().nextBytes(nonce);
            req.a(nonce);

            req.b().b(50);
            req.b().a(new Option(61, msg.getData().getString("EXTRA_BEARER_TOKEN")));
            req.c(coapClient.a);
            coapClient.a(req, coapHandler);
          break;
        // Provision PelvoVik call
        case 2000:
            JsonParser parser = new JsonParser();
            JsonObject ipConfig = parser.a(msg.getData().getString("EXTRA_IP_CONFIG")).getAsJsonObject();
            JsonObject wirelessConfig = parser.a(msg.getData().getString("EXTRA_WIRELESS_CONFIG")).getAsJsonObject();
            String payload;

            // Newer firmware gets {"provision":{"wirelessConfig":…,"ipConfig":…,"deviceName":…}};
            // older firmware gets only {"essid":…,"psk":…}.
            if (msg.getData().getFloat("EXTRA_FIRMWARE_VERSION") >= 1.081f) {
              JsonObject wrapper = new JsonObject();
              JsonObject provisionObj = new JsonObject();
              provisionObj.add("wirelessConfig", wirelessConfig);
              provisionObj.add("ipConfig", ipConfig);
              provisionObj.addProperty("deviceName", CoapService.this.getString(R.string.pelvovik_wifi_pre));
              wrapper.add("provision", provisionObj);

              payload = wrapper.toString();
            } else {
              JsonObject wrapper = new JsonObject();

              // A missing essid or psk in the wireless config throws NullPointerException here.
              wrapper.addProperty("essid", wirelessConfig.get("essid").getAsString());
              wrapper.addProperty("psk", wirelessConfig.get("psk").getAsString());
              payload = wrapper.toString();
            }

            CoapHandler transportCoapHandler = (CoapHandler) msg.obj;
            coapClient.a = CoapService.this.baseUrl + "/provision";
            coapClient.a();

            Request request = Request.k().c(coapClient.a).b(payload);
            coapClient.a(CoapClient.a(request), transportCoapHandler);
          break;
        default:
          break;
      }
    }

    private String getFirmwareUrl() {
      return CoapService.this.baseUrl + "/system/firmware";
    }
  }

  /**
   * onCreate Android system call lifecycle calls
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // The thread must be started before getLooper, which returns null for a thread that has not
    // started.
    handlerThread = new HandlerThread(CoapService.class.getName());
    handlerThread.start();
    handler = new CoapServiceHandler(handlerThread.getLooper());
    baseUrl = String.format(Locale.US, "coap://%s:%d", getString(R.string.pelvovikIP), 5683);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // quit discards messages still queued, so pending CoAP work is dropped.
    handlerThread.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
