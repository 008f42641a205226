/*
 * Priority queue of transfer tasks made of one linked list per priority number, kept in a
 * SparseArray. SparseArray keeps its keys in ascending order, so poll takes from the
 * lowest-numbered list that is not empty. Urgent tasks sit at the front of their own list, and a
 * task equal to one already queued is dropped.
 */
package unnamed;

import android.util.SparseArray;

import java.util.LinkedList;

public class TransferQueue {

    SparseArray<LinkedList<TransferTask>> queues = new SparseArray<>();

    /**
     * Returns null rather than a sentinel when every list is empty, since any int can be a
     * priority.
     */
    private Integer firstNonEmptyKey() {

        int size = queues.size();
        for (int i = 0; i < size; i++) {

            int key = queues.keyAt(i);
            LinkedList<TransferTask> queue = queues.get(key);
            if (queue.size() > 0) {
                return key;
            }
        }

        return null;
    }

    /**
     * Removes and returns the queued task with the given id and file name.
     *
     * @param taskId task id
     * @param path   file name of the task
     */
    TransferTask removeMatching(int taskId, String path) {

        TransferTask task = null;
        int size = queues.size();
        for (int i = 0; i < size; i++) {

            int key = queues.keyAt(i);
            LinkedList<TransferTask> queue = queues.get(key);
            for (TransferTask t : queue) {
                // path must be non-null; it is compared with the task's file name, and only the
                // first match across all lists is removed.
                if (taskId == t.info.id && path.equals(t.info.fileName)) {
                    task = t;
                    // The loop breaks right after the removal, so the for-each iterator does not
                    // run again over the changed list.
                    queue.remove(t);
                    break;
                }
            }

            if (task != null) {
                break;
            }
        }

        return task;
    }

    int size() {
        // Adds up the tasks across all lists; empty lists left behind stay in the array and add
        // zero.
        int size = 0;
        int len = queues.size();
        for (int i = 0; i < len; i++) {
            Integer key = queues.keyAt(i);
            int s = queues.get(key).size();
            size += s;
        }

        return size;
    }

    /**
     * Relies on TransferTask.equals, which compares URLs only.
     */
    private boolean contains(TransferTask task) {

        int len = queues.size();
        for (int i = 0; i < len; i++) {
            Integer key = queues.keyAt(i);
            LinkedList<TransferTask> queue = queues.get(key);
            for (TransferTask t : queue) {
                if (t.equals(task)) {
                    return true;
                }
            }
        }

        return false;
    }

    TransferTask poll() {

        Integer key = firstNonEmptyKey();
        if (key == null) {
            return null;
        }

        LinkedList<TransferTask> queue = queues.get(key);
        return queue.pop();
    }

    void enqueue(TransferTask task) {

        if (contains(task)) {
            return;
        }

        LinkedList<TransferTask> queue = queueFor(task.priority);

        // Example: enqueue A at priority 2, then B at priority 1, then C at priority 1 marked
        // urgent; poll then returns C, B and A in that order.
        if (task.urgent) {

            queue.addFirst(task);
        } else {

            queue.addLast(task);
        }
    }

    /**
     * Creates and stores a list the first time a priority is used; nothing here removes lists.
     */
    private LinkedList<TransferTask> queueFor(int priority) {

        LinkedList<TransferTask> queue = queues.get(priority);

        if (queue == null) {

            queue = new LinkedList<>();
            queues.put(priority, queue);
        }

        return queue;
    }
}
