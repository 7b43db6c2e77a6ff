/*
 * Signs and checks annotated entity objects with HMAC-SHA256 over their field values, keyed by a
 * per-application secret that subclasses supply. The private sign walks the entity's fields once,
 * both building the signed text and collecting each annotated field's value into a map, which
 * verify then reads to compare the signature, the timestamp and the nonce. The static verify picks
 * a service by the mapping annotation's type and applies it to each entity argument. Seen nonces
 * are shared per service instance across calls.
 */
package cn.obdevia.signature.service;

import cn.obdevia.signature.annotation.*;
import cn.obdevia.signature.exception.BaseException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.lang.annotation.Annotation;
import java.lang.reflect.*;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 签名服务基类
 */
public abstract class BaseSignedService {
    /**
     * Maps an (appId, nonce) pair to the millisecond time it was first accepted; entries older
     * than 300000 ms are pruned on every verify.
     */
    private final Map<List<Object>, Long> nonces = new ConcurrentHashMap<>();

    /**
     * 应用的秘钥，未知返回null
     */
    protected abstract String getSecret(String appId);

    /**
     * 按@SignedMapping校验API方法的参数
     */
    public static void verify(Object target, Method method, Object[] args, BaseSignedService... services) {
        // The method's annotation takes precedence over the target class's.
        SignedMapping mapping = method.getAnnotation(SignedMapping.class);
        if (mapping == null) {
            mapping = target.getClass().getAnnotation(SignedMapping.class);
        }
        if (mapping != null) {
            Class<?> type = mapping.value();
            // The first service that is an instance of the mapped type is used; if none matches,
            // the call fails before any argument is checked.
            BaseSignedService service = Arrays.stream(services).filter(type::isInstance).findFirst()
                    .orElseThrow(() -> new BaseException("无签名服务：" + type.getName()));
            // Null arguments and those whose class lacks the entity annotation are skipped.
            Arrays.stream(args).filter(arg -> arg != null && arg.getClass().isAnnotationPresent(SignedEntity.class))
                    .forEach(service::verify);
        }
    }

    /**
     * VO的签名
     */
    public String sign(Object entity) {
        return sign(entity, new HashMap<>());
    }

    /**
     * 校验VO的签名、时间与防重放
     */
    public void verify(Object entity) {
        // Filled by sign with the value of each annotated field, keyed by annotation type.
        Map<Class<?>, Object> marked = new HashMap<>();
        // A null signature field never equals the computed hex, so it fails here.
        if (!sign(entity, marked).equals(marked.get(Signature.class))) {
            throw new BaseException("签名错误");
        }
        long now = System.currentTimeMillis();
        Object time = marked.get(SignedTimestamp.class);
        // Accepts a timestamp up to 5 minutes either side of now; a non-numeric value makes
        // parseLong throw.
        if (time != null && Math.abs(now - Long.parseLong(time.toString())) > 300000) {
            throw new BaseException("请求超时");
        }
        Object nonce = marked.get(SignedNonce.class);
        // Pruning before the lookup lets a nonce be reused once its record is over 5 minutes old.
        nonces.values().removeIf(at -> now - at > 300000);
        // putIfAbsent is atomic, so of two concurrent calls with the same pair only one passes; a
        // nonce is stored only after the signature and time checks succeed.
        if (nonce != null && nonces.putIfAbsent(Arrays.asList(marked.get(SignedAppId.class), nonce), now) != null) {
            throw new BaseException("重复请求");
        }
    }

    private String sign(Object entity, Map<Class<?>, Object> marked) {
        // Sorting by field name fixes the join order, e.g. amount=9&appId=app&nonce=n&time=...; a
        // superclass field with the same name as a subclass field replaces it, since superclasses
        // are read later.
        Map<String, String> signed = new TreeMap<>();
        try {
            for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    Object value = f.get(entity);
                    boolean ignored = Modifier.isStatic(f.getModifiers());
                    for (Annotation a : f.getAnnotations()) {
                        // If several fields carry the same annotation, the last one read wins.
                        marked.put(a.annotationType(), value);
                        // A field is left out if it has SignedIgnore or an annotation itself
                        // marked with SignedIgnore.
                        ignored |= a instanceof SignedIgnore || a.annotationType().isAnnotationPresent(SignedIgnore.class);
                    }
                    // Null fields are omitted, so a null field signs the same as an absent one.
                    if (value != null && !ignored) {
                        signed.put(f.getName(), f.getName() + "=" + value);
                    }
                }
            }
            Object appId = marked.get(SignedAppId.class);
            String secret = appId == null ? null : getSecret(appId.toString());
            // A missing appId field and an unknown appId both fail here.
            if (secret == null) {
                throw new BaseException("未知应用：" + appId);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(UTF_8), "HmacSHA256"));
            // The positive BigInteger and %064x keep leading zero bytes, always giving 64 hex
            // digits.
            return String.format("%064x", new BigInteger(1, mac.doFinal(String.join("&", signed.values()).getBytes(UTF_8))));
        } catch (GeneralSecurityException | IllegalAccessException e) {
            throw new BaseException(e.getMessage());
        }
    }
}
