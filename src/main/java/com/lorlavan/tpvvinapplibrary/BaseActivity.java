package com.lorlavan.tpvvinapplibrary;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library's own screens: a screen closes by handing on its result.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    public abstract void finishWithResult();

    @Override
    public void closeScreen() {
        finishWithResult();
    }
}
