/*
 * Declares two methods: one taking d, the other d with a Throwable.
 */
package e.a.a.a.a;

public interface a_2 {
    void a(d result);
    void b(d result, Throwable throwable);
}
