// Stand-in for the Google Play services Task, under the short name its caller uses: the
// remote-config stand-in finishes its work at once, so every task is already complete.
package h4;

public class h_2 {
    private final boolean successful;

    public h_2(boolean successful) {
        this.successful = successful;
    }

    /**
     * Whether the task succeeded.
     */
    public boolean o() {
        return successful;
    }

    /**
     * Adds a completion listener; the task is complete, so the listener runs at once.
     */
    public h_2 b(d_2 listener) {
        listener.a(this);
        return this;
    }
}
