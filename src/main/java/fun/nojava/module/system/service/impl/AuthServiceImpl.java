/*
 * Handles email and password sign-in, admin sign-in, registration, refresh-token rotation and
 * logout on top of MyBatis-Plus mappers for users, login logs and sessions. A successful login
 * goes through generateLoginVO, which issues an access token and a refresh token and stores the
 * refresh token in a UserSession row. refreshToken later finds that row and swaps in a new token.
 * Each login attempt writes a LoginLog through recordLoginLog before it returns or throws.
 */
package fun.nojava.module.system.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import fun.nojava.common.enums.UserStatus;
import fun.nojava.common.enums.UserType;
import fun.nojava.common.exception.BusinessException;
import fun.nojava.common.exception.ErrorCode;
import fun.nojava.framework.security.JwtTokenProvider;
import fun.nojava.framework.security.TokenBlacklistService;
import fun.nojava.module.system.dto.LoginDTO;
import fun.nojava.module.system.dto.LoginVO;
import fun.nojava.module.system.dto.RegisterDTO;
import fun.nojava.module.system.entity.LoginLog;
import fun.nojava.module.system.entity.User;
import fun.nojava.module.system.entity.UserSession;
import fun.nojava.module.system.mapper.LoginLogMapper;
import fun.nojava.module.system.mapper.UserMapper;
import fun.nojava.module.system.mapper.UserSessionMapper;
import fun.nojava.module.system.service.AuthService;

import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;

import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 认证服务实现
 */
@Service
@RequiredArgsConstructor
public class AuthServiceImpl implements AuthService {

    private final UserMapper userMapper;
    private final LoginLogMapper loginLogMapper;
    private final UserSessionMapper userSessionMapper;
    private final PasswordEncoder passwordEncoder;
    private final JwtTokenProvider jwtTokenProvider;
    /**
     * Only logout uses the blacklist; no method in this class checks it.
     */
    private final TokenBlacklistService tokenBlacklistService;

    /**
     * BusinessException is excluded from rollback, so the failure log written just before each
     * throw is still committed.
     */
    @Override
    @Transactional(noRollbackFor = BusinessException.class)
    public LoginVO login(LoginDTO dto, String ipAddress, String userAgent) {
        // 查询用户
        User user = userMapper.selectOne(new LambdaQueryWrapper<User>()
                .eq(User::getEmail, dto.getEmail()));
        
        if (user == null) {
            // An unknown email is logged with a null user id, keeping the attempted address in the
            // email column.
            recordLoginLog(null, dto.getEmail(), ipAddress, userAgent, 0, "用户不存在");
            throw new BusinessException(ErrorCode.USER_NOT_FOUND);
        }
        
        // 检查用户状态
        if (user.getStatus() == UserStatus.LOCKED.getCode()) {
            // A locked account is rejected before its password is checked, so its failure reason
            // is the lock even when the password is also wrong.
            recordLoginLog(user.getId(), dto.getEmail(), ipAddress, userAgent, 0, "账号已锁定");
            throw new BusinessException(ErrorCode.ACCOUNT_LOCKED);
        }
        
        // 验证密码
        if (!passwordEncoder.matches(dto.getPassword(), user.getPassword())) {
            recordLoginLog(user.getId(), dto.getEmail(), ipAddress, userAgent, 0, "密码错误");
            throw new BusinessException(ErrorCode.PASSWORD_ERROR);
        }
        
        // 生成 Token
        recordLoginLog(user.getId(), dto.getEmail(), ipAddress, userAgent, 1, null);
        // The success log and the session insert in generateLoginVO run in the same transaction.
        return generateLoginVO(user, dto.getRememberMe());
    }

    @Override
    @Transactional(noRollbackFor = BusinessException.class)
    public LoginVO adminLogin(LoginDTO dto, String ipAddress, String userAgent) {
        // 复用普通登录逻辑
        LoginVO loginVO = login(dto, ipAddress, userAgent);
        
        // 验证管理员类型
        User user = userMapper.selectById(loginVO.getUserId());
        // By this point login has already written a success log and a session, even for a
        // non-admin. Both are rolled back here.
        if (user.getType() != UserType.ADMIN.getCode()) {
            // This call is needed because the noRollbackFor setting would otherwise commit the log
            // and session despite the thrown exception.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            throw new BusinessException(ErrorCode.PERMISSION_DENIED);
        }
        
        return loginVO;
    }

    @Override
    @Transactional
    public void register(RegisterDTO dto) {
        // 检查邮箱是否已存在
        Long count = userMapper.selectCount(new LambdaQueryWrapper<User>()
                .eq(User::getEmail, dto.getEmail()));
        // A count of zero for the exact email passed in lets registration proceed.
        if (count > 0) {
            throw new BusinessException(ErrorCode.EMAIL_EXISTS);
        }
        
        // 创建用户
        User user = new User();
        user.setEmail(dto.getEmail());
        // Only the encoded hash is stored on the entity, never the raw password.
        user.setPassword(passwordEncoder.encode(dto.getPassword()));
        user.setNickname(dto.getNickname());
        // Every new account starts as an ordinary, unlocked, not-deleted user; the admin type is
        // never set here.
        user.setType(UserType.USER.getCode());
        user.setStatus(UserStatus.NORMAL.getCode());
        user.setDeleted(0);
        
        userMapper.insert(user);
    }

    @Override
    @Transactional
    public LoginVO refreshToken(String refreshToken) {
        // 验证 Refresh Token
        if (!jwtTokenProvider.validateToken(refreshToken)) {
            // A token the provider rejects fails before any database lookup.
            throw new BusinessException(ErrorCode.TOKEN_INVALID);
        }
        
        Long userId = jwtTokenProvider.getUserIdFromToken(refreshToken);
        User user = userMapper.selectById(userId);
        
        if (user == null) {
            throw new BusinessException(ErrorCode.USER_NOT_FOUND);
        }
        
        // 检查用户状态
        if (user.getStatus() == UserStatus.LOCKED.getCode()) {
            throw new BusinessException(ErrorCode.ACCOUNT_LOCKED);
        }
        
        // 校验会话
        UserSession session = userSessionMapper.selectOne(new LambdaQueryWrapper<UserSession>()
                .eq(UserSession::getUserId, userId)
                .eq(UserSession::getRefreshToken, refreshToken));
        // The refresh token must also match a stored session for the same user. A null expiresAt
        // counts as never expiring, and a session past its expiry is rejected even if the token
        // itself still validates.
        if (session == null
                || (session.getExpiresAt() != null && session.getExpiresAt().isBefore(LocalDateTime.now()))) {
            throw new BusinessException(ErrorCode.TOKEN_INVALID);
        }
        
        // 生成新的 Access Token
        String accessToken = jwtTokenProvider.generateAccessToken(userId, user.getType());
        String newRefreshToken = jwtTokenProvider.generateRefreshToken(userId);
        
        // 更新会话
        session.setRefreshToken(newRefreshToken);
        // After rotation the old refresh token matches no session, so replaying it fails the
        // session check above. expiresAt is left unchanged, so refreshing never extends a session
        // past its original lifetime.
        userSessionMapper.updateById(session);
        
        return LoginVO.builder()
                .userId(userId)
                .email(user.getEmail())
                .nickname(user.getNickname())
                .avatar(user.getAvatar())
                .type(user.getType())
                .accessToken(accessToken)
                .refreshToken(newRefreshToken)
                .build();
    }

    @Override
    public void logout(String accessToken) {
        // Only the access token is blacklisted; the session row and its refresh token stay in
        // place.
        tokenBlacklistService.addToBlacklist(accessToken);
    }

    /**
     * Deleting every session makes all of the user's refresh tokens fail the session check in
     * refreshToken; access tokens already issued are not blacklisted here.
     */
    @Override
    public void logoutAll(Long userId) {
        // 删除用户所有会话
        userSessionMapper.delete(new LambdaQueryWrapper<UserSession>()
                .eq(UserSession::getUserId, userId));
    }

    /**
     * 生成登录响应
     */
    private LoginVO generateLoginVO(User user, Boolean rememberMe) {
        // The user type goes only into the access token call; the refresh token is generated from
        // the id alone.
        String accessToken = jwtTokenProvider.generateAccessToken(user.getId(), user.getType());
        String refreshToken = jwtTokenProvider.generateRefreshToken(user.getId());
        
        // 创建会话
        UserSession session = new UserSession();
        session.setUserId(user.getId());
        session.setRefreshToken(refreshToken);
        // With rememberMe true the session lasts 14 × 24 × 3600 = 1,209,600 seconds; with false it
        // lasts 86,400 seconds.
        session.setExpiresAt(LocalDateTime.now().plusSeconds(
                rememberMe ? 14 * 24 * 3600 : 24 * 3600 // 14天或1天
        ));
        userSessionMapper.insert(session);
        
        return LoginVO.builder()
                .userId(user.getId())
                .email(user.getEmail())
                .nickname(user.getNickname())
                .avatar(user.getAvatar())
                .type(user.getType())
                .accessToken(accessToken)
                .refreshToken(refreshToken)
                .build();
    }

    /**
     * 记录登录日志
     */
    private void recordLoginLog(Long userId, String email, String ip, String ua, int status, String reason) {
        // As called from login, status 1 marks success with a null reason, and 0 marks failure
        // with a reason text.
        LoginLog log = new LoginLog();
        log.setUserId(userId);
        log.setEmail(email);
        log.setLoginType(1); // EMAIL
        log.setIpAddress(ip);
        log.setUserAgent(ua);
        log.setStatus(status);
        log.setFailReason(reason);
        loginLogMapper.insert(log);
    }
}
