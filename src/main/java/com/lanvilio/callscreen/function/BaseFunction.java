package com.lanvilio.callscreen.function;

/**
 * A piece of screen behaviour: C is what it reads, E the views it works on, R what its jobs give
 * back. create() is called once the views exist, and again when they are rebuilt.
 */
public abstract class BaseFunction<C, E, R> {
    protected E mElements;

    public void create() {
        mElements = getElements();
        init();
    }

    public abstract void init();

    public abstract void doJob(int jobType, Callback<R> callback);

    public abstract C getCondition();

    public abstract E getElements();
}
