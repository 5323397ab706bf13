/*
 * Account status codes as stored in User.status.
 */
package fun.nojava.common.enums;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum UserStatus {
    NORMAL(1),
    LOCKED(2);

    private final int code;
}
