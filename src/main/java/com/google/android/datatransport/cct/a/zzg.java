/*
 * Immutable value holding two fields that may be null, printed as clientType and
 * androidClientInfo. zzc() returns the first field and zzb() the second. equals and hashCode treat
 * two nulls as a match and take a null hash as 0. The nested zza builder collects both values
 * through overloaded zza setters, and its no-argument zza() creates the instance from whatever has
 * been set.
 */
package com.google.android.datatransport.cct.a;

import shared.text.builder.util.StringHelpers;

public final class zzg extends zzp {
    private final zzp.zzb zza;
    private final com.google.android.datatransport.cct.a.zza zzb;

    public zzg(zzp.zzb clientType, com.google.android.datatransport.cct.a.zza androidClientInfo, zzf marker) {
        this.zza = clientType;
        this.zzb = androidClientInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzp) {
            zzp.zzb clientType = this.zza;
            // Both fields must match in turn, and a null field matches only a null field.
            if (clientType == null ? ((zzg) o).zza == null : clientType.equals(((zzg) o).zza)) {
                com.google.android.datatransport.cct.a.zza androidClientInfo = this.zzb;
                if (androidClientInfo == null ? ((zzg) o).zzb == null : androidClientInfo.equals(((zzg) o).zzb)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        zzp.zzb clientType = this.zza;
        // Mixes the first hash as (h1 ^ 1000003) * 1000003 and then XORs in the second, so the two
        // fields' hashes are not interchangeable.
        int h = ((clientType == null ? 0 : clientType.hashCode()) ^ 1000003) * 1000003;
        com.google.android.datatransport.cct.a.zza androidClientInfo = this.zzb;
        return h ^ (androidClientInfo != null ? androidClientInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return StringHelpers.newBuilder("ClientInfo{clientType=").append(zza).append(", androidClientInfo=").append(zzb)
                .append("}").toString();
    }

    @Override
    public com.google.android.datatransport.cct.a.zza zzb() {
        return this.zzb;
    }

    @Override
    public zzp.zzb zzc() {
        return this.zza;
    }

    /**
     * Mutable builder; any field not set stays null and is passed to the new instance as null.
     */
    public static final class zza extends zzp.zza {
        private zzp.zzb zza;
        private com.google.android.datatransport.cct.a.zza zzb;

        @Override
        public zzp.zza zza(zzp.zzb clientType) {
            this.zza = clientType;
            return this;
        }

        @Override
        public zzp.zza zza(com.google.android.datatransport.cct.a.zza androidClientInfo) {
            this.zzb = androidClientInfo;
            return this;
        }

        @Override
        public zzp zza() {
            return new zzg(this.zza, this.zzb, null);
        }
    }
}
