/*
 * Serves user profiles, the admin user list, status and password changes, and follow links.
 * Profile reads add follower and following counts by counting UserFollow rows on one column or the
 * other. Each write builds a partial User holding only the ID and the changed field. It then goes
 * through update, which maps zero affected rows to USER_NOT_FOUND.
 */
package fun.nojava.module.system.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import fun.nojava.common.exception.BusinessException;
import fun.nojava.common.exception.ErrorCode;
import fun.nojava.common.model.PageResult;
import fun.nojava.module.system.dto.UserInfoVO;
import fun.nojava.module.system.entity.User;
import fun.nojava.module.system.entity.UserFollow;
import fun.nojava.module.system.mapper.UserFollowMapper;
import fun.nojava.module.system.mapper.UserMapper;
import fun.nojava.module.system.service.UserService;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.BeanUtils;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 用户服务实现
 */
@Service
@RequiredArgsConstructor
public class UserServiceImpl implements UserService {

    private final UserMapper userMapper;
    private final UserFollowMapper userFollowMapper;
    private final PasswordEncoder passwordEncoder;

    @Override
    public UserInfoVO getUserInfo(Long userId) {
        // getById returns null rather than throwing, so this check is what produces
        // USER_NOT_FOUND.
        User user = getById(userId);
        if (user == null) {
            throw new BusinessException(ErrorCode.USER_NOT_FOUND);
        }
        UserInfoVO vo = toVO(user);
        // Followers are rows where this user is the followed one; following counts rows where this
        // user is the follower.
        vo.setFollowerCount(countFollows(UserFollow::getFollowedId, userId));
        vo.setFollowingCount(countFollows(UserFollow::getFollowerId, userId));
        return vo;
    }

    @Override
    public User getById(Long id) {
        return userMapper.selectById(id);
    }

    @Override
    public PageResult<UserInfoVO> listUsers(int pageNum, int pageSize, String keyword) {
        // 关键字匹配邮箱或昵称，为空时列出全部
        Page<User> page = userMapper.selectPage(new Page<>(pageNum, pageSize), new LambdaQueryWrapper<User>()
                .and(StringUtils.hasText(keyword), w -> w.like(User::getEmail, keyword).or().like(User::getNickname, keyword))
                .orderByAsc(User::getId));
        // Only the copied fields are filled here, not the follow counts.
        return new PageResult<>(page.getRecords().stream().map(this::toVO).toList(), page.getTotal(), pageNum, pageSize);
    }

    @Override
    public void updateUserStatus(Long userId, int status) {
        User user = new User();
        user.setId(userId);
        // Only status is set, so updateById leaves the other, null, fields untouched.
        user.setStatus(status);
        update(user);
    }

    @Override
    public void follow(Long followerId, Long followedId) {
        // Following the same user twice adds no second row.
        if (!isFollowing(followerId, followedId)) {
            UserFollow follow = new UserFollow();
            follow.setFollowerId(followerId);
            follow.setFollowedId(followedId);
            userFollowMapper.insert(follow);
        }
    }

    @Override
    public void unfollow(Long followerId, Long followedId) {
        // Deleting a link that does not exist does nothing and raises no error.
        userFollowMapper.delete(followQuery(followerId, followedId));
    }

    @Override
    public boolean isFollowing(Long followerId, Long followedId) {
        return userFollowMapper.exists(followQuery(followerId, followedId));
    }

    @Override
    public void resetPassword(Long userId, String newPassword) {
        User user = new User();
        user.setId(userId);
        // The new password is hashed with the BCrypt encoder before it is stored, so login checks
        // it like any other password.
        user.setPassword(passwordEncoder.encode(newPassword));
        update(user);
    }

    private void update(User user) {
        // Zero rows covers both an unknown ID and a logically deleted user, since @TableLogic adds
        // the deleted filter to updates.
        if (userMapper.updateById(user) == 0) {
            throw new BusinessException(ErrorCode.USER_NOT_FOUND);
        }
    }

    private LambdaQueryWrapper<UserFollow> followQuery(Long followerId, Long followedId) {
        return new LambdaQueryWrapper<UserFollow>()
                .eq(UserFollow::getFollowerId, followerId)
                .eq(UserFollow::getFollowedId, followedId);
    }

    private int countFollows(SFunction<UserFollow, Long> column, Long userId) {
        // selectCount returns a Long; intValue narrows it for the VO.
        return userFollowMapper.selectCount(new LambdaQueryWrapper<UserFollow>().eq(column, userId)).intValue();
    }

    private UserInfoVO toVO(User user) {
        UserInfoVO vo = new UserInfoVO();
        // Copies properties with the same name from the entity into the VO.
        BeanUtils.copyProperties(user, vo);
        return vo;
    }
}
