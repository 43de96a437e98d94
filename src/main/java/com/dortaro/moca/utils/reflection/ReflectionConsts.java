/*
 * Fully qualified class names held as strings, in the form Class.forName and existsClass accept.
 */
package com.dortaro.moca.utils.reflection;

public class ReflectionConsts {

    public final static String NAO_SDK_CLASS = "com.telmeno.naosdk.api.external.NAOLocationHandle";

    public final static String NAO_HELPER_CLASS = "com.dortaro.moca.proximity.drivers.nao.NaoHelperService";

}
