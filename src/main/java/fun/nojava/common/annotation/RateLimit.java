/*
 * Marks a method for the per-IP call limit that RateLimitAspect enforces before the method runs.
 */
package fun.nojava.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 限流：同一 IP 在 duration 秒内最多调用 maxCount 次
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RateLimit {
    /**
     * Prefix of the counter key: methods that share a key also share one budget for each client
     * IP.
     */
    String key();

    int maxCount();

    int duration();
}
