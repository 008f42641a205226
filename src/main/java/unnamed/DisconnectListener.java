/*
 * A single no-argument callback for a disconnect event.
 */
package unnamed;

public interface DisconnectListener {
    public void onDisconnected();
}
