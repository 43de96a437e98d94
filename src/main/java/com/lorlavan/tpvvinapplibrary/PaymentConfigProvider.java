/*
 * Holds no payment state. One lazily made shared instance sets a step's callback field and then
 * runs the step with its input.
 */
package com.lorlavan.tpvvinapplibrary;

/**
 * Runs the payment steps: hands each its callback, then starts it.
 */
public final class PaymentConfigProvider {

    private static PaymentConfigProvider instance;

    public static synchronized PaymentConfigProvider getInstance() {
        if (instance == null) {
            instance = new PaymentConfigProvider();
        }
        return instance;
    }

    public void execute(UseCase useCase, UseCase.RequestValues input, UseCase.UseCaseCallback callback) {
        // The callback is set before the call, so a step that reports at once, inside
        // executeUseCase, already finds it.
        useCase.useCaseCallback = callback;
        useCase.executeUseCase(input);
    }

    public void execute(Task task, Task.Input input, UseCase.UseCaseCallback callback) {
        task.resultCallback = callback;
        task.process(input);
    }
}
