/*
 * Runs a Job on a background thread through AsyncTask and hands its result to the job's finish
 * callback on the main thread, or calls the job's onCancelled when the task is cancelled. The
 * one-argument post always uses a shared cached-thread executor; the two-argument post uses the
 * given executor or, when it is null, AsyncTask's own execute(). Both return the started AsyncTask
 * so callers can cancel it.
 */
package com.lanvilio.utils;

import android.os.AsyncTask;

import com.lanvilio.common.DebugLog;
import com.lanvilio.common.PriorityThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ThreadPool {
    private static final String TAG = "ThreadPool";

    private static final int COMMON_MAX_POOL_SIZE = Integer.MAX_VALUE;
    private static final int COMMON_CORE_POOL_SIZE = 10;
    private static final int COMMON_KEEP_ALIVE_TIME = 20;
    private static LinkedBlockingQueue<Runnable> mCommonJobQueue = new LinkedBlockingQueue<Runnable>(
            20);
    /**
     * A cached pool has no upper bound on threads, so every posted job starts at once on a new or
     * idle thread instead of waiting in a queue.
     */
    private static Executor mCommonExecutor = Executors.newCachedThreadPool(new PriorityThreadFactory("Logic-Job",
            COMMON_CORE_POOL_SIZE));

    /**
     * Private so the class is used only through its static methods.
     */
    private ThreadPool() {
        super();
    }

    /**
     * 添加一个Job到公共线程队列执行
     *
     * @param job
     * @return AsyncTask
     */
    public static <Result> AsyncTask<Void, Integer, Result> post(final Job<Result> job) {
        DebugLog.i(TAG, "logic start : " + job.toString());
        AsyncTask<Void, Integer, Result> mTask = new AsyncTask<Void, Integer, Result>() {
            @Override
            protected Result doInBackground(Void[] params) {
                DebugLog.i(TAG, job.toString() + " doInBackground");
                Result result = null;
                // If the task was cancelled before the background thread reached the job, job.run
                // is skipped and null is returned.
                if (isCancelled()) {
                    DebugLog.i(TAG, job.toString() + " doInBackground ---logic task had cancel !"
                            + job.hashCode());
                    return result;
                }
                result = job.run();
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                DebugLog.i(TAG, job.toString() + " onPostExecute");
                // job.finish is called only for a task that was not cancelled; AsyncTask delivers
                // a cancelled task to onCancelled instead.
                if (!isCancelled()) {
                    DebugLog.i(TAG, job.toString() + " finish");
                    job.finish(result);
                } else {
                    DebugLog.i(TAG, job.toString() + " Cancel logic job!");
                }
            }

            @Override
            protected void onCancelled() {
                DebugLog.i(TAG, job.toString() + " onCancelled --- logic task had cancel !"
                        + job.hashCode());
                // Runs on the main thread after doInBackground returns, giving the job a chance to
                // clean up instead of receiving a result.
                job.onCancelled();
            }

        };
        // An AsyncTask can be executed only once, so each post builds a fresh task around the job.
        mTask.executeOnExecutor(mCommonExecutor, new Void[] {});
        return mTask;
    }

    /**
     * Same task wiring as the one-argument post; only the choice of executor differs.
     */
    public static <Result> AsyncTask<Void, Integer, Result> post(final Job<Result> job, final Executor executor) {
        DebugLog.i(TAG, "logic start : " + job.toString());
        AsyncTask<Void, Integer, Result> mTask = new AsyncTask<Void, Integer, Result>() {
            @Override
            protected Result doInBackground(Void[] params) {
                DebugLog.i(TAG, job.toString() + " doInBackground");
                Result result = null;
                if (isCancelled()) {
                    DebugLog.i(TAG, job.toString() + " doInBackground ---logic task had cancel !"
                            + job.hashCode());
                    return result;
                }
                result = job.run();
                return result;
            }

            @Override
            protected void onPostExecute(Result result) {
                DebugLog.i(TAG, job.toString() + " onPostExecute");
                if (!isCancelled()) {
                    DebugLog.i(TAG, job.toString() + " finish");
                    job.finish(result);
                } else {
                    DebugLog.i(TAG, job.toString() + " Cancel logic job!");
                }
            }

            @Override
            protected void onCancelled() {
                DebugLog.i(TAG, job.toString() + " onCancelled --- logic task had cancel !"
                        + job.hashCode());
                job.onCancelled();
            }

        };

        if (executor == null) {
            // With no executor, AsyncTask's default execute() is used, which on current platforms
            // runs tasks one at a time in submission order.
            mTask.execute();
        } else {
            mTask.executeOnExecutor(executor, new Void[] {});
        }
        return mTask;
    }

}
