package app.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import androidx.core.content.ContextCompat;

import com.telmeno.naosdk.managers.NaoServiceManager;

import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.device.advertising.AdRecord;

/**
 * The small helpers of the NAO SDK: permission and service checks, the NaoContext check, the MQTT
 * options, and the byte and advertisement-record helpers.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return hasPermission(context, permission);
    }

    /**
     * True when the application's manifest declares the service class named.
     */
    public static boolean isServiceDeclared(Context context, String serviceClassName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    if (serviceClassName.equals(service.name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * True when the NAO service is bound and holds a started NaoContext.
     */
    public static boolean ensureNaoContext() {
        NaoServiceManager service = NaoServiceManager.getService();
        return service != null && service.getNaoContext() != null && service.getNaoContext().isStarted();
    }

    public static boolean isNaoContextReady() {
        return ensureNaoContext();
    }

    /**
     * A clean session; the user name and password are set only when a user name is given.
     */
    public static MqttConnectOptions buildConnectOptions(String brokerUrl, String userName, String passWord) {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setServerURIs(new String[]{brokerUrl});
        options.setCleanSession(true);
        if (userName != null && !userName.isEmpty()) {
            options.setUserName(userName);
            options.setPassword(passWord == null ? new char[0] : passWord.toCharArray());
        }
        return options;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    public static List<AdRecord> findAll(List<AdRecord> records, int type) {
        List<AdRecord> found = new ArrayList<>();
        for (AdRecord record : records) {
            if (record.type == type) {
                found.add(record);
            }
        }
        return found;
    }

    public static AdRecord findFirst(List<AdRecord> records, int type) {
        for (AdRecord record : records) {
            if (record.type == type) {
                return record;
            }
        }
        return null;
    }

    /**
     * Reverses the bytes in place.
     */
    public static void reverse(byte[] bytes) {
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte b = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = b;
        }
    }

    public static void validate(byte[] bytes) {
        Objects.requireNonNull(bytes);
    }
}
