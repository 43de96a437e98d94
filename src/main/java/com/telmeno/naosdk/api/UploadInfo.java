/*
 * Immutable holder for five upload strings: s3key, acl, signature, policy and awsKey, all set once
 * by the constructor.
 */
package com.telmeno.naosdk.api;

public final class UploadInfo {
    public final String s3key;
    public final String acl;
    public final String signature;
    public final String policy;
    public final String awsKey;

    /**
     * Values are stored unchecked, so null or empty strings are kept as they are.
     */
    public UploadInfo(
            String s3key,
            String acl,
            String signature,
            String policy,
            String awsKey) {
        this.s3key = s3key;
        this.acl = acl;
        this.signature = signature;
        this.policy = policy;
        this.awsKey = awsKey;
    }

    public String getS3key() {
        return this.s3key;
    }

    public String getAcl() {
        return this.acl;
    }

    public String getSignature() {
        return this.signature;
    }

    public String getPolicy() {
        return this.policy;
    }

    public String getAwsKey() {
        return this.awsKey;
    }

    /**
     * Prints all five values verbatim, signature, policy and awsKey included, so anything that
     * logs this object writes them out.
     */
    @Override public String toString() {
        return "UploadInfo{s3key=" + this.s3key +
                "," + "acl=" + this.acl +
                "," + "signature=" + this.signature +
                "," + "policy=" + this.policy +
                "," + "awsKey=" + this.awsKey + "}";
    }
}
