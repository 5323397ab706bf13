/*
 * Sets up stateless Spring Security with no sessions and no CSRF. Auth paths, API docs and public
 * comment reads are open, admin paths need ROLE_ADMIN, and every other path needs a login; a
 * missing login gets a bare 401. A lambda filter placed before the username-password filter reads
 * the bearer token and parses it with JwtTokenProvider. It checks TokenBlacklistService and then
 * stores the user ID and role in the security context, and the rules above decide access.
 */
package fun.nojava.framework.security;

import fun.nojava.common.enums.UserType;

import io.jsonwebtoken.Claims;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

@Configuration
@RequiredArgsConstructor
public class SecurityConfig {

    private final JwtTokenProvider jwtTokenProvider;
    private final TokenBlacklistService tokenBlacklistService;

    @Bean
    public PasswordEncoder passwordEncoder() {
        // BCrypt encoder used for stored passwords, including the admin password reset in
        // UserServiceImpl.
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        return http.csrf(AbstractHttpConfigurer::disable)
                .sessionManagement(s -> s.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(a -> a
                        .requestMatchers("/api/auth/**", "/v3/api-docs/**", "/swagger-ui/**", "/error").permitAll()
                        .requestMatchers(HttpMethod.GET, "/api/comment/article/**").permitAll()
                        .requestMatchers("/api/admin/**").hasRole("ADMIN")
                        .anyRequest().authenticated())
                .exceptionHandling(e -> e.authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)))
                .addFilterBefore(this::authenticate, UsernamePasswordAuthenticationFilter.class)
                .build();
    }

    /**
     * JWT 过滤器：有效且未拉黑的 access token 认证为用户 ID，角色为用户类型。
     * refresh token 不带 type，不能当 access token 用
     */
    private void authenticate(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        String header = ((HttpServletRequest) request).getHeader("Authorization");
        // Seven is the length of the "Bearer " prefix; a missing header or any other scheme leaves
        // the request anonymous.
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : null;
        Claims claims = token == null ? null : jwtTokenProvider.parse(token);
        // A bad token is not rejected here. The request goes on unauthenticated, and the
        // authorization rules answer 401 where a login is needed.
        if (claims != null && claims.get("type") != null && !tokenBlacklistService.isBlacklisted(token)) {
            // == compares the unboxed Integer with the int code 2; type 2 gives ROLE_ADMIN, which
            // hasRole("ADMIN") matches.
            String role = claims.get("type", Integer.class) == UserType.ADMIN.getCode() ? "ROLE_ADMIN" : "ROLE_USER";
            // The principal is the Long user ID taken from the subject; the credentials are null.
            SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
                    Long.valueOf(claims.getSubject()), null, List.of(new SimpleGrantedAuthority(role))));
        }
        // The chain always continues, whether or not the request was authenticated.
        chain.doFilter(request, response);
    }
}
