package com.lorlavan.tpvvinapplibrary;

/**
 * A step of a payment that runs with request values and reports through its callback.
 */
public abstract class UseCase {

    public interface RequestValues {
    }

    public interface ResponseValue {
    }

    public interface UseCaseCallback<R> {

        void onSuccess(R response);

        void onError(R error);
    }

    protected UseCaseCallback useCaseCallback;

    public abstract void executeUseCase(RequestValues input);
}
