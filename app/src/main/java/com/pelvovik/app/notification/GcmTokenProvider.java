package com.pelvovik.app.notification;

import android.content.Context;
import android.content.Intent;

/** Triggers Gcm registration and un-registration. */
public final class GcmTokenProvider {
  private final Context context;

  public GcmTokenProvider(Context context) {
    this.context = context;
  }

  /**
   * Triggers Gcm registration and un-registration.
   *
   * @param shouldRegister true = register, false = un-register with Gcm
   */
  public final void requestRegistration(boolean shouldRegister) {
    Intent intent = new Intent(context, GcmRegistrationService.class);
    // The choice travels as the "register_gcm" extra; startService returns before the service does
    // any work.
    intent.putExtra("register_gcm", shouldRegister);
    context.startService(intent);
  }
}
