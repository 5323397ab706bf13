/*
 * Comment row. parentId links a reply to its parent, status decides which lists show the comment,
 * and toggleLike keeps likeCount in step with the CommentLike rows.
 */
package fun.nojava.module.comment.entity;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class Comment {
    private Long id;
    private Long articleId;
    private Long userId;
    private Long parentId;
    /**
     * 被回复的用户 ID
     */
    private Long replyToId;
    private String content;
    /**
     * 1=显示 2=隐藏 3=已删除
     */
    private Integer status;
    private Integer likeCount;
    private LocalDateTime createdAt;
}
