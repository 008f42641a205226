/*
 * One transfer: its info, URL, urgent flag, priority and timeout. Tasks are ordered by priority
 * and then urgency, and two tasks count as equal when their URLs match, which TransferQueue uses
 * to drop duplicates.
 */
package unnamed;

import java.net.URL;

public class TransferTask implements Comparable<TransferTask> {

    public URL url;
    public TransferInfo info;
    public boolean urgent;
    public int priority;
    public int timeout;
    /**
     * Stays false unless the six-argument constructor sets it.
     */
    public boolean resumable = false;

    public TransferTask(TransferInfo info, URL url, boolean urgent, int priority, int timeout) {

        this.url = url;
        this.info = info;
        this.urgent = urgent;
        this.priority = priority;
        this.timeout = timeout;
    }

    public TransferTask(TransferInfo info, URL url, boolean urgent, int priority, boolean resumable, int timeout) {

        this.url = url;
        this.info = info;
        this.urgent = urgent;
        this.priority = priority;
        this.resumable = resumable;
        this.timeout = timeout;
    }

    /**
     * Lower priority numbers sort first, and at equal priority urgent tasks come first. The timeout
     * is ignored.
     */
    @Override
    public int compareTo(TransferTask comparableTask) {
        if (priority == comparableTask.priority) {
            if (urgent == comparableTask.urgent) {
                return 0;
            }

            // Example: of two tasks at priority 3 where only one is urgent, the urgent one
            // compares as -1 and sorts first.
            return urgent ? -1 : 1;
        }

        if (priority < comparableTask.priority) {
            return -1;
        }

        return 1;
    }

    @Override
    public boolean equals(Object obj) {

        // Only url takes part: tasks with the same URL are equal whatever their info or priority,
        // and a task whose url is null equals nothing, not even itself.
        boolean result = false;

        if (obj != null && obj instanceof TransferTask) {

            if (url != null && url.equals(((TransferTask) obj).url)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        // Uses info in place of url when url is null; info is appended in both cases.
        return (url == null ? info.toString() : url.toString()) + ", " + urgent + ", " + priority + ", " + info;
    }
}
