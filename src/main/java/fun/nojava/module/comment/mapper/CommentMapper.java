package fun.nojava.module.comment.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import fun.nojava.module.comment.entity.Comment;

import org.apache.ibatis.annotations.Mapper;

/**
 * 评论 Mapper
 */
@Mapper
public interface CommentMapper extends BaseMapper<Comment> {
}
