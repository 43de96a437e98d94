/*
 * Read-only view of a recommended item: its id, its name and its free-form properties.
 */
package com.dortaro.moca.reco;

import java.util.Map;

/**
 * A recommended item.
 */
public interface Item {
    String getItemId();

    String getName();

    Map<String, Object> getProperties();
}
