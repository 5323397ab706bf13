package fun.nojava.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import fun.nojava.module.system.entity.UserSession;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户会话 Mapper
 */
@Mapper
public interface UserSessionMapper extends BaseMapper<UserSession> {
}
