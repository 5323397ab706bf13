/*
 * Read-only profile endpoints under /api/user return either the authenticated caller or any user
 * by id. Both go through UserService.getUserInfo.
 */
package fun.nojava.module.system.controller;

import fun.nojava.common.model.ApiResult;
import fun.nojava.module.system.dto.UserInfoVO;
import fun.nojava.module.system.service.UserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "用户接口")
@RestController
@RequestMapping("/api/user")
@RequiredArgsConstructor
public class UserController {

    private final UserService userService;

    @Operation(summary = "获取当前用户信息")
    @GetMapping("/info")
    public ApiResult<UserInfoVO> getCurrentUser(@AuthenticationPrincipal Long userId) {
        // The caller's id is the principal Spring Security stored for this request, bound as a
        // Long.
        return ApiResult.success(userService.getUserInfo(userId));
    }

    @Operation(summary = "获取用户信息")
    @GetMapping("/{id}")
    public ApiResult<UserInfoVO> getUserInfo(@PathVariable Long id) {
        // Same lookup as the current-user endpoint, but the id comes from the path.
        return ApiResult.success(userService.getUserInfo(id));
    }
}
