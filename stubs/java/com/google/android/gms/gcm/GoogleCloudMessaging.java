/*
 * Stand-in for play-services-gcm: the scope under which an InstanceID token receives messages.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
