/*
 * Holds the namespace and instance of an Eddystone-UID beacon, built through Builder with a
 * display name. getKey normalises both ids on every call, so the stored values are never changed.
 */
package com.dortaro.moca.proximity;

/**
 * The Eddystone-UID identity of a beacon. Its key is "0xnamespace;0xinstance;" in lower case, the
 * form the beacon driver builds from a scanned beacon.
 */
public class EddystoneData {
    private final String name;
    private final String namespace;
    private final String instanceId;

    private EddystoneData(String name, String namespace, String instanceId) {
        this.name = name;
        this.namespace = namespace;
        this.instanceId = instanceId;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getInstanceId() {
        return instanceId;
    }

    private static String hex(String id) {
        // A null id becomes an empty string, which yields just "0x" in the key.
        String lower = id == null ? "" : id.toLowerCase();
        return lower.startsWith("0x") ? lower : "0x" + lower;
    }

    public String getKey() {
        // Example: namespace "ABCD" and instance "0X12" give "0xabcd;0x12;", since lower-casing
        // happens before the prefix check.
        return hex(namespace) + ";" + hex(instanceId) + ";";
    }

    @Override
    public String toString() {
        return "Eddystone{" + name + ": " + getKey() + "}";
    }

    public static class Builder {
        private String namespace;
        private String instanceId;

        public Builder namespace(String namespace) { this.namespace = namespace; return this; }

        public Builder instanceId(String instanceId) { this.instanceId = instanceId; return this; }

        public EddystoneData build(String name) {
            return new EddystoneData(name, namespace, instanceId);
        }
    }
}
