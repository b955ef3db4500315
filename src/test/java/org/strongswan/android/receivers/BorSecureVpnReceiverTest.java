/*
 * Robolectric tests for the broadcast receiver. Each case sends a broadcast and idles the main
 * looper so the receiver handles it. It then checks that the receiver started VpnStateService with
 * the same action, and runs that service to inspect its notification and stop state. Saved
 * profiles are read back through the last_vpn_uuid preference and VpnProfileDataSource, so the
 * tests check what was stored.
 */
package org.strongswan.android.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.strongswan.android.data.VpnProfile.SelectedAppsHandling.*;
import static org.strongswan.android.receivers.BorSecureVpnReceiver.*;

import android.app.Application;
import android.content.*;
import android.preference.PreferenceManager;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowService;
import org.strongswan.android.data.*;
import org.strongswan.android.logic.VpnStateService;

@RunWith(RobolectricTestRunner.class)
public class BorSecureVpnReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private ShadowService send(String action, String config) {
        app.sendBroadcast(config == null ? new Intent(action) : new Intent(action).putExtra("vpnConfig", config));
        // Broadcasts are delivered on the main looper; without idling, no started service would be
        // recorded yet.
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(action, started.getAction());
        // Runs onStartCommand with flags 0 and startId 1.
        return shadowOf(Robolectric.buildService(VpnStateService.class, started).create().startCommand(0, 1).get());
    }

    private VpnProfile lastProfile() {
        // Gives null when the stored UUID has no row.
        return new VpnProfileDataSource(app).open().getVpnProfile(UUID.fromString(prefs.getString("last_vpn_uuid", "")));
    }

    @Test
    public void startProfileStoresAndShowsProfile() {
        // The config uses single quotes and unquoted keys, and its app list includes the package
        // named in the later assertions.
        String config = "{vpnType:'ikev2',name:'n',serverAddress:'g',selectedAppsOnly:['a','com.boryazilim.android.bormdm.app']}";
        var shown = send(START_PROFILE, config).getLastForegroundNotification().extras;
        assertEquals(config, prefs.getString("last_vpn_conf", null));
        VpnProfile p = lastProfile();
        // The config has no port, so 4500 is expected. The alias is expected to equal the name.
        // The selected apps are expected to keep only "a", dropping the listed package. The
        // notification should show name and gateway.
        assertEquals(List.of("n", "g", 4500, VpnType.IKEV2_CERT, "n", SELECTED_APPS_ONLY, Set.of("a"), "n", "g"),
                List.of(p.getName(), p.getGateway(), p.getPort(), p.getVpnType(), p.getUserCertificateAlias(),
                        p.getSelectedAppsHandling(), p.getSelectedApps(),
                        shown.getString("android.title"), shown.getString("android.text")));
        // With an empty list, the profile is expected to switch to exclude mode, with that package
        // as the only excluded app.
        send(START_PROFILE, "{vpnType:'ikev2',name:'n',serverAddress:'g',selectedAppsOnly:[]}");
        assertEquals(SELECTED_APPS_EXCLUDE, lastProfile().getSelectedAppsHandling());
        assertEquals(Set.of("com.boryazilim.android.bormdm.app"), lastProfile().getSelectedApps());
    }

    @Test
    public void broadcastsWithoutConfigStopService() {
        // Without a config, DISCONNECT is expected to store no UUID and to stop the service,
        // matching its path for any action other than START_PROFILE.
        ShadowService service = send(DISCONNECT, null);
        assertFalse(prefs.contains("last_vpn_uuid"));
        assertTrue(service.isStoppedBySelf() && service.isForegroundStopped());
        service = send(START_PROFILE, null);
        assertNull(lastProfile());
        assertTrue(service.isStoppedBySelf() && service.isForegroundStopped());
    }
}
