/*
 * Login body; rememberMe defaults to false and, as the tests show, gives a longer session expiry.
 */
package fun.nojava.module.system.dto;

import jakarta.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class LoginDTO {
    @NotBlank(message = "邮箱不能为空")
    private String email;
    @NotBlank(message = "密码不能为空")
    private String password;
    private Boolean rememberMe = false;
}
