package com.brirenix.ccme.util;

import com.brirenix.ccme.network.datamodel.Response;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;

/**
 * Passes values, completion and errors on. A RetrofitError whose JSON body carries a
 * user_message goes on as an exception with that message, the RetrofitError as its cause.
 */
public class OnErrorOperator<T> implements Observable.Operator<T, T> {

    @Override
    public Subscriber<? super T> call(final Subscriber<? super T> subscriber) {
        return new Subscriber<T>(subscriber) {
            @Override
            public void onCompleted() {
                subscriber.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(withUserMessage(e));
            }

            @Override
            public void onNext(T t) {
                subscriber.onNext(t);
            }
        };
    }

    private static Throwable withUserMessage(Throwable e) {
        if (!(e instanceof RetrofitError)) {
            return e;
        }
        RetrofitError retrofitError = (RetrofitError) e;
        String userMessage = null;
        try {
            // Null when there is no response (network errors).
            Response body = (Response) retrofitError.getBodyAs(Response.class);
            if (body != null) {
                userMessage = body.getUserMessage();
            }
        } catch (RuntimeException conversionFailed) {
            // A body that is not our JSON: keep the original error.
        }
        return userMessage != null ? new Exception(userMessage, retrofitError) : e;
    }
}
