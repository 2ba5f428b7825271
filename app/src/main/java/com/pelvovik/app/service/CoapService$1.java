/*
 * Handles the firmware-info reply of a provisioning flow: a successful reply is parsed into
 * SystemFirmware and forwarded as message 2000 to the service's handler with the IP and wireless
 * configs, with a nested handler attached for the provisioning reply. Every path of both handlers
 * ends by notifying the listener and stopping the service.
 */
package com.pelvovik.app.service;

import android.os.Bundle;
import android.os.Message;

import com.google.gson.JsonObject;
import com.pelvovik.app.coap.CoAPManager;
import com.pelvovik.app.coap.responses.SystemFirmware;

import org.eclipse.californium.core.CoapHandler;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;

public class CoapService$1 implements CoapHandler {
  final CoapService service;
  final CoAPManager.OnPelvoVikProvisioningListener listener;
  final JsonObject ipConfig;
  final JsonObject wirelessConfig;

  public CoapService$1(CoapService service, CoAPManager.OnPelvoVikProvisioningListener listener, JsonObject ipConfig, JsonObject wirelessConfig) {
    this.service = service;
    this.listener = listener;
    this.ipConfig = ipConfig;
    this.wirelessConfig = wirelessConfig;
  }

  @Override
  public final void onLoad(CoapResponse coapResponse) {
    SystemFirmware systemFirmware = SystemFirmware.fromJson(coapResponse.a.d());
    // The nested handler rides as the message's obj, and case 2000 of the service handler passes
    // it to the CoAP client as the callback for the POST.
    Message m = service.handler.obtainMessage(2000, new CoapHandler() {
      @Override
      public final void onLoad(CoapResponse coapResponse) {
        // Only a CREATED code counts as success; any other code is reported as failure.
        if (coapResponse.a.p == CoAP.ResponseCode.CREATED) {
          listener.onSuccess();
        } else {
          RuntimeException runtimeException = new RuntimeException("CoapResponse returned with response: " + coapResponse.a.d());
          listener.onFailure();
        }
        service.stopSelf();
      }

      @Override
      public final void onError() {
        RuntimeException runtimeException = new RuntimeException("Error while provisioning wifi configuration.");
        listener.onFailure();
        service.stopSelf();
      }
    });
    Bundle bundle = new Bundle();
    // The configs are sent as JSON text and parsed again on the handler thread.
    bundle.putString("EXTRA_IP_CONFIG", ipConfig.toString());
    bundle.putString("EXTRA_WIRELESS_CONFIG", wirelessConfig.toString());
    bundle.putFloat("EXTRA_FIRMWARE_VERSION", systemFirmware.getFirmwareVersion());
    m.setData(bundle);
    m.sendToTarget();
  }

  @Override
  public final void onError() {
    RuntimeException runtimeException = new RuntimeException("Firmware info request failed.");
    listener.onFailure();
    service.stopSelf();
  }
}
