/*
 * Empty activity that only runs the platform onCreate.
 */
package com.dalvonex.appmovil.plataformaServicios.activities;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
