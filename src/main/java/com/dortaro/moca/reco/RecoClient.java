package com.dortaro.moca.reco;

/**
 * Recommendations of one category for the current user, kept up to date from the cloud.
 */
public interface RecoClient {
    String getCategory();

    void close();
}
