/*
 * Thread whose run does nothing, so it ends as soon as started.
 */
package unnamed;

final class IdleThread extends Thread {
    public final void run() {
    }
}
