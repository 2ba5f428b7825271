/*
 * Gson adapter for SystemFirmware: reading takes the version from a "rootfs-A" or "rootfs-B"
 * string and skips every other key, and writing emits only the numeric firmwareVersion.
 */
package com.pelvovik.app.coap.responses;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class SystemFirmwareAdapter extends TypeAdapter<SystemFirmware> {
  @Override
  public final void write(JsonWriter out, SystemFirmware value) throws IOException {
    out.beginObject();
    out.name("firmwareVersion").value(value.getFirmwareVersion());
    out.endObject();
  }

  @Override
  public final SystemFirmware read(JsonReader in) throws IOException {
    SystemFirmware firmware = new SystemFirmware();
    in.beginObject();
    while (in.hasNext()) {
      String name = in.nextName();

      // When both rootfs keys appear, the one later in the stream wins, since each assignment
      // overwrites version.
      switch (name) {
        case "rootfs-A":
        case "rootfs-B":
          firmware.version = in.nextString();
          break;
        default:
          in.skipValue();
      }
    }
    in.endObject();
    return firmware;
  }
}
