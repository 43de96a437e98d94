package com.dortaro.moca.ui.ristrettoUi.ui;

/**
 * The content a RistrettoUI screen shows.
 */
public class Content {
}
