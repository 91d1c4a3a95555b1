// Stand-in for Huawei's in-app purchase SDK (not served by any registry here): only what this library calls.
// The outcome is fixed when the request is made; each listener is called at once when the outcome is its own.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** Stand-in only: a task that has ended with the exception when it is not null, else with the result. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * Runs the listener before returning, unlike the SDK's asynchronous task, which calls it
     * later.
     */
    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
