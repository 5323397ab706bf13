/*
 * User role codes; SecurityConfig maps code 2 to ROLE_ADMIN and any other code to ROLE_USER.
 */
package fun.nojava.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum UserType {
    USER(1),
    ADMIN(2);

    private final int code;
}
