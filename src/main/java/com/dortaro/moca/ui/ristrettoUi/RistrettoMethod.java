/*
 * Binds a function name and its string arguments to a context so the call can be made later; run
 * forwards both to the context's dispatcher and returns the runnable's result, or null when no
 * runnable has that name.
 */
package com.dortaro.moca.ui.ristrettoUi;

import java.util.Map;

public class RistrettoMethod {
    private RistrettoContext ristrettoContext;
    private final Map<String, String> args;
    private String functionName;

    public RistrettoMethod(RistrettoContext ristrettoContext, String name, Map<String, String> args) {
        this.ristrettoContext = ristrettoContext;
        this.functionName = name;
        this.args = args;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public String getFunctionName() {
        return functionName;
    }

    public String run() {
        return this.ristrettoContext.run(this.functionName, this.args);
    }
}
