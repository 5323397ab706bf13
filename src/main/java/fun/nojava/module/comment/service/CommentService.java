/*
 * Comment operations for users (create, delete own, list per article, toggle like) and for admins
 * (paged list, status change).
 */
package fun.nojava.module.comment.service;

import fun.nojava.common.model.PageResult;
import fun.nojava.module.comment.dto.CommentVO;
import fun.nojava.module.comment.dto.CreateCommentDTO;

import java.util.List;

/**
 * 评论服务接口
 */
public interface CommentService {

    Long createComment(Long userId, CreateCommentDTO dto);

    void deleteComment(Long userId, Long id);

    /**
     * 文章下显示中的评论，回复嵌套在父评论中
     */
    List<CommentVO> listArticleComments(Long articleId, Long userId);

    /**
     * Returns true when the call added a like and false when it removed one.
     */
    Boolean toggleLike(Long userId, Long id);

    PageResult<CommentVO> listAdminComments(int page, int pageSize, Integer status);

    void auditComment(Long id, Integer status);
}
