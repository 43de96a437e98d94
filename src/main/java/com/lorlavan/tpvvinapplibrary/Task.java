package com.lorlavan.tpvvinapplibrary;

/**
 * A step of a payment that processes an Input and reports an Output through its callback.
 */
public abstract class Task {

    public interface Input {
    }

    public interface Output {
    }

    protected UseCase.UseCaseCallback resultCallback;

    public abstract void process(Input input);
}
