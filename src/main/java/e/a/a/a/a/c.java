/*
 * Declares one method taking a subject string and k_2; it may throw.
 */
package e.a.a.a.a;

public interface c {

    void a(String subject, k_2 message) throws Exception;

}
