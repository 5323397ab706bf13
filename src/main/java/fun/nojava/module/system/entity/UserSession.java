/*
 * Stored refresh token for one login, with its expiry time.
 */
package fun.nojava.module.system.entity;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class UserSession {
    private Long id;
    private Long userId;
    private String refreshToken;
    private LocalDateTime expiresAt;
}
