/*
 * Immutable value holding one long, printed as nextRequestWaitMillis. Equality compares it with
 * the zza() of any zzs.
 */
package com.google.android.datatransport.cct.a;

import shared.text.builder.util.StringHelpers;

public final class zzl extends zzs {
    private final long zza;

    public zzl(long nextRequestWaitMillis) {
        this.zza = nextRequestWaitMillis;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof zzs) {
            return this.zza == ((zzs) o).zza();
        }
        return false;
    }

    @Override
    public int hashCode() {
        long value = this.zza;
        // Folds the long into an int by XORing its high and low halves; e.g. 2^32+5 gives 4, and
        // 1000003 ^ 4 = 1000007.
        return 1000003 ^ (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return StringHelpers.appendAndBuild(StringHelpers.newBuilder("LogResponse{nextRequestWaitMillis="), zza, "}");
    }

    @Override
    public long zza() {
        return this.zza;
    }
}
