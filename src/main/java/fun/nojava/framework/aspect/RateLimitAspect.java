/*
 * Checks @RateLimit before the annotated method runs, using a sliding window. Each
 * key-and-client-IP pair keeps a deque of call times, oldest first. Expired times are dropped, and
 * a full deque rejects the call with TOO_MANY_REQUESTS.
 */
package fun.nojava.framework.aspect;

import fun.nojava.common.annotation.RateLimit;
import fun.nojava.common.exception.BusinessException;
import fun.nojava.common.exception.ErrorCode;
import fun.nojava.framework.util.WebUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;

/**
 * 内存限流，按 key + 客户端 IP 记录窗口内的调用时间
 */
@Aspect
@Component
public class RateLimitAspect {

    /**
     * Keyed by annotation key, a colon, and the client IP.
     */
    private final Map<String, Deque<Long>> calls = new ConcurrentHashMap<>();

    @Before("@annotation(rateLimit)")
    public void check(RateLimit rateLimit) {
        long now = System.currentTimeMillis();
        Deque<Long> times = calls.computeIfAbsent(rateLimit.key() + ":" + WebUtils.getClientIp(),
                k -> new ArrayDeque<>());
        // Locks this pair's deque, so concurrent calls from one IP trim, count and append as one
        // step.
        synchronized (times) {
            // Example: with duration 60 and now = 100000, times at or below 40000 are dropped.
            while (!times.isEmpty() && times.peekFirst() <= now - rateLimit.duration() * 1000L) {
                times.pollFirst();
            }
            // A rejected call is not recorded, so it does not push back the moment when calls are
            // allowed again.
            if (times.size() >= rateLimit.maxCount()) {
                throw new BusinessException(ErrorCode.TOO_MANY_REQUESTS);
            }
            times.addLast(now);
        }
    }
}
