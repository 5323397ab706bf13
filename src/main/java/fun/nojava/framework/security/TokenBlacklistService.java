/*
 * Keeps revoked tokens in memory with their expiry time. SecurityConfig's filter refuses any
 * access token found here.
 */
package fun.nojava.framework.security;

import io.jsonwebtoken.Claims;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 内存黑名单，条目保留到 Token 过期
 */
@Service
@RequiredArgsConstructor
public class TokenBlacklistService {

    private final JwtTokenProvider jwtTokenProvider;
    private final Map<String, Date> blacklist = new ConcurrentHashMap<>();

    public void addToBlacklist(String token) {
        // Each add first drops entries whose expiry has passed, since such tokens already fail
        // parsing.
        blacklist.values().removeIf(expiresAt -> expiresAt.before(new Date()));
        Claims claims = jwtTokenProvider.parse(token);
        // A token that fails parsing is not stored, because it is refused anyway.
        if (claims != null) {
            blacklist.put(token, claims.getExpiration());
        }
    }

    public boolean isBlacklisted(String token) {
        return blacklist.containsKey(token);
    }
}
