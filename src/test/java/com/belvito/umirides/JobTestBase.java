package com.belvito.umirides;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvito.umirides.appdatabase.AppDataBase;
import com.belvito.umirides.model.AuthorizationModel;
import com.belvito.umirides.model.Customer;
import com.belvito.umirides.util.PrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the job tests: the backend replacement on 127.0.0.1 (reset before each test), its control, and a
 * wait that runs the main looper until the app shows what a test expects.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    protected static final String BACKEND = "http://127.0.0.1:8765/";

    @BeforeClass
    public static void startBackend() {
        backend.BackendServer.ensureRunning();
    }

    @Before
    public void resetBackend() {
        control("reset");
    }

    /** Lets answers still on their way arrive within this test, then drops the database instance. */
    @After
    public void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        AppDataBase.destroyInstance();
    }

    /** GET on the backend replacement's control, e.g. {@code control("code?phone=+4791234567")}. */
    protected static JsonElement control(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BACKEND + "control/" + pathAndQuery).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError("control " + pathAndQuery, e);
        }
    }

    /** Runs the main looper (its clock 10 ms a step) until the condition holds, for at most 20 seconds. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stores a customer of the backend's data as signed in, as the verification screen leaves it. */
    protected static Customer signIn(String phone) {
        JsonObject answer = control("token?phone=" + phone).getAsJsonObject();
        Customer customer = new Gson().fromJson(answer.get("customer"), Customer.class);
        AuthorizationModel tokens = new AuthorizationModel();
        tokens.setAuthorization(answer.get("Authorization").getAsString());
        tokens.setRefreshToken(answer.get("RefreshToken").getAsString());
        tokens.setTokenId(answer.get("TokenId").getAsString());
        PrefsUtil.saveCustomerObject(RuntimeEnvironment.getApplication(), customer);
        PrefsUtil.saveAuthorizationObject(RuntimeEnvironment.getApplication(), tokens);
        PrefsUtil.isActive(RuntimeEnvironment.getApplication(), true);
        return customer;
    }
}
