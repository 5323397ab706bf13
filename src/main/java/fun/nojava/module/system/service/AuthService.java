package fun.nojava.module.system.service;

import fun.nojava.module.system.dto.LoginDTO;
import fun.nojava.module.system.dto.LoginVO;
import fun.nojava.module.system.dto.RegisterDTO;

/**
 * 认证服务接口
 */
public interface AuthService {

    /**
     * 用户登录
     */
    LoginVO login(LoginDTO dto, String ipAddress, String userAgent);

    /**
     * 管理员登录
     */
    LoginVO adminLogin(LoginDTO dto, String ipAddress, String userAgent);

    /**
     * 用户注册
     */
    void register(RegisterDTO dto);

    /**
     * 刷新 Token
     */
    LoginVO refreshToken(String refreshToken);

    /**
     * 登出（单设备）
     */
    void logout(String accessToken);

    /**
     * 登出所有设备
     */
    void logoutAll(Long userId);
}
