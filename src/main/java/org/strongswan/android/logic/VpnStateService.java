/*
 * A started service that shows a foreground notification for the last stored VPN profile. For the
 * START_PROFILE action, it loads the profile whose UUID is in the last_vpn_uuid preference and
 * shows its name and gateway. For any other action, or when no row matches, it still enters the
 * foreground, then removes the notification and stops itself.
 */
package org.strongswan.android.logic;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.util.UUID;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.receivers.BorSecureVpnReceiver;

public class VpnStateService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8 and later, a notification needs an existing channel; creating one with the
        // same id again is allowed.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("vpn", "VPN", NotificationManager.IMPORTANCE_LOW));
        Notification.Builder builder = new Notification.Builder(this, "vpn")
                .setSmallIcon(android.R.drawable.ic_lock_lock);
        // If no UUID is stored, the random default matches no row, so the profile becomes null
        // instead of the parse failing.
        String uuid = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("last_vpn_uuid", UUID.randomUUID().toString());
        VpnProfile profile = BorSecureVpnReceiver.START_PROFILE.equals(intent.getAction())
                ? new VpnProfileDataSource(this).open().getVpnProfile(UUID.fromString(uuid)) : null;
        if (profile != null) {
            builder.setContentTitle(profile.getName()).setContentText(profile.getGateway());
        }
        // Called even when the profile is null, because a service started as a foreground service
        // must call startForeground promptly, even if it stops right away.
        startForeground(1, builder.build());
        if (profile == null) {
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        }
        // The system does not restart the service after killing it.
        return START_NOT_STICKY;
    }
}
