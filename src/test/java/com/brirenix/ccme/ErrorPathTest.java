/*
 * Checks two error-path pieces without a server: encoding of the Basic auth header, and how
 * OnErrorOperator rewrites errors passed through an observable. HTTP errors are built in memory
 * from a 401 response with a JSON body, then pushed through the operator to a test subscriber.
 */
package com.brirenix.ccme;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Response;
import com.brirenix.ccme.util.OnErrorOperator;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {
    static final String URL = "http://api.example/auth";

    // A header value cannot hold a newline: NO_WRAP.
    @Test public void basicAuthHasNoNewline() {
        assertEquals("Basic YTpi", CCMeService.encodeCredentialsForBasicAuthorization("a", "b"));
    }

    // A user_message body becomes the error's message (RetrofitError as cause); other errors pass unchanged.
    @Test public void onErrorOperatorCarriesUserMessage() {
        RetrofitError withMessage = http("{\"user_message\":\"Wrong password\"}");
        Throwable out = lifted(withMessage);
        assertEquals("Wrong password", out.getMessage());
        assertSame(withMessage, out.getCause());
        // An empty JSON object, a non-JSON body, a network error and a non-Retrofit exception each
        // come out as the very same instance.
        for (Throwable e : new Throwable[]{http("{}"), http("<html>"), RetrofitError.networkError(URL, new IOException()),
                new IllegalStateException()}) {
            assertSame(e, lifted(e));
        }
    }

    static RetrofitError http(String body) {
        // The converter maps snake_case JSON keys onto the Response fields, so the body's
        // user_message key is what the operator reads back.
        return RetrofitError.httpError(URL, new retrofit.client.Response(URL, 401, "Unauthorized", Collections.emptyList(),
                new TypedByteArray("application/json", body.getBytes())),
                new GsonConverter(new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()),
                Response.class);
    }

    static Throwable lifted(Throwable e) {
        TestSubscriber<Object> s = new TestSubscriber<>();
        Observable.error(e).lift(new OnErrorOperator<>()).subscribe(s);
        // The first error event is the operator's output; get(0) throws if the operator emitted no
        // error.
        return s.getOnErrorEvents().get(0);
    }
}
