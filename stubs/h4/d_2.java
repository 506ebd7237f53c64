// Stand-in for the Google Play services task completion listener, under the short name its
// caller uses.
package h4;

public interface d_2 {
    void a(h_2 task);
}
