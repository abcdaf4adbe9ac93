// Stand-in for Huawei's hmf Task: an already finished task, with a result or an exception.
package com.huawei.hmf.tasks;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Calls the listener synchronously, before returning, since every task here is already
        // finished.
        listener.onComplete(this);
        return this;
    }
}
