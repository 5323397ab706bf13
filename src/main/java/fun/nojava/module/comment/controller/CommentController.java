/*
 * Exposes user-facing comment endpoints under /api/comment: create, delete, list by article and
 * toggle a like. Each method resolves the caller's id through @AuthenticationPrincipal as a Long
 * and passes it to CommentService along with the request data, then wraps the service result in
 * ApiResult. The create body is bean-validated before the service is called, so constraint
 * failures never reach it.
 */
package fun.nojava.module.comment.controller;

import fun.nojava.common.model.ApiResult;
import fun.nojava.module.comment.dto.CommentVO;
import fun.nojava.module.comment.dto.CreateCommentDTO;
import fun.nojava.module.comment.service.CommentService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "评论接口")
@RestController
@RequestMapping("/api/comment")
@RequiredArgsConstructor
public class CommentController {

    private final CommentService commentService;

    @Operation(summary = "发表评论")
    @PostMapping
    public ApiResult<Long> createComment(@AuthenticationPrincipal Long userId,
                                          @Valid @RequestBody CreateCommentDTO dto) {
        // @Valid enforces the CreateCommentDTO constraints first; the Long the service returns is
        // sent back to the client unchanged.
        return ApiResult.success(commentService.createComment(userId, dto));
    }

    @Operation(summary = "删除评论")
    @DeleteMapping("/{id}")
    public ApiResult<Void> deleteComment(@AuthenticationPrincipal Long userId, @PathVariable Long id) {
        // Unlike the admin delete, this passes the caller's id with the comment id, so the service
        // receives who is asking.
        commentService.deleteComment(userId, id);
        return ApiResult.success();
    }

    @Operation(summary = "文章评论列表")
    @GetMapping("/article/{articleId}")
    public ApiResult<List<CommentVO>> listArticleComments(@PathVariable Long articleId,
                                                           @AuthenticationPrincipal Long userId) {
        // The caller's id travels with the article id; CommentVO has a liked field that can hold a
        // per-viewer value.
        return ApiResult.success(commentService.listArticleComments(articleId, userId));
    }

    @Operation(summary = "点赞评论")
    @PostMapping("/{id}/like")
    public ApiResult<Boolean> toggleLike(@PathVariable Long id, @AuthenticationPrincipal Long userId) {
        // The service takes (userId, id) while the handler declares (id, userId); both are Long,
        // so swapping them would still compile.
        return ApiResult.success(commentService.toggleLike(userId, id));
    }
}
