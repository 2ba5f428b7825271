/*
 * Talks to the device over CoAP at a host read from a string resource, using three operations: a
 * JSON invite-token POST, a network-scan GET, and provisioning handed off to a bound CoapService.
 * The POST and GET build their URL on the calling thread and run one confirmable request on the
 * AsyncTask thread pool. They report to a nullable listener from onPostExecute on the main thread.
 * Provisioning binds the service, posts a message to its handler, and unbinds when the task
 * reports back. The coapService field is the only state shared across calls.
 */
package com.pelvovik.app.coap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.JsonObject;
import com.pelvovik.app.R;
import com.pelvovik.app.application.PelvovikApplication;
import com.pelvovik.app.service.CoapService;

import java.util.HashMap;
import java.util.Locale;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.json.JSONException;
import org.json.JSONObject;

public class CoAPManager {
  /**
   * The application context rather than the caller's context, so string lookups and service
   * bindings are not tied to an Activity's lifetime.
   */
  private PelvovikApplication application;
  /**
   * Set when a binding connects and cleared on disconnect; provision works from a local copy taken
   * at connect time.
   */
  private CoapService        coapService;

  /**
   * The cast throws ClassCastException unless the context's application is a PelvovikApplication.
   */
  public CoAPManager(Context context) {
    this.application = (PelvovikApplication) context.getApplicationContext();
  }

  /**
   * Success needs the reply code 2.01 Created. A null response, from a timeout or a caught
   * exception, or any other code calls onFailure instead. A null listener just skips the callback.
   */
  public final void sendInviteToken(final String token, final OnSendInviteTokenToPelvoVikListener listener) {
    // The default CoAP port (5683). The host comes from a string resource.
    final String url = String.format(Locale.US, "coap://%s:%d/invite_token",
        this.application.getString(R.string.pelvovikIP), CoAP.DEFAULT_COAP_PORT);

    HashMap<String, String> requestBody = new HashMap<>();

    requestBody.put("token", token);

    // The one-entry map serialises to a single-field object; for token "abc" the body sent is
    // {"token":"abc"}.
    final JSONObject body = new JSONObject(requestBody);

    // doInBackground runs off the main thread and returns the response, which onPostExecute then
    // receives on the main thread, so listener callbacks are always delivered on the UI thread.
    new AsyncTask() {
      @Override
      protected Object doInBackground(Object[] params) {
        return sendRequest();
      }

      @Override
      protected void onPostExecute(Object o) {
        CoapResponse response = (CoapResponse) o;
        if ((response != null) && (response.getCode() == CoAP.ResponseCode.CREATED)) {
          if (listener != null) {
            listener.onSuccess();
          }
        } else {
          if (listener != null) {
            listener.onFailure();
          }
        }
      }

      private CoapResponse sendRequest() {
        CoapResponse response = null;
        try {
          CoapClient client = new CoapClient();
          client.setURI(url);
          // Confirmable mode makes Californium retransmit until the device acknowledges or the
          // exchange times out. The synchronous post then returns null, which is handled as
          // failure.
          client.useCONs();
          response = client.post(body.toString(), MediaTypeRegistry.APPLICATION_JSON);
        } catch (Exception e) {
        }
        return response;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * Success needs 2.05 Content and a payload that parses as a JSON object; the parsed object goes
   * to onNetworksFound. A parse error, a null response or any other code calls onScanFailed.
   */
  public final void scanForNetworks(final OnScanForAvailableNetworksListener listener) {
    final String url = String.format(Locale.US, "coap://%s:%d/apscan",
        this.application.getString(R.string.pelvovikIP), CoAP.DEFAULT_COAP_PORT);
    new AsyncTask() {
      @Override
      protected Object doInBackground(Object[] params) {
        return sendRequest();
      }

      @Override
      protected void onPostExecute(Object o) {
        CoapResponse response = (CoapResponse) o;
        if ((response != null) && (response.getCode() == CoAP.ResponseCode.CONTENT)) {
          try {
            byte[] bytes = response.getPayload();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            String responseString = new String(bytes);
            JSONObject json = new JSONObject(responseString);
            if (listener != null) {
              listener.onNetworksFound(json);
            }
          } catch (JSONException e) {
            if (listener != null) {
              listener.onScanFailed();
            }
          }
        } else {
          if (listener != null) {
            listener.onScanFailed();
          }
        }
      }

      private CoapResponse sendRequest() {
        CoapResponse response = null;
        try {
          CoapClient client = new CoapClient();
          client.setURI(url);
          client.useCONs();
          response = client.get();
        } catch (Exception e) {
        }
        return response;
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  /**
   * Each call creates its own binding. network and ssid go unchanged into the service's
   * ProvisioningTask, and sessionToken travels in the message's data bundle.
   */
  public final void provision(final JsonObject network, final JsonObject ssid, final String sessionToken, final OnPelvoVikProvisioningListener listener) {
    ServiceConnection serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        coapService = ((CoapService.LocalBinder) service).getService();
        CoapService boundService = coapService;
        // Captured so the wrapping listener unbinds exactly this connection and no other.
        final ServiceConnection connection = this;
        // Releases the binding once the task reports its result, then passes the result on.
        OnPelvoVikProvisioningListener doneListener = new OnPelvoVikProvisioningListener() {
          @Override
          public void onSuccess() {
            application.unbindService(connection);
            if (listener != null) {
              listener.onSuccess();
            }
          }

          @Override
          public void onFailure() {
            application.unbindService(connection);
            if (listener != null) {
              listener.onFailure();
            }
          }
        };
        // Posts the provisioning request to the service's handler with the bearer token attached
        Message message = boundService.handler.obtainMessage(1000,
            boundService.new ProvisioningTask(doneListener, network, ssid));
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_BEARER_TOKEN", sessionToken);
        message.setData(bundle);
        // obtainMessage tied the message to the service's handler with what 1000 and the task as
        // obj, so sendToTarget queues it there.
        message.sendToTarget();
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        // Only clears the field; unbinding is left to the wrapping listener when the task
        // finishes.
        coapService = null;
      }
    };
    Intent intent = new Intent(application, CoapService.class);
    // BIND_AUTO_CREATE creates the service if needed; onServiceConnected arrives later on the main
    // thread, so this method returns before anything is sent.
    application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Outcome callbacks for sendInviteToken, run on the main thread.
   */
  public interface OnSendInviteTokenToPelvoVikListener {
    void onSuccess();

    void onFailure();
  }

  /**
   * Outcome callbacks for scanForNetworks; onNetworksFound gets the device's reply parsed as JSON.
   */
  public interface OnScanForAvailableNetworksListener {
    void onNetworksFound(JSONObject networks);

    void onScanFailed();
  }

  /**
   * Outcome callbacks for provision, run after the service binding has been released.
   */
  public interface OnPelvoVikProvisioningListener {
    void onSuccess();

    void onFailure();
  }
}
