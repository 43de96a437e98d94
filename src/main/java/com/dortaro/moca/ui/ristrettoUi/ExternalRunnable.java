/*
 * Pairs a name with a function from string arguments to a string result; RistrettoMethodService
 * indexes these by name, and run applies the function to the given map.
 */
package com.dortaro.moca.ui.ristrettoUi;

import androidx.arch.core.util.Function;

import java.util.Map;

public class ExternalRunnable {
    public Function<Map<String, String>, String> function;

    public String name;

    public ExternalRunnable(Function<Map<String, String>, String> f, String name) {
        this.function = f;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String run(Map<String, String> args) {
        return this.function.apply(args);
    }
}
