package fun.nojava.module.system.service;

import fun.nojava.common.model.PageResult;
import fun.nojava.module.system.dto.UserInfoVO;
import fun.nojava.module.system.entity.User;

/**
 * 用户服务接口
 */
public interface UserService {

    /**
     * 获取用户信息
     */
    UserInfoVO getUserInfo(Long userId);

    /**
     * 根据 ID 获取用户
     */
    User getById(Long id);

    /**
     * 获取用户列表（分页）
     */
    PageResult<UserInfoVO> listUsers(int pageNum, int pageSize, String keyword);

    /**
     * 封禁/解封用户
     */
    void updateUserStatus(Long userId, int status);

    /**
     * 关注用户
     */
    void follow(Long followerId, Long followedId);

    /**
     * 取消关注
     */
    void unfollow(Long followerId, Long followedId);

    /**
     * 检查是否已关注
     */
    boolean isFollowing(Long followerId, Long followedId);

    /**
     * 重置用户密码
     */
    void resetPassword(Long userId, String newPassword);
}
