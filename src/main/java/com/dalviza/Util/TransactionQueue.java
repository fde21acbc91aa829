/*
 * Serializes GATT operations: Android allows one outstanding read or write per connection, so
 * transactions wait here and go to the consumer one at a time. The consumer sends a transaction in
 * onTransact and calls onConsumed when the device has answered it (the write or read callback);
 * only then does the next one go out. An idle queue starts by itself after add().
 */
package com.dalviza.Util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public class TransactionQueue<T> {

    public interface Consumer<T> {
        /**
         * Sends one transaction; onConsumed must follow once it has completed.
         */
        void onTransact(T transaction);
    }

    private final Consumer<T> mConsumer;
    private final LinkedList<T> mQueue = new LinkedList<T>();

    /**
     * Transactions are handed to the consumer on the main thread when the queue starts itself.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The transaction handed to the consumer and not yet consumed; null while the queue is idle.
     */
    private T mWorking;

    private final Runnable mProcess = new Runnable() {
        @Override
        public void run() {
            process();
        }
    };

    public TransactionQueue(Consumer<T> consumer) {
        mConsumer = consumer;
    }

    /**
     * Appends a transaction. If nothing is outstanding, processing is posted to the main thread,
     * so a queue nobody starts still runs.
     */
    public synchronized void add(T transaction) {
        mQueue.add(transaction);
        if (mWorking == null) {
            mHandler.post(mProcess);
        }
    }

    /**
     * Hands the next transaction to the consumer. Does nothing while one is outstanding or when
     * the queue is empty.
     */
    public void process() {
        T next;
        synchronized (this) {
            if (mWorking != null || mQueue.isEmpty()) {
                return;
            }
            next = mQueue.poll();
            mWorking = next;
        }
        mConsumer.onTransact(next);
    }

    /**
     * Marks the outstanding transaction as done and lets the next one go. Called from GATT
     * callbacks, which may run on a binder thread, so the next one is posted to the main thread.
     */
    public synchronized void onConsumed() {
        mWorking = null;
        if (!mQueue.isEmpty()) {
            mHandler.post(mProcess);
        }
    }

    /**
     * Drops every waiting transaction and forgets the outstanding one.
     */
    public synchronized void clear() {
        mQueue.clear();
        mWorking = null;
        mHandler.removeCallbacks(mProcess);
    }

    /**
     * The number of transactions waiting, not counting the outstanding one.
     */
    public synchronized int size() {
        return mQueue.size();
    }
}
