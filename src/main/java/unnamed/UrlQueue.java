/*
 * FIFO of URLs over a ConcurrentLinkedQueue, by which CameraApi callers take turns: each caller
 * enqueues and polls isHeadOf, then either dequeues its turn or removes its entry after a timeout.
 */
package unnamed;

import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UrlQueue {
    private static final String TAG = UrlQueue.class.getSimpleName();
    private Queue<URL> urlQueue = null;

    public UrlQueue() {
        if (urlQueue == null) {
            urlQueue = new ConcurrentLinkedQueue<URL>();
        }
    }

    public void enqueue(URL url) {
        if (urlQueue == null) {
            urlQueue = new ConcurrentLinkedQueue<URL>() ;
        }
        urlQueue.offer(url);
    }

    /**
     * Returns null when the queue is empty.
     */
    public URL dequeue() {
        synchronized (urlQueue) {
            if (!urlQueue.isEmpty()) {
                return urlQueue.poll();
            }
        }
        return null;
    }

    /**
     * Compares with equals, so any waiting caller holding an equal URL sees itself at the head.
     */
    public boolean isHeadOf(URL url) {
        synchronized (urlQueue) {
            if (!urlQueue.isEmpty())
                return urlQueue.peek().equals(url);
        }
        return false;
    }

    /**
     * Takes out one entry equal to url, such as the turn of a caller that gave up waiting.
     */
    public void remove(URL url) {
        urlQueue.remove(url);
    }

    public void clear() {
        if ( urlQueue != null ) {
            synchronized (urlQueue) {
                urlQueue.clear();
            }
        }
    }
}
