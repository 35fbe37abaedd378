/*
 * Calls ApiService directly with blockingFirst, as the screens do, against the server WithServer
 * supplies. It covers login by code, a refused code, and adding, listing and liking a feed. Login
 * state is read from the LoginUtil singleton, which TestSupport.login sets.
 */
package io.ixlatia.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import io.ixlatia.app.TestSupport;
import io.ixlatia.app.WithServer;
import io.ixlatia.app.model.FeedModel;
import io.ixlatia.app.model.LikeModel;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.utils.LoginUtil;

import java.util.List;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's API client against the server stand-in, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest extends WithServer {

    private static ApiService api() {
        // The same service object the screens use.
        return ApiClient.INSTANCE.getApiService();
    }


    @Test
    public void codeThenLoginThenAnAuthorisedCall() {
        LoginModel login = TestSupport.login(server, "13800138001");

        assertTrue(LoginUtil.Companion.getInstance().isLoggedIn());
        // The token LoginUtil stores must equal the one in the login reply. Passing it to
        // getCredits must return code 200 and the user's credits, and data is cast to DbModel
        // because the response type is APIResponse<?>.
        assertEquals(login.getLoginToken(), LoginUtil.Companion.getInstance().getLoginToken());
        APIResponse<?> credits = api().getCredits(login.getLoginToken()).blockingFirst();
        assertEquals(200, credits.getCode());
        assertEquals(login.getUser().getCredits(), ((io.ixlatia.app.model.DbModel) credits.getData()).getCredits());
    }

    @Test
    public void aWrongCodeIsRefusedWithItsMessage() {
        // Requesting a code first makes the server issue one for this number. The wrong code is
        // chosen so it always differs from it: "1111" if the issued code is "0000", otherwise
        // "0000".
        api().getVerificationCode("13800138002").blockingFirst();
        String wrong = "0000".equals(server.lastCode("13800138002")) ? "1111" : "0000";

        // The credential is "phone:code". A refusal must come back as code 400 with its message,
        // and nothing is stored in LoginUtil.
        APIResponse<LoginModel> response = api().login("3", "13800138002:" + wrong).blockingFirst();

        assertEquals(400, response.getCode());
        assertEquals("验证码错误", response.getMsg());
        assertFalse(LoginUtil.Companion.getInstance().isLoggedIn());
    }

    @Test
    public void aFeedAddedIsListedFirstAndLikedOncePerDevice() {
        TestSupport.login(server, "13800138003");
        FeedModel added = api().addFeed(1, "新的爆料", "", "", "", "", "").blockingFirst().getData();

        // The newest feed is listed first, so the one just added is at index 0.
        List<FeedModel> list = api().getFeedList(1, null, 10, "device-1", null).blockingFirst().getData();
        assertEquals(added.get_id(), list.get(0).get_id());
        assertEquals("新的爆料", list.get(0).getContent());

        LikeModel first = api().likeFeed(added.get_id(), LikeModel.Companion.getTYPE_DYNAMIC(), "device-1").blockingFirst().getData();
        assertNotNull(first);
        assertEquals(1, first.getLikes());
        assertTrue(first.getLiked());
        // A second like from the same device id leaves the count at 1, and the reply still carries
        // that count.
        APIResponse<LikeModel> again = api().likeFeed(added.get_id(), LikeModel.Companion.getTYPE_DYNAMIC(), "device-1").blockingFirst();
        assertEquals(1, again.getData().getLikes());
    }
}
