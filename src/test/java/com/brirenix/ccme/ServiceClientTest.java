/*
 * Calls the service interface directly against the stub server, with no screens, to check the
 * account, message and category endpoints. Failures go through OnErrorOperator, and helpers pull
 * out the resulting message and the HTTP status of the RetrofitError beneath it. Tests that need a
 * token call signIn first; accountCalls sets its tokens itself.
 */
package com.brirenix.ccme;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Category;
import com.brirenix.ccme.network.datamodel.Message;
import com.brirenix.ccme.network.datamodel.Results;
import com.brirenix.ccme.util.OnErrorOperator;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import rx.Observable;

import static org.junit.Assert.*;

public class ServiceClientTest extends StubTest {

    private static <T> Throwable error(Observable<T> call) {
        try {
            // Blocks for the first item; when the call fails, the cause of the thrown
            // RuntimeException is returned, and when it emits instead, the test fails.
            call.lift(new OnErrorOperator<T>()).toBlocking().first();
        } catch (RuntimeException e) {
            return e.getCause();
        }
        throw new AssertionError("no error");
    }

    private static int status(Throwable e) {
        // Expects the error's cause to be the RetrofitError that OnErrorOperator keeps under the
        // server's message, and reads its HTTP status.
        return ((RetrofitError) e.getCause()).getResponse().getStatus();
    }

    private static List<String> messageIds(String state) {
        List<String> ids = new ArrayList<>();
        // Ids of the messages in the given state, in the order the server returns them.
        for (Message m : CCMeService.get().getMessages(state).toBlocking().first().getResults()) ids.add(m.getId());
        return ids;
    }

    // Register, password reset, social sign-in, and a call without a token.
    @Test
    public void accountCalls() {
        CCMeService.CCMeServiceInterface s = CCMeService.get();
        // There is no signIn here, so this first call carries no token and is refused with a 401.
        Throwable noToken = error(s.getMessages("unread"));
        assertEquals("Please sign in again.", noToken.getMessage());
        assertEquals(401, status(noToken));

        assertEquals("Your account new@example.org has been created.",
                s.registerAccount("new@example.org", "secret", "Ann", "New", "AB1 2CD", "").toBlocking().first().getUserMessage());
        assertNotNull(s.authUser("new@example.org", "secret", "test", "UTC").toBlocking().first().getAuthToken());
        // Registering EMAIL, which is already used, gives a 400 that carries the server's message.
        Throwable taken = error(s.registerAccount(EMAIL, "x", "Sam", "Member", "AB1 2CD", ""));
        assertEquals("This e-mail address is already registered.", taken.getMessage());
        assertEquals(400, status(taken));

        assertEquals("We have sent password reset instructions to " + EMAIL + ".",
                s.requestPasswordReset(EMAIL).toBlocking().first().getUserMessage());
        assertEquals("No account has this e-mail address.", error(s.requestPasswordReset("nobody@example.org")).getMessage());

        // Each social token is exchanged for an auth token, which is then set; the lists seen
        // match the member's messages in messageCalls, with m1 and m3 unread and m2 read.
        CCMeService.setAuthToken(s.facebookAuth("facebook-token-member", "test", "UTC").toBlocking().first().getAuthToken());
        assertEquals(Arrays.asList("m1", "m3"), messageIds("unread"));
        CCMeService.setAuthToken(s.googlePlusAuth("google-token-member", "test", "UTC").toBlocking().first().getAuthToken());
        assertEquals(Arrays.asList("m2"), messageIds("read"));
    }

    // Messages: unread list, mark read, delete.
    @Test
    public void messageCalls() {
        signIn();
        CCMeService.CCMeServiceInterface s = CCMeService.get();
        assertEquals("Welcome to CCMe", s.getMessage("m1").toBlocking().first().getSubject());
        s.markAsRead("m1").toBlocking().first();
        // Marking m1 read moves it from the unread list to the read list.
        assertEquals(Arrays.asList("m1", "m2"), messageIds("read"));
        assertEquals(Arrays.asList("m3"), messageIds("unread"));
        // Delete answers with the removed message, and afterwards no unread message remains.
        assertEquals("m3", s.deleteMessage("m3").toBlocking().first().getId());
        assertEquals(Arrays.asList(), messageIds("unread"));
    }

    // Categories with their subcategories and layers, and communities.
    @Test
    public void categoryAndCommunityCalls() {
        signIn();
        CCMeService.CCMeServiceInterface s = CCMeService.get();
        Results<Category> all = s.getCategories().toBlocking().first();
        assertEquals(4, all.getResults().size());
        Category local = s.getCategory("2").toBlocking().first();
        assertEquals("Local groups", local.getName());
        // Category 2 embeds its subcategories and layers, so their ids, names and connected flags
        // are read without further calls.
        assertEquals("4", local.getSubcategories().get(0).getId());
        assertEquals("Hillside Allotments", local.getLayers().get(1).getName());
        assertFalse(local.getLayers().get(1).isConnected());
        assertEquals(7, s.getCommunities().toBlocking().first().getResults().size());
        assertEquals("Riverside Choir", s.getCommunity("11").toBlocking().first().getName());
    }
}
