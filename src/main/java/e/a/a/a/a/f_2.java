/*
 * Declares methods for a subject with k_2, a Throwable, and j_2.
 */
package e.a.a.a.a;

public interface f_2 {

    void a(String subject, k_2 listener) throws Exception;
    void c(Throwable throwable);
    void d(j_2 message);

}
