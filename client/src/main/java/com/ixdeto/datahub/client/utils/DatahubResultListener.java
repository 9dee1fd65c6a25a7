/*
 * Holds a message id and two optional callbacks, one for records handled successfully and one for
 * failed records together with the error. The callbacks are set through fluent methods that return
 * this same listener, so they can be chained, and doOnSuccess and doOnFailure pass records on to
 * them.
 */
package com.ixdeto.datahub.client.utils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class DatahubResultListener<T> {
    private final String messageId;
    private Consumer<List<T>> onSuccess;
    private BiConsumer<List<T>, Throwable> onFailure;

    public DatahubResultListener(String messageId) {
        this.messageId = messageId;
    }

    public Consumer<List<T>> getOnSuccess() {
        return onSuccess;
    }

    public DatahubResultListener<T> onSuccess(Consumer<List<T>> onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public BiConsumer<List<T>, Throwable> getOnFailure() {
        return onFailure;
    }

    public DatahubResultListener<T> onFailure(BiConsumer<List<T>, Throwable> onFailed) {
        this.onFailure = onFailed;
        return this;
    }

    /**
     * Both do methods skip silently when the matching callback was never set, so callers need not
     * check for null first.
     */
    public void doOnSuccess(List<T> records) {
        if (onSuccess != null) {
            onSuccess.accept(records);
        }
    }

    public void doOnFailure(List<T> records, Throwable th) {
        if (onFailure != null) {
            onFailure.accept(records, th);
        }
    }
}
