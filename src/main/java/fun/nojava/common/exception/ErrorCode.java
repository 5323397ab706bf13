/*
 * Error codes sent in ApiResult bodies. Dividing a code by 100 gives its HTTP status, so
 * ACCOUNT_LOCKED 40301 is sent as 403.
 */
package fun.nojava.common.exception;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 错误码，前三位是 HTTP 状态码
 */
@Getter
@AllArgsConstructor
public enum ErrorCode {
    PARAM_ERROR(40000, "参数错误"),
    TOKEN_INVALID(40101, "Token无效或已过期"),
    PASSWORD_ERROR(40102, "密码错误"),
    PERMISSION_DENIED(40300, "没有权限"),
    ACCOUNT_LOCKED(40301, "账号已锁定"),
    USER_NOT_FOUND(40400, "用户不存在"),
    COMMENT_NOT_FOUND(40401, "评论不存在"),
    EMAIL_EXISTS(40900, "邮箱已被注册"),
    /**
     * Thrown by RateLimitAspect and sent as HTTP 429.
     */
    TOO_MANY_REQUESTS(42900, "请求过于频繁");

    private final int code;
    private final String message;
}
