/*
 * Carries one comment for output, with author display data, reply target and like state; Lombok
 * supplies accessors, a builder and both constructors.
 */
package fun.nojava.module.comment.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CommentVO {
    private Long id;
    private Long articleId;
    private Long userId;
    private String nickname;
    private String avatar;
    private Long parentId;
    private Long replyToId;
    private String replyToNickname;
    private String content;
    private Integer status;
    private Integer likeCount;
    private LocalDateTime createdAt;
    /**
     * Boxed Boolean, so it can be null when no value is set.
     */
    private Boolean liked;
    /**
     * Nested list of the same type, letting a top-level comment hold its replies as a tree.
     */
    private List<CommentVO> replies;
}
