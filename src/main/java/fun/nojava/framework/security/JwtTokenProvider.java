/*
 * Signs and checks HMAC JWTs with a key built from the configured secret. Access tokens carry a
 * type claim and refresh tokens do not. Both carry a random ID, the user ID as subject, and an
 * expiry set a configured number of seconds ahead. parse returns null for any token that fails the
 * signature, expiry or format checks, and the other readers build on it.
 */
package fun.nojava.framework.security;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.JwtParser;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class JwtTokenProvider {

    private final SecretKey key;
    private final JwtParser parser;
    @Value("${jwt.access-expire}")
    private long accessExpire;
    @Value("${jwt.refresh-expire}")
    private long refreshExpire;

    public JwtTokenProvider(@Value("${jwt.secret}") String secret) {
        // hmacShaKeyFor throws when the secret is shorter than 256 bits, so a short secret stops
        // startup.
        key = Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
        parser = Jwts.parser().verifyWith(key).build();
    }

    public String generateAccessToken(Long userId, Integer type) {
        return builder(userId, accessExpire).claim("type", type).compact();
    }

    public String generateRefreshToken(Long userId) {
        return builder(userId, refreshExpire).compact();
    }

    public boolean validateToken(String token) {
        return parse(token) != null;
    }

    public Long getUserIdFromToken(String token) {
        // Throws a NullPointerException for an invalid token, because parse returns null; check
        // with validateToken or parse first.
        return Long.valueOf(parse(token).getSubject());
    }

    /**
     * 校验签名和有效期，无效时返回 null
     */
    public Claims parse(String token) {
        try {
            return parser.parseSignedClaims(token).getPayload();
        } catch (JwtException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 每个 Token 带唯一 ID，同一秒签发的也不相同
     */
    private JwtBuilder builder(Long userId, long seconds) {
        Date now = new Date();
        return Jwts.builder().id(UUID.randomUUID().toString()).subject(String.valueOf(userId))
                .issuedAt(now).expiration(new Date(now.getTime() + seconds * 1000)).signWith(key);
    }
}
