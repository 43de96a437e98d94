package com.dortaro.moca.utils.logger;

/**
 * A log destination. MLog hands every call to the logger of the current level.
 */
public interface MOCALogger {
    void d(String msg);

    void d(String msg, Object... args);

    void e(String msg);

    void e(String msg, Object... args);

    void ex(String msg, Exception ex);

    void i(String msg);

    void i(String msg, Object... args);

    void st();

    void v(String msg);

    void v(String msg, Object... args);

    void w(String msg);

    void w(String msg, Object... args);

    void wtf(String msg);

    void wtf(String msg, Throwable tr);
}
