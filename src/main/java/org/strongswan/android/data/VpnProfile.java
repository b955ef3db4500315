/*
 * Holds one VPN profile's settings in plain mutable fields with getters and setters and no checks.
 * VpnProfileDataSource writes these fields as one table row and rebuilds a profile from a row.
 * VpnStateService reads the name and gateway for its notification.
 */
package org.strongswan.android.data;

import java.util.SortedSet;
import java.util.UUID;

public class VpnProfile {
    /**
     * Constants are stored by name() and read back with valueOf, so renaming one makes rows saved
     * under the old name fail to load.
     */
    public enum SelectedAppsHandling { SELECTED_APPS_EXCLUDE, SELECTED_APPS_ONLY }

    private VpnType mVpnType;
    private String mName, mGateway, mUserCertificateAlias;
    private int mPort, mFlags;
    /**
     * Each new profile gets a fresh random key; getVpnProfile replaces it with the UUID it looked
     * up.
     */
    private UUID mUUID = UUID.randomUUID();
    /**
     * Starts null, but insertProfile calls name() on it, so it must be set before a profile is
     * inserted.
     */
    private SelectedAppsHandling mSelectedAppsHandling;
    private SortedSet<String> mSelectedApps;

    public VpnType getVpnType() { return mVpnType; }
    public void setVpnType(VpnType vpnType) { mVpnType = vpnType; }

    public String getName() { return mName; }
    public void setName(String name) { mName = name; }

    public String getGateway() { return mGateway; }
    public void setGateway(String gateway) { mGateway = gateway; }

    public String getUserCertificateAlias() { return mUserCertificateAlias; }
    public void setUserCertificateAlias(String alias) { mUserCertificateAlias = alias; }

    public int getPort() { return mPort; }
    public void setPort(int port) { mPort = port; }

    public UUID getUUID() { return mUUID; }
    public void setUUID(UUID uuid) { mUUID = uuid; }

    public int getFlags() { return mFlags; }
    public void setFlags(int flags) { mFlags = flags; }

    public SelectedAppsHandling getSelectedAppsHandling() { return mSelectedAppsHandling; }
    public void setSelectedAppsHandling(SelectedAppsHandling handling) { mSelectedAppsHandling = handling; }

    public SortedSet<String> getSelectedApps() { return mSelectedApps; }
    public void setSelectedApps(SortedSet<String> selectedApps) { mSelectedApps = selectedApps; }
}
