package fun.nojava.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import fun.nojava.module.system.entity.UserFollow;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户关注 Mapper
 */
@Mapper
public interface UserFollowMapper extends BaseMapper<UserFollow> {
}
