/*
 * Stores comments through CommentMapper and likes through CommentLikeMapper. Rows are turned into
 * CommentVOs enriched with user nicknames, avatars and the caller's like state. Author deletion
 * and admin auditing both go through auditComment, which only rewrites status, so deleted comments
 * stay in the table with status 3. Article listing loads every visible comment in one query,
 * enriches them in batch with toVOs, then nests replies under parents in memory. toggleLike
 * removes or inserts the user's like row and adjusts likeCount in one transaction.
 */
package fun.nojava.module.comment.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import fun.nojava.common.exception.BusinessException;
import fun.nojava.common.exception.ErrorCode;
import fun.nojava.common.model.PageResult;
import fun.nojava.module.comment.dto.CommentVO;
import fun.nojava.module.comment.dto.CreateCommentDTO;
import fun.nojava.module.comment.entity.Comment;
import fun.nojava.module.comment.entity.CommentLike;
import fun.nojava.module.comment.mapper.CommentLikeMapper;
import fun.nojava.module.comment.mapper.CommentMapper;
import fun.nojava.module.comment.service.CommentService;
import fun.nojava.module.system.entity.User;
import fun.nojava.module.system.mapper.UserMapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 评论服务实现
 */
@Service
@RequiredArgsConstructor
public class CommentServiceImpl implements CommentService {

    private final CommentMapper commentMapper;
    private final CommentLikeMapper commentLikeMapper;
    private final UserMapper userMapper;

    @Override
    public Long createComment(Long userId, CreateCommentDTO dto) {
        if (dto.getParentId() != null) {
            // A missing parent fails with COMMENT_NOT_FOUND before anything is inserted.
            getComment(dto.getParentId());
        }
        Comment comment = new Comment();
        comment.setArticleId(dto.getArticleId());
        comment.setUserId(userId);
        comment.setParentId(dto.getParentId());
        // replyToId is stored as given; toVOs later looks it up to fill replyToNickname.
        comment.setReplyToId(dto.getReplyToId());
        comment.setContent(dto.getContent());
        comment.setStatus(1); // 发表即显示
        commentMapper.insert(comment);
        // MyBatis-Plus writes the generated key back into the entity on insert, so the new ID is
        // available here.
        return comment.getId();
    }

    @Override
    public void deleteComment(Long userId, Long id) {
        // Loading the comment first gives COMMENT_NOT_FOUND for a missing ID rather than
        // PERMISSION_DENIED.
        if (!getComment(id).getUserId().equals(userId)) {
            throw new BusinessException(ErrorCode.PERMISSION_DENIED);
        }
        // A soft delete: the row stays and only its status changes, so admins can still list it
        // and set it back to 1.
        auditComment(id, 3); // 3=已删除
    }

    @Override
    public List<CommentVO> listArticleComments(Long articleId, Long userId) {
        // Ascending ID keeps the roots, and each list of replies, in creation order.
        List<CommentVO> all = toVOs(commentMapper.selectList(new LambdaQueryWrapper<Comment>()
                .eq(Comment::getArticleId, articleId)
                .eq(Comment::getStatus, 1)
                .orderByAsc(Comment::getId)), userId);
        // Every VO, leaf or not, gets an empty list that replies can be added to.
        all.forEach(vo -> vo.setReplies(new ArrayList<>()));
        // Built from all visible comments before the loop, so a reply finds its parent wherever
        // the parent sits in the list.
        Map<Long, CommentVO> byId = all.stream().collect(Collectors.toMap(CommentVO::getId, vo -> vo));
        // 按 parentId 嵌套；父评论不显示时，其回复也不显示
        List<CommentVO> roots = new ArrayList<>();
        for (CommentVO vo : all) {
            if (vo.getParentId() == null) {
                roots.add(vo);
            } else if (byId.containsKey(vo.getParentId())) {
                byId.get(vo.getParentId()).getReplies().add(vo);
            }
        }
        // Only top-level comments are returned; replies reach the caller through their parents.
        return roots;
    }

    @Override
    @Transactional
    public Boolean toggleLike(Long userId, Long id) {
        // Fails with COMMENT_NOT_FOUND before any like rows are touched.
        getComment(id);
        // The delete decides the direction: a removed row means the user had liked the comment,
        // and zero rows means a like is added.
        boolean liked = commentLikeMapper.delete(new LambdaQueryWrapper<CommentLike>()
                .eq(CommentLike::getCommentId, id)
                .eq(CommentLike::getUserId, userId)) == 0;
        if (liked) {
            CommentLike like = new CommentLike();
            like.setCommentId(id);
            like.setUserId(userId);
            commentLikeMapper.insert(like);
        }
        // The count is changed in SQL, not from a value read here. Example: at likeCount 0, the
        // first call inserts a row and sets 1, and the second deletes it and sets 0.
        commentMapper.update(new LambdaUpdateWrapper<Comment>().eq(Comment::getId, id)
                .setSql(liked ? "like_count = like_count + 1" : "like_count = like_count - 1"));
        return liked;
    }

    @Override
    public PageResult<CommentVO> listAdminComments(int page, int pageSize, Integer status) {
        // A null status leaves the filter off and lists every status, newest first.
        Page<Comment> result = commentMapper.selectPage(new Page<>(page, pageSize), new LambdaQueryWrapper<Comment>()
                .eq(status != null, Comment::getStatus, status)
                .orderByDesc(Comment::getId));
        // No user is passed, so liked is false for every item; page and pageSize are echoed as
        // requested.
        return new PageResult<>(toVOs(result.getRecords(), null), result.getTotal(), page, pageSize);
    }

    @Override
    public void auditComment(Long id, Integer status) {
        Comment comment = new Comment();
        comment.setId(id);
        comment.setStatus(status);
        // updateById skips null fields, so only status changes; zero updated rows means the ID
        // does not exist.
        if (commentMapper.updateById(comment) == 0) {
            throw new BusinessException(ErrorCode.COMMENT_NOT_FOUND);
        }
    }

    private Comment getComment(Long id) {
        Comment comment = commentMapper.selectById(id);
        if (comment == null) {
            throw new BusinessException(ErrorCode.COMMENT_NOT_FOUND);
        }
        return comment;
    }

    /**
     * 补上作者和被回复者的昵称、头像，以及当前用户是否点赞
     */
    private List<CommentVO> toVOs(List<Comment> comments, Long userId) {
        // Returning early avoids running the user and like lookups with empty ID lists.
        if (comments.isEmpty()) {
            return new ArrayList<>();
        }
        // Authors and reply targets are collected together so that one query fetches every user
        // needed.
        Set<Long> userIds = new HashSet<>();
        comments.forEach(c -> {
            userIds.add(c.getUserId());
            if (c.getReplyToId() != null) {
                userIds.add(c.getReplyToId());
            }
        });
        Map<Long, User> users = userMapper.selectByIds(userIds).stream()
                .collect(Collectors.toMap(User::getId, u -> u));
        // Anonymous callers skip the like query; for a user, one query finds which of these
        // comments they have liked.
        Set<Long> liked = userId == null ? Set.of() : commentLikeMapper.selectList(new LambdaQueryWrapper<CommentLike>()
                        .eq(CommentLike::getUserId, userId)
                        .in(CommentLike::getCommentId, comments.stream().map(Comment::getId).toList()))
                .stream().map(CommentLike::getCommentId).collect(Collectors.toSet());
        return comments.stream().map(c -> {
            CommentVO vo = new CommentVO();
            // Copies matching properties by name; the remaining fields are set below.
            BeanUtils.copyProperties(c, vo);
            // A user not returned by selectByIds, such as one logically deleted through
            // @TableLogic, falls back to an empty User, which gives a null nickname and avatar.
            User author = users.getOrDefault(c.getUserId(), new User());
            vo.setNickname(author.getNickname());
            vo.setAvatar(author.getAvatar());
            // A null replyToId finds nothing in the map, so replyToNickname is null for top-level
            // comments.
            vo.setReplyToNickname(users.getOrDefault(c.getReplyToId(), new User()).getNickname());
            vo.setLiked(liked.contains(c.getId()));
            return vo;
        }).toList();
    }
}
