package fun.nojava.module.comment.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import fun.nojava.module.comment.entity.CommentLike;

import org.apache.ibatis.annotations.Mapper;

/**
 * 评论点赞 Mapper
 */
@Mapper
public interface CommentLikeMapper extends BaseMapper<CommentLike> {
}
