/*
 * Stand-in for Play services' Task (com.google.android.gms:play-services-tasks): the result of an
 * asynchronous call. Here it is always already complete, so a listener runs as it is added.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;

    Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
