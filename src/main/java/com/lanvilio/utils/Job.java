package com.lanvilio.utils;

/**
 * A piece of background work for ThreadPool: run() in the background, finish() with its result on
 * the UI thread, onCancelled() instead when the task was cancelled.
 */
public abstract class Job<Result> {
    private final String mName;

    public Job(String name) {
        mName = name;
    }

    public abstract Result run();

    public void finish(Result result) {
    }

    public void onCancelled() {
    }

    @Override
    public String toString() {
        return "Job[" + mName + "]";
    }
}
