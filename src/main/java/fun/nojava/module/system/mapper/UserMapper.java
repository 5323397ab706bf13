package fun.nojava.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import fun.nojava.module.system.entity.User;

import org.apache.ibatis.annotations.Mapper;

/**
 * 用户 Mapper
 */
@Mapper
public interface UserMapper extends BaseMapper<User> {
}
