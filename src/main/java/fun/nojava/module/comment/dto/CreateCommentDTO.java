/*
 * Request body for posting a comment; articleId and non-blank content are required, while parentId
 * and replyToId may be omitted.
 */
package fun.nojava.module.comment.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CreateCommentDTO {
    @NotNull(message = "文章ID不能为空")
    private Long articleId;
    private Long parentId;
    private Long replyToId;
    @NotBlank(message = "评论内容不能为空")
    private String content;
}
