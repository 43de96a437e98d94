package com.dortaro.moca.reco;

/**
 * How the cloud computes recommendations.
 */
public enum RecoMethod {
    ItemSimilarity, UserSimilarity, Popularity
}
