/*
 * Lists the VPN types; each name is stored as text and parsed back with valueOf.
 */
package org.strongswan.android.data;

public enum VpnType {
    IKEV2_CERT
}
