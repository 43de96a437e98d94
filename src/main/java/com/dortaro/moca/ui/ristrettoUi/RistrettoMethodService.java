/*
 * Dispatches named calls to ExternalRunnable instances that are indexed by name at construction. A
 * lookup miss is logged and returns null instead of throwing.
 */
package com.dortaro.moca.ui.ristrettoUi;

import com.dortaro.moca.utils.logger.MLog;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RistrettoMethodService {
    public RistrettoMethodService(List<ExternalRunnable> staticRunnables) {
        this.index = initializeIndex(staticRunnables);
    }

    private static Map<String, ExternalRunnable> initializeIndex(List<ExternalRunnable> externalRunnables) {
        // Collectors.toMap throws IllegalStateException if two runnables share a name, so names
        // must be unique.
        return externalRunnables.stream().collect(Collectors.toMap(ExternalRunnable::getName, Function.identity()));
    }

    public Map<String, ExternalRunnable> index;

    public String run(String name, Map<String, String> args) {
        ExternalRunnable eRunnable = this.index.get(name);

        if(eRunnable == null) {
            MLog.e(String.format("External runnable '%s' not found!", name));
            return null;
        }

        return eRunnable.run(args);
    }
}
