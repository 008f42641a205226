/*
 * Timer task base that holds the watched address and the listener to notify when it is lost.
 */
package unnamed;

import java.util.TimerTask;

public abstract class ConnectionCheckTask extends TimerTask {
    String address;
    DisconnectListener listener;
}
