// Stand-in for the GCM client library's GCMRegistrar, which no registry serves: it checks the
// device and the manifest, keeps the registration id and sends the REGISTER request to Google's
// GCM service package, with only the members this app calls.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

public final class GCMRegistrar {

    static final String GSF_PACKAGE = "com.google.android.gsf";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Throws when the device lacks Google's GCM service package. */
    public static void checkDevice(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("Device does not have package " + GSF_PACKAGE);
        }
    }

    /** Throws when the manifest doesn't declare the app's C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /** The stored registration id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /** Asks the GCM service to register this app for the given senders. */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage(GSF_PACKAGE);
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", TextUtils.join(",", senderIds));
        context.startService(intent);
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
