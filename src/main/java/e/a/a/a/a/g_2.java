/*
 * Extends f_2 with one method taking a connected flag and status text.
 */
package e.a.a.a.a;

public interface g_2 extends f_2 {

    void b(boolean connected, String statusMessage);

}
