/*
 * Exercises signing, tampering, replay, stale timestamps and annotation-driven argument checks
 * against a fixed secret.
 */
package cn.obdevia.signature.service;

import cn.obdevia.signature.annotation.*;
import cn.obdevia.signature.exception.BaseException;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.*;

/**
 * Extending the service gives the tests access to sign and a fixed secret for every appId.
 */
public class BaseSignedServiceTest extends BaseSignedService {
    @SignedEntity
    static class Base {
        @SignedAppId String appId = "app";
        @SignedNonce String nonce = "n";
        /**
         * Typed Object so a test can put a string timestamp in it.
         */
        @SignedTimestamp Object time = System.currentTimeMillis();
        @Signature String sign;
    }

    static class Order extends Base {
        int amount = 9;
        /**
         * Ignored, so changing it after signing does not break the signature.
         */
        @SignedIgnore String note;
    }

    /**
     * JUnit builds a new instance per test, so each test starts unsigned and with an empty nonce
     * store.
     */
    Order order = new Order();

    protected String getSecret(String appId) {
        return "key";
    }

    void fails(ThrowingRunnable run, String message) {
        assertEquals(message, assertThrows(BaseException.class, run).getMessage());
    }

    @Test
    public void signsAndVerifies() {
        order.sign = sign(order);
        order.note = "x";
        verify(order);
        order.amount = 10;
        fails(() -> verify(order), "签名错误");
    }

    @Test
    public void rejectsReplayAndStaleTime() {
        order.sign = sign(order);
        verify(order);
        // Same appId and nonce as the accepted call just before.
        fails(() -> verify(order), "重复请求");
        // "1" is far outside the 5-minute window; re-signing makes the signature check pass so the
        // time check is what fails.
        order.time = "1";
        order.sign = sign(order);
        fails(() -> verify(order), "请求超时");
    }

    @SignedMapping
    public void api() {
    }

    @Test
    public void verifiesMappedArguments() throws Throwable {
        ThrowingRunnable call = () -> verify(this, getClass().getMethod("api"), new Object[]{order}, this);
        // Order has not been signed yet, so its signature field is null.
        fails(call, "签名错误");
        order.sign = sign(order);
        call.run();
    }
}
