package com.dortaro.moca.reco;

/**
 * One recommendation: its rank, score and item.
 */
public interface Recommendation {
    int getIndex();

    double getScore();

    Item getItem();
}
