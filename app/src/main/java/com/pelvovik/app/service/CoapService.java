/*
 * Runs CoAP calls to the device on a private HandlerThread and hands itself to bound clients
 * through LocalBinder. Message 1000 fetches firmware info using the CoapHandler in msg.obj and a
 * bearer token; ProvisioningTask, as such a handler, parses that reply and posts message 2000,
 * whose handler case sends a provisioning POST shaped by the firmware version. Outcomes reach an
 * OnPelvoVikProvisioningListener and stop the service. onCreate must run before any message is
 * posted, since it creates the thread, handler and base URL.
 */
package com.pelvovik.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvovik.app.R;
import com.pelvovik.app.coap.CoAPManager;
import com.pelvovik.app.coap.responses.SystemFirmware;

import java.util.Locale;
import java.util.Random;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapHandler;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.core.coap.Option;
import org.eclipse.californium.core.coap.Request;

/** CoapService contains all calls that talk to the PelvoVik device over CoAP. */
public class CoapService extends Service {
  /**
   * Handed to every bound client so it can call getService and reach this instance directly.
   */
  private final IBinder binder = new LocalBinder();
  private HandlerThread handlerThread;
  /**
   * Public so provisioning callbacks can post follow-up messages to it; null until onCreate runs.
   */
  public CoapServiceHandler handler;
  /**
   * Built in onCreate from the coap scheme, the device address string resource and the default
   * CoAP port.
   */
  private String baseUrl;

  /**
   * binder interface for CoapService
   */
  public class LocalBinder extends Binder {
    public CoapService getService() {
      return CoapService.this;
    }
  }

  public class ProvisioningTask implements CoapHandler {
    final CoAPManager.OnPelvoVikProvisioningListener listener;
    final JsonObject ipConfig;
    final JsonObject wirelessConfig;

    public ProvisioningTask(CoAPManager.OnPelvoVikProvisioningListener listener, JsonObject ipConfig, JsonObject wirelessConfig) {
      this.listener = listener;
      this.ipConfig = ipConfig;
      this.wirelessConfig = wirelessConfig;
    }

    @Override
    public final void onLoad(CoapResponse coapResponse) {
      SystemFirmware systemFirmware = SystemFirmware.fromJson(coapResponse.advanced().getPayloadString());
      // The inner handler travels as msg.obj and becomes the callback for the provisioning POST in
      // case 2000.
      Message m = handler.obtainMessage(2000, new CoapHandler() {
        @Override
        public final void onLoad(CoapResponse coapResponse) {
          // Only a CREATED code means provisioning succeeded; any other code reports failure.
          if (coapResponse.advanced().getCode() == CoAP.ResponseCode.CREATED) {
            listener.onSuccess();
          } else {
            listener.onFailure();
          }
          stopSelf();
        }

        @Override
        public final void onError() {
          listener.onFailure();
          stopSelf();
        }
      });
      Bundle bundle = new Bundle();
      bundle.putString("EXTRA_IP_CONFIG", ipConfig.toString());
      bundle.putString("EXTRA_WIRELESS_CONFIG", wirelessConfig.toString());
      bundle.putFloat("EXTRA_FIRMWARE_VERSION", systemFirmware.getFirmwareVersion());
      m.setData(bundle);
      m.sendToTarget();
    }

    @Override
    public final void onError() {
      // A failed firmware lookup ends the flow before any provisioning message is posted.
      listener.onFailure();
      stopSelf();
    }
  }

  // Handles incoming message events from the main thread. All calls to CoAP should be done in HandlerThread.
  public final class CoapServiceHandler extends Handler {
    CoapServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      // A new CoapClient is made per message, so no client state carries between requests.
      CoapClient coapClient = new CoapClient();
      switch (msg.what) {
        // CoAP call to PelvoVik to retrieve firmware version
        case 1000:
            CoapHandler coapHandler = (CoapHandler) msg.obj;

            coapClient.setURI(getFirmwareUrl());
            coapClient.useCONs();

            Request req = Request.newGet();
            req.setURI(getFirmwareUrl());

            // Random 8-byte token for the request
            byte[] nonce = new byte[8];
            new Random().nextBytes(nonce);
            req.setToken(nonce);

            req.getOptions().setAccept(MediaTypeRegistry.APPLICATION_JSON);
            // Adds option number 61 holding the EXTRA_BEARER_TOKEN string from the message data,
            // alongside the JSON Accept option.
            req.getOptions().addOption(new Option(61, msg.getData().getString("EXTRA_BEARER_TOKEN")));
            req.setURI(coapClient.getURI());
            // advanced sends asynchronously, so handleMessage returns at once and coapHandler is
            // called back later.
            coapClient.advanced(coapHandler, req);
          break;
        // Provision PelvoVik call
        case 2000:
            JsonParser parser = new JsonParser();
            JsonObject ipConfig = parser.parse(msg.getData().getString("EXTRA_IP_CONFIG")).getAsJsonObject();
            JsonObject wirelessConfig = parser.parse(msg.getData().getString("EXTRA_WIRELESS_CONFIG")).getAsJsonObject();
            String payload;

            // Picks the payload shape by firmware version: 1.081 or above gets the nested
            // provision object, while for example 1.08 falls back to a flat essid/psk object.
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

              // Both essid and psk must be present in the wireless config; a missing member makes
              // get return null and getAsString throw on the handler thread.
              wrapper.addProperty("essid", wirelessConfig.get("essid").getAsString());
              wrapper.addProperty("psk", wirelessConfig.get("psk").getAsString());
              payload = wrapper.toString();
            }

            CoapHandler transportCoapHandler = (CoapHandler) msg.obj;
            coapClient.setURI(CoapService.this.baseUrl + "/provision");
            coapClient.useCONs();

            Request request = Request.newPost().setURI(coapClient.getURI()).setPayload(payload);
            request.getOptions().setContentFormat(MediaTypeRegistry.APPLICATION_JSON);
            coapClient.advanced(transportCoapHandler, request);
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
    // The thread is named after this class and runs every CoAP call off the main thread.
    handlerThread = new HandlerThread(CoapService.class.getName());
    handlerThread.start();
    handler = new CoapServiceHandler(handlerThread.getLooper());
    baseUrl = String.format(Locale.US, "coap://%s:%d", getString(R.string.pelvovikIP), CoAP.DEFAULT_COAP_PORT);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // quit stops the looper and drops messages still queued, so a pending 1000 or 2000 is never
    // sent.
    handlerThread.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }
}
