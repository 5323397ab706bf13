/*
 * One row per user who liked a comment; the row's presence means the comment is liked.
 */
package fun.nojava.module.comment.entity;

import lombok.Data;

@Data
public class CommentLike {
    private Long id;
    private Long commentId;
    private Long userId;
}
