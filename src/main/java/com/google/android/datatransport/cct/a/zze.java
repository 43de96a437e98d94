/*
 * Immutable value holding a required list, with zza() returning it. The list is encoded under the
 * field name "logRequest" and printed as BatchedLogRequest. equals and hashCode depend only on
 * that list.
 */
package com.google.android.datatransport.cct.a;

import com.google.firebase.encoders.annotations.Encodable;

import shared.text.builder.util.StringHelpers;

import java.util.List;
import java.util.Objects;

public final class zze extends zzo {
    private final List<zzr> zza;

    public zze(List<zzr> logRequests) {
        // A null list fails here at construction rather than later in equals or hashCode.
        Objects.requireNonNull(logRequests, "Null logRequests");
        this.zza = logRequests;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof zzo) {
            zzo that = (zzo) o;
            // Equal to any zzo whose zza() list is equal, not only to another zze.
            return this.zza.equals(that.zza());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The list hash XORed with the constant 1000003; equal lists give equal hashes.
        return zza.hashCode() ^ 1000003;
    }

    @Override
    public String toString() {
        return StringHelpers.newBuilder("BatchedLogRequest{logRequests=").append(zza).append("}").toString();
    }

    @Override
    @Encodable.Field(name = "logRequest")
    public List<zzr> zza() {
        return this.zza;
    }
}
