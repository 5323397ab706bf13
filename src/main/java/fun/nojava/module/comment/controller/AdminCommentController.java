/*
 * Exposes admin-only comment endpoints under /api/admin/comment that delegate straight to
 * CommentService and wrap each result in ApiResult. Listing returns a paged result. Auditing and
 * deleting both go through CommentService.auditComment, so an admin delete is a status change made
 * through the same call as an audit decision. The class is package-private; Spring still finds it
 * by component scanning and wires commentService through the Lombok-generated constructor.
 */
package fun.nojava.module.comment.controller;

import fun.nojava.common.model.ApiResult;
import fun.nojava.common.model.PageResult;
import fun.nojava.module.comment.dto.CommentVO;
import fun.nojava.module.comment.service.CommentService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "管理员-评论管理")
@RestController
@RequestMapping("/api/admin/comment")
@RequiredArgsConstructor
class AdminCommentController {

    /**
     * Injected once through the constructor that Lombok builds for this final field.
     */
    private final CommentService commentService;

    @Operation(summary = "评论列表")
    @GetMapping("/list")
    public ApiResult<PageResult<CommentVO>> listComments(@RequestParam(defaultValue = "1") int page,
                                                          @RequestParam(defaultValue = "15") int pageSize,
                                                          @RequestParam(required = false) Integer status) {
        // With no query parameters this requests page 1 with 15 rows; status is left null when
        // omitted and passed on as-is for the service to interpret.
        return ApiResult.success(commentService.listAdminComments(page, pageSize, status));
    }

    @Operation(summary = "审核评论")
    @PostMapping("/{id}/audit")
    public ApiResult<Void> auditComment(@PathVariable Long id, @RequestParam Integer status) {
        // The status value is forwarded without any range check here.
        commentService.auditComment(id, status);
        return ApiResult.success();
    }

    @Operation(summary = "删除评论")
    @DeleteMapping("/{id}")
    public ApiResult<Void> deleteComment(@PathVariable Long id) {
        // The admin delete uses the same call as an audit with a fixed status, so it carries no
        // owner argument, unlike the user delete endpoint.
        commentService.auditComment(id, 3); // 3=已删除
        return ApiResult.success();
    }
}
