/*
 * Reads the current servlet request from the thread-bound request context. Calling this outside a
 * request thread throws IllegalStateException.
 */
package fun.nojava.framework.util;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public final class WebUtils {

    private WebUtils() {
    }

    public static String getClientIp() {
        // Returns the socket peer address; forwarded headers are not read.
        return request().getRemoteAddr();
    }

    public static String getUserAgent() {
        return request().getHeader("User-Agent");
    }

    private static HttpServletRequest request() {
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }
}
