/*
 * Login reply built with the builder: the user's profile fields, role type, and the access and
 * refresh tokens.
 */
package fun.nojava.module.system.dto;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LoginVO {
    private Long userId;
    private String email;
    private String nickname;
    private String avatar;
    private Integer type;
    private String accessToken;
    private String refreshToken;
}
