/*
 * Robolectric tests of the application object, of the API client's outgoing requests and of how an
 * error envelope is handled, all run against one MockWebServer started for the class. Each network
 * test enqueues exactly one response and takes exactly one request. That keeps the server's queue
 * in step whatever order the tests run in.
 */
package io.ixlatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.utils.LoginUtil;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The application, its network client and the subscribers that every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static MockWebServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // Set before any test runs, so the client under test sends its requests to this server's
        // root.
        System.setProperty(AppConfig.BASE_URL_SETTING, server.url("/").toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void applicationStartsWithItsManifestAndResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DBDApplication);
        // requireInstance must return the very object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), DBDApplication.Companion.requireInstance());
        assertEquals("io.ixlatia.app", RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.app_name).length() > 0);
    }

    @Test
    public void loggedInPostsCarryTheBearerTokenAndARebuiltForm() throws Exception {
        LoginUtil.Companion.getInstance().setLoginToken("tok-1");
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"ok\"}"));

        // blockingFirst waits for the response, so the request has been recorded before it is
        // taken below.
        ApiClient.INSTANCE.getApiService().getVerificationCode("13800138000").blockingFirst();

        // Gives null if no request arrives within 5 seconds.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/account/getCode", request.getPath());
        assertEquals("Bearer tok-1", request.getHeader("Authorization"));
        assertTrue(request.getHeader("Content-Type").startsWith("application/x-www-form-urlencoded"));
        // The body must be exactly the one URL-encoded form field.
        assertEquals("mobilephone=13800138000", request.getBody().readUtf8());
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("net")) {
            // Neither the phone number nor the token may appear in any line logged under the net
            // tag.
            assertFalse(line.msg, line.msg.contains("13800138000") || line.msg.contains("tok-1"));
        }
    }

    @Test
    public void anErrorEnvelopeReachesTheErrorCallbackWithItsCodeAndMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":400,\"msg\":\"验证码错误\",\"data\":null}"));
        // One-element arrays let the lambdas store results, which a Java lambda can't do by
        // assigning to a local variable.
        ErrorResponse[] error = new ErrorResponse[1];
        LoginModel[] login = new LoginModel[1];

        // The Kotlin function types need each lambda to return Unit.
        LoginUtil.Companion.getInstance().loginBySms("13800138000", "0000",
                it -> { login[0] = it; return Unit.INSTANCE; },
                it -> { error[0] = it; return Unit.INSTANCE; });

        TestSupport.awaitMain(() -> error[0] != null || login[0] != null);
        // A code of 400 must reach only the error callback, with its code and message unchanged.
        assertNull(login[0]);
        assertEquals(400, error[0].getCode());
        assertEquals("验证码错误", error[0].getMessage());
        assertEquals("/account/login", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }
}
