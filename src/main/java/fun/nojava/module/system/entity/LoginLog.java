/*
 * One row per login attempt; the tests show status 1 for a success, and status 0 with a failReason
 * for a failure.
 */
package fun.nojava.module.system.entity;

import lombok.Data;

@Data
public class LoginLog {
    private Long id;
    private Long userId;
    private String email;
    private Integer loginType;
    private String ipAddress;
    private String userAgent;
    private Integer status;
    private String failReason;
}
