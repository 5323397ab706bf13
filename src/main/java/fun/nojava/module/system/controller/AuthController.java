/*
 * Serves login, admin login, registration, token refresh and logout under /api/auth, and
 * AuthService does the work for each one. Both login endpoints pass the caller's IP and user agent
 * from WebUtils along with the validated credentials. Three endpoints carry RateLimit annotations
 * with separate keys, so login, admin login and registration are counted apart. Refresh and logout
 * read their tokens from headers rather than the body.
 */
package fun.nojava.module.system.controller;

import fun.nojava.common.annotation.RateLimit;
import fun.nojava.common.model.ApiResult;
import fun.nojava.framework.util.WebUtils;
import fun.nojava.module.system.dto.LoginDTO;
import fun.nojava.module.system.dto.LoginVO;
import fun.nojava.module.system.dto.RegisterDTO;
import fun.nojava.module.system.service.AuthService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "认证接口")
@RestController
@RequestMapping("/api/auth")
@RequiredArgsConstructor
public class AuthController {

    private final AuthService authService;

    @Operation(summary = "用户登录")
    @PostMapping("/login")
    @RateLimit(key = "login", maxCount = 5, duration = 60)
    public ApiResult<LoginVO> login(@Valid @RequestBody LoginDTO dto) {
        // @Valid makes Spring reject a LoginDTO that fails validation before authService is
        // called; at most five calls are allowed per duration of 60 under the key login.
        return ApiResult.success(authService.login(dto, WebUtils.getClientIp(), WebUtils.getUserAgent()));
    }

    @Operation(summary = "管理员登录")
    @PostMapping("/admin/login")
    @RateLimit(key = "admin_login", maxCount = 5, duration = 60)
    public ApiResult<LoginVO> adminLogin(@Valid @RequestBody LoginDTO dto) {
        // Same flow as login, but it calls adminLogin and has its own limit key.
        return ApiResult.success(authService.adminLogin(dto, WebUtils.getClientIp(), WebUtils.getUserAgent()));
    }

    @Operation(summary = "用户注册")
    @PostMapping("/register")
    @RateLimit(key = "register", maxCount = 3, duration = 3600)
    public ApiResult<Void> register(@Valid @RequestBody RegisterDTO dto) {
        // Stricter limit than login: three calls per duration of 3600.
        authService.register(dto);
        return ApiResult.success();
    }

    @Operation(summary = "刷新Token")
    @PostMapping("/refresh")
    public ApiResult<LoginVO> refreshToken(@RequestHeader("Refresh-Token") String refreshToken) {
        // The Refresh-Token header is required, so a request without it fails before this line.
        return ApiResult.success(authService.refreshToken(refreshToken));
    }

    @Operation(summary = "退出登录")
    @PostMapping("/logout")
    public ApiResult<Void> logout(@RequestHeader("Authorization") String authHeader) {
        // replace removes every "Bearer " in the header, so "Bearer abc" becomes "abc"; a header
        // without that text is passed on unchanged.
        authService.logout(authHeader.replace("Bearer ", ""));
        return ApiResult.success();
    }
}
