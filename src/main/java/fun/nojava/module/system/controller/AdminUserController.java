/*
 * Admin endpoints under /api/admin/user list users page by page with an optional keyword, reset a
 * user's password and change a user's status. Each handler hands its parameters straight to
 * UserService and wraps the result, or nothing, in ApiResult.success.
 */
package fun.nojava.module.system.controller;

import fun.nojava.common.model.ApiResult;
import fun.nojava.common.model.PageResult;
import fun.nojava.module.system.dto.UserInfoVO;
import fun.nojava.module.system.service.UserService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "管理员-用户管理")
@RestController
@RequestMapping("/api/admin/user")
@RequiredArgsConstructor
class AdminUserController {

    private final UserService userService;

    @Operation(summary = "用户列表")
    @GetMapping("/list")
    public ApiResult<PageResult<UserInfoVO>> listUsers(
            @RequestParam(defaultValue = "1") int page,
            @RequestParam(defaultValue = "15") int pageSize,
            @RequestParam(required = false) String keyword) {
        // When omitted, page is 1 and pageSize is 15, so a bare GET /list asks for the first 15
        // users; keyword is then null.
        return ApiResult.success(userService.listUsers(page, pageSize, keyword));
    }

    @Operation(summary = "重置密码")
    @PostMapping("/{id}/reset-password")
    public ApiResult<Void> resetPassword(@PathVariable Long id, @RequestParam String newPassword) {
        // newPassword comes from a required request parameter, not the body.
        userService.resetPassword(id, newPassword);
        return ApiResult.success();
    }

    @Operation(summary = "更新状态")
    @PostMapping("/{id}/status")
    public ApiResult<Void> updateStatus(@PathVariable Long id, @RequestParam int status) {
        // A missing or non-numeric status is rejected during binding.
        userService.updateUserStatus(id, status);
        return ApiResult.success();
    }
}
