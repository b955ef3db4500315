/*
 * Receives a broadcast that carries a JSON VPN configuration in the "vpnConfig" extra and saves
 * the raw text in default shared preferences. For a start action it also builds a VpnProfile from
 * that text, stores the profile and saves its UUID as the last one. For every action it then
 * passes the same action on to VpnStateService, started as a foreground service. The profile data
 * source is opened and closed within each onReceive, so createNewVpnProfile only works when called
 * between those two steps.
 */
package org.strongswan.android.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.logic.VpnStateService;

public class BorSecureVpnReceiver extends BroadcastReceiver {
    public static String START_PROFILE = "org.strongswan.android.action.START_PROFILE";
    public static String DISCONNECT = "org.strongswan.android.action.DISCONNECT";
    private static final String TAG = "BorSecureVpnReceiver";
    /**
     * Opened and closed inside each onReceive call; only usable while that call runs.
     */
    private VpnProfileDataSource mDataSource;
    Context mContext;
    String vpnInformation;
    JSONObject jsonObject;
    String lastVpnConfiguration;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent);
        mContext = context;

        mDataSource = new VpnProfileDataSource(mContext);
        mDataSource.open();
        vpnInformation = intent.getStringExtra("vpnConfig");
        String action = intent.getAction();
        // The raw configuration is saved for every action, including disconnect, so a missing
        // extra stores null and clears the previous value.
        setLastVpnConfiguration(vpnInformation);
        if (START_PROFILE.equals(action)) {
            // Only a start action creates a profile; if parsing fails, the unsaved fallback from
            // createNewVpnProfile is used here as well.
            setLastVpnUUID(createNewVpnProfile().getUUID());
        }
        mDataSource.close();

        Intent serviceIntent = new Intent(context, VpnStateService.class);
        serviceIntent.setAction(action);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ContextCompat uses startForegroundService where the platform requires it and
        // startService on older platform levels.
        ContextCompat.startForegroundService(mContext,serviceIntent);

    }


    public boolean setLastVpnConfiguration(String vpnConf) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putString("last_vpn_conf", vpnConf);
        // commit writes synchronously and returns whether the write succeeded, so the value is
        // stored before the service is started.
        return edit.commit();
    }

    public String getLastVpnConfiguration() {
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("last_vpn_conf", null);
    }

    public boolean setLastVpnUUID(UUID vpnUUID) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        edit.putString("last_vpn_uuid", vpnUUID.toString());
        return edit.commit();
    }

    public UUID getLastVpnUUID() {
        String stringVpnUuid = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString("last_vpn_uuid", UUID.randomUUID().toString());
        return UUID.fromString(stringVpnUuid);
    }

    public static SortedSet<String> parseArrayStr(JSONArray jArray) throws JSONException {
        // TreeSet sorts the names and drops duplicates, so ["b","a","b"] becomes {a, b}.
        SortedSet<String> strings = new TreeSet<>();
        for (int i = 0; i < jArray.length(); i++) {
            strings.add(jArray.getString(i));
        }
        return strings;
    }

    private VpnProfile createNewVpnProfile() {


        try {
            // String.valueOf turns a missing extra into the text "null", which is not a JSON
            // object, so parsing lands in the catch below.
            jsonObject = new JSONObject(String.valueOf(vpnInformation));
            VpnProfile vpnProfile = new VpnProfile();

            // Any other "vpnType" value leaves the VpnProfile's default type unchanged.
            if (jsonObject.getString("vpnType").equals("ikev2")) {
                vpnProfile.setVpnType(VpnType.IKEV2_CERT);
            }

            vpnProfile.setName(jsonObject.getString("name"));
            vpnProfile.setGateway(jsonObject.getString("serverAddress"));
            // The profile name is also used as the certificate alias, so the client certificate
            // must be installed under that same name.
            vpnProfile.setUserCertificateAlias(jsonObject.getString("name"));
            // The port falls back to 4500 when "serverPort" is missing or not an integer.
            vpnProfile.setPort(jsonObject.optInt("serverPort", 4500));
            vpnProfile.setUUID(UUID.randomUUID());
            vpnProfile.setFlags(0);
            // The management app itself is always kept out of the tunnel
            SortedSet<String> selectedApps = parseArrayStr(jsonObject.getJSONArray("selectedAppsOnly"));
            // A non-empty list sends only those apps through the tunnel; an empty list sends every
            // app except the management app.
            if (selectedApps.size() > 0) {
                if (selectedApps.contains("com.boryazilim.android.bormdm.app")) {
                    selectedApps.remove("com.boryazilim.android.bormdm.app");
                }
                vpnProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_ONLY);
                vpnProfile.setSelectedApps(selectedApps);
            } else {
                vpnProfile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.SELECTED_APPS_EXCLUDE);
                SortedSet<String> excludedApps = new TreeSet<>();
                excludedApps.add("com.boryazilim.android.bormdm.app");
                vpnProfile.setSelectedApps(excludedApps);
            }
            mDataSource.insertProfile(vpnProfile);

            return vpnProfile;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This fallback profile is never inserted into the data source.
        return new VpnProfile();
    }


}
