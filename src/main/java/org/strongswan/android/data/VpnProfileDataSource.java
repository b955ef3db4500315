/*
 * Stores VpnProfile objects in a private SQLite file and reads them back by UUID. open must run
 * before insertProfile or getVpnProfile, because it creates the connection and the table; close
 * releases it. Each profile is one row: enums are stored as their names and the selected apps as
 * one space-joined string.
 */
package org.strongswan.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.UUID;

public class VpnProfileDataSource {
    private final Context mContext;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase mDatabase;

    public VpnProfileDataSource(Context context) {
        mContext = context;
    }

    public VpnProfileDataSource open() {
        mDatabase = mContext.openOrCreateDatabase("vpn.db", Context.MODE_PRIVATE, null);
        // Columns have no declared types, and their order must match the positional VALUES in
        // insertProfile and the cursor indexes 1 to 8 in getVpnProfile.
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS profiles (uuid PRIMARY KEY, type, name, gateway, alias, port, flags, handling, apps)");
        return this;
    }

    public void close() {
        mDatabase.close();
    }

    public void insertProfile(VpnProfile profile) {
        VpnType type = profile.getVpnType();
        // uuid is the primary key, so inserting a second profile with the same UUID breaks the
        // unique constraint and execSQL throws. A null type is stored as NULL.
        mDatabase.execSQL("INSERT INTO profiles VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                profile.getUUID().toString(), type == null ? null : type.name(), profile.getName(),
                profile.getGateway(), profile.getUserCertificateAlias(), profile.getPort(), profile.getFlags(),
                profile.getSelectedAppsHandling().name(), TextUtils.join(" ", profile.getSelectedApps())});
    }

    public VpnProfile getVpnProfile(UUID uuid) {
        try (Cursor c = mDatabase.rawQuery("SELECT * FROM profiles WHERE uuid = ?", new String[]{uuid.toString()})) {
            // No row for this UUID gives null, not an exception.
            if (!c.moveToFirst()) {
                return null;
            }
            VpnProfile profile = new VpnProfile();
            profile.setUUID(uuid);
            // Reverses the null-type handling in insertProfile.
            profile.setVpnType(c.isNull(1) ? null : VpnType.valueOf(c.getString(1)));
            profile.setName(c.getString(2));
            profile.setGateway(c.getString(3));
            profile.setUserCertificateAlias(c.getString(4));
            profile.setPort(c.getInt(5));
            profile.setFlags(c.getInt(6));
            profile.setSelectedAppsHandling(VpnProfile.SelectedAppsHandling.valueOf(c.getString(7)));
            // TextUtils.split gives an empty array for an empty string, so an empty app set comes
            // back empty. For example, "a b" gives {"a", "b"}.
            profile.setSelectedApps(new TreeSet<>(Arrays.asList(TextUtils.split(c.getString(8), " "))));
            return profile;
        }
    }
}
