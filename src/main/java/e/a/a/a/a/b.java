/*
 * Adds no methods beyond AutoCloseable; types that implement it only need close.
 */
package e.a.a.a.a;

public interface b extends AutoCloseable {}
