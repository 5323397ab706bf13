/*
 * End-to-end tests that boot the full application on an in-memory H2 database and drive the HTTP
 * API through MockMvc. Helpers register, promote and log in users and read JSON fields. They also
 * give each request a fresh client IP, so rate limits only come into play where a test fixes the
 * IP. All tests share one database, so each test uses its own email addresses. Several tests also
 * check the login log, session and user tables directly.
 */
package fun.nojava;

import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.jayway.jsonpath.JsonPath;

import fun.nojava.module.system.entity.LoginLog;
import fun.nojava.module.system.entity.User;
import fun.nojava.module.system.entity.UserSession;
import fun.nojava.module.system.mapper.LoginLogMapper;
import fun.nojava.module.system.mapper.UserMapper;
import fun.nojava.module.system.mapper.UserSessionMapper;
import fun.nojava.module.system.service.UserService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.ResultMatcher;

/**
 * NON_KEYWORDS=USER lets H2 accept user as a table name, and MODE=MySQL makes H2 accept
 * MySQL-style SQL.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:t;MODE=MySQL;NON_KEYWORDS=USER")
@AutoConfigureMockMvc
class ApiTest {

    /**
     * Static because JUnit builds a new instance for each test method, so IPs stay unique across
     * tests.
     */
    private static final AtomicInteger IPS = new AtomicInteger();
    @Autowired
    private MockMvc mvc;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private LoginLogMapper loginLogMapper;
    @Autowired
    private UserSessionMapper userSessionMapper;
    @Autowired
    private UserService userService;

    /** req 形如 "POST /api/x" */
    private ResultActions call(String ip, String req, String token, String body) throws Exception {
        // Splits on single spaces, so the path part must not contain one.
        String[] parts = req.split(" ");
        var builder = request(HttpMethod.valueOf(parts[0]), parts[1]).contentType(MediaType.APPLICATION_JSON)
                .content(body).with(r -> { r.setRemoteAddr(ip); return r; });
        // A null token sends no Authorization header, so the request is anonymous.
        return mvc.perform(token == null ? builder : builder.header("Authorization", "Bearer " + token));
    }

    /** 每次换一个客户端 IP，不触发限流 */
    private ResultActions call(String req, String token, String body) throws Exception {
        return call("127.0.1." + IPS.incrementAndGet(), req, token, body);
    }

    private ResultActions call(String req, String token) throws Exception {
        // An empty body is still sent with the JSON content type.
        return call(req, token, "");
    }

    private static String cred(String email, String password) {
        return "{\"email\":\"%s\",\"password\":\"%s\",\"nickname\":\"%s\"}".formatted(email, password, email.split("@")[0]);
    }

    private ResultActions login(String email, String password) throws Exception {
        return call("POST /api/auth/login", null, cred(email, password));
    }

    private static <T> T read(ResultActions result, String path) throws Exception {
        // Parses the raw response body; T is not checked, so a wrong type fails at the caller's
        // cast.
        return JsonPath.read(result.andReturn().getResponse().getContentAsString(), path);
    }

    private static ResultMatcher is(String path, Object value) {
        return jsonPath(path).value(value);
    }

    private static ResultMatcher code(int code) {
        return is("$.code", code);
    }

    /** 注册并登录，type 2 为管理员，返回 access token */
    private String token(String email, int type) throws Exception {
        call("POST /api/auth/register", null, cred(email, "pw")).andExpect(code(200));
        // The type is changed in the database after registering, so the login that follows issues
        // a token with that type.
        userMapper.update(new LambdaUpdateWrapper<User>().eq(User::getEmail, email).set(User::getType, type));
        return read(login(email, "pw"), "$.data.accessToken");
    }

    private long id(String token) throws Exception {
        // JSON numbers can come back as Integer or Long, so the value is read as a Number.
        return ((Number) read(call("GET /api/user/info", token), "$.data.id")).longValue();
    }

    @Test
    void register() throws Exception {
        call("POST /api/auth/register", null, cred("reg@t.com", "pw")).andExpect(code(200));
        // Registering the same email again gives EMAIL_EXISTS.
        call("POST /api/auth/register", null, cred("reg@t.com", "pw")).andExpect(code(40900));
    }

    @Test
    void loginKeepsEveryAttemptInTheLog() throws Exception {
        // token() produces the first session and the first log row; the rememberMe login below
        // produces the second of each.
        long id = id(token("log@t.com", 1));
        call("POST /api/auth/login", null, "{\"email\":\"log@t.com\",\"password\":\"pw\",\"rememberMe\":true}");
        login("nolog@t.com", "pw").andExpect(code(40400));
        login("log@t.com", "bad").andExpect(code(40102));
        // Locks the account with status 2, so the next correct password fails with ACCOUNT_LOCKED.
        userService.updateUserStatus(id, 2);
        login("log@t.com", "pw").andExpect(code(40301));
        var sessions = userSessionMapper.selectList(new LambdaQueryWrapper<UserSession>().eq(UserSession::getUserId, id));
        // Relies on rows coming back in insertion order: index 0 is the plain login and index 1
        // the rememberMe one.
        assertTrue(sessions.get(0).getExpiresAt().isBefore(LocalDateTime.now().plusDays(2)));
        assertTrue(sessions.get(1).getExpiresAt().isAfter(LocalDateTime.now().plusDays(13)));
        assertEquals(List.of("1", "1", "0用户不存在", "0密码错误", "0账号已锁定"), loginLogMapper.selectList(
                new LambdaQueryWrapper<LoginLog>().like(LoginLog::getEmail, "log@t.com")).stream()
                .map(l -> l.getStatus() + (l.getFailReason() == null ? "" : l.getFailReason())).toList());
    }

    @Test
    void adminLogin() throws Exception {
        token("adm@t.com", 2);
        token("usr@t.com", 1);
        call("POST /api/auth/admin/login", null, cred("adm@t.com", "pw")).andExpect(is("$.data.type", 2));
        // A correct password for a non-admin gives PERMISSION_DENIED.
        call("POST /api/auth/admin/login", null, cred("usr@t.com", "pw")).andExpect(code(40300));
        // A wrong password gives PASSWORD_ERROR even for a non-admin.
        call("POST /api/auth/admin/login", null, cred("usr@t.com", "no")).andExpect(code(40102));
        // 只留 token() 的成功登录和这次失败
        assertEquals(2, loginLogMapper.selectCount(new LambdaQueryWrapper<LoginLog>().eq(LoginLog::getEmail, "usr@t.com")));
    }

    @Test
    void refreshRotatesTheToken() throws Exception {
        token("ref@t.com", 1);
        String old = read(login("ref@t.com", "pw"), "$.data.refreshToken");
        // Refreshing returns a new refresh token, and the old one stops working after a single
        // use.
        String next = read(mvc.perform(post("/api/auth/refresh").header("Refresh-Token", old)), "$.data.refreshToken");
        mvc.perform(post("/api/auth/refresh").header("Refresh-Token", old)).andExpect(code(40101));
        // A malformed token gets the same TOKEN_INVALID as a used one.
        mvc.perform(post("/api/auth/refresh").header("Refresh-Token", "x")).andExpect(code(40101));
        // A refresh token lacks the type claim, so the JWT filter does not authenticate it and the
        // API answers 401.
        call("GET /api/user/info", next).andExpect(status().is(401));
    }

    @Test
    void logout() throws Exception {
        String token = token("out@t.com", 1);
        call("POST /api/auth/logout", token).andExpect(code(200));
        // After logout the access token is blacklisted, so the same token is refused with 401.
        call("GET /api/user/info", token).andExpect(status().is(401));
    }

    @Test
    void rateLimitsPerIp() throws Exception {
        for (String req : List.of("POST /api/auth/login", "POST /api/auth/admin/login", "POST /api/auth/register")) {
            // The limits are 3 calls for register and 5 for each login; the call at index max is
            // the first one refused.
            int max = req.endsWith("register") ? 3 : 5;
            for (int i = 0; i <= max; i++) {
                // Emails vary per call; only the rate-limit code matters here, not whether the
                // login succeeds.
                call("127.0.0.1", req, null, cred("rl" + i + "@t.com", "pw"))
                        .andExpect(i < max ? jsonPath("$.code").value(not(42900)) : code(42900));
            }
        }
    }

    @Test
    void userInfo() throws Exception {
        String token = token("me@t.com", 1);
        call("GET /api/user/info", token).andExpect(is("$.data.email", "me@t.com"));
        call("GET /api/user/info", null).andExpect(status().is(401));
        // An unknown user ID gives USER_NOT_FOUND.
        call("GET /api/user/9999", token).andExpect(code(40400));
    }

    @Test
    void follow() throws Exception {
        String token = token("fa@t.com", 1);
        long a = id(token);
        long b = id(token("fb@t.com", 1));
        // Calls the service directly rather than over HTTP.
        userService.follow(a, b);
        assertTrue(userService.isFollowing(a, b));
        // b has one follower, and a follows one user.
        call("GET /api/user/" + b, token).andExpect(is("$.data.followerCount", 1));
        call("GET /api/user/" + a, token).andExpect(is("$.data.followingCount", 1));
        userService.unfollow(a, b);
        call("GET /api/user/" + b, token).andExpect(is("$.data.followerCount", 0));
    }

    @Test
    void adminManagesUsers() throws Exception {
        String admin = token("adm9@t.com", 2);
        String user = token("usr9@t.com", 1);
        String path = "POST /api/admin/user/" + id(user);
        call("GET /api/admin/user/list?keyword=usr9", admin).andExpect(is("$.data.total", 1));
        // A regular user on an admin path is authenticated but lacks ROLE_ADMIN, so it gets 403
        // rather than 401.
        call("GET /api/admin/user/list", user).andExpect(status().is(403));
        call(path + "/reset-password?newPassword=new", admin).andExpect(code(200));
        // After the reset, the old password fails and the new one works.
        login("usr9@t.com", "pw").andExpect(code(40102));
        login("usr9@t.com", "new").andExpect(code(200));
        // Status 2 locks the account, and status 1 restores login.
        call(path + "/status?status=2", admin);
        login("usr9@t.com", "new").andExpect(code(40301));
        call(path + "/status?status=1", admin);
        login("usr9@t.com", "new").andExpect(code(200));
    }

    @Test
    void comments() throws Exception {
        String a = token("ca@t.com", 1);
        String b = token("cb@t.com", 1);
        String admin = token("cadm@t.com", 2);
        // Blank content fails validation with the DTO's message rather than a business error code.
        call("POST /api/comment", a, "{\"articleId\":5,\"content\":\" \"}").andExpect(is("$.message", "评论内容不能为空"));
        // A missing parent ID gives COMMENT_NOT_FOUND.
        call("POST /api/comment", a, "{\"articleId\":5,\"content\":\"x\",\"parentId\":999}").andExpect(code(40401));
        // The new comment's ID comes back as data.
        int top = read(call("POST /api/comment", a, "{\"articleId\":5,\"content\":\"top\"}"), "$.data");
        // b replies to a and names a as replyToId, so the nested reply shows the nickname ca.
        call("POST /api/comment", b, "{\"articleId\":5,\"content\":\"re\",\"parentId\":%d,\"replyToId\":%d}".formatted(top, id(a)));
        call("POST /api/comment/" + top + "/like", b).andExpect(is("$.data", true));
        // Only the root appears at the top level, with the reply nested under it; b sees liked
        // true and likeCount 1.
        call("GET /api/comment/article/5", b).andExpect(is("$.data.length()", 1)).andExpect(is("$.data[0].likeCount", 1))
                .andExpect(is("$.data[0].liked", true)).andExpect(is("$.data[0].replies[0].replyToNickname", "ca"));
        call("POST /api/comment/" + top + "/like", b).andExpect(is("$.data", false));
        // An anonymous caller can read the list and sees the count back at 0 after b's unlike.
        call("GET /api/comment/article/5", null).andExpect(is("$.data[0].likeCount", 0));
        // Only the author may delete a comment; b gets PERMISSION_DENIED.
        call("DELETE /api/comment/" + top, b).andExpect(code(40300));
        call("DELETE /api/comment/" + top, a).andExpect(code(200));
        // A deleted comment keeps its row with status 3 and shows in the admin list filtered by
        // that status.
        call("GET /api/admin/comment/list?status=3", admin).andExpect(is("$.data.list[0].id", top));
        // Auditing back to status 1 restores the comment; an unknown ID gives COMMENT_NOT_FOUND.
        call("POST /api/admin/comment/" + top + "/audit?status=1", admin).andExpect(code(200));
        call("POST /api/admin/comment/999/audit?status=1", admin).andExpect(code(40401));
        // The admin delete hides the comment again, so the article list ends up empty.
        call("DELETE /api/admin/comment/" + top, admin).andExpect(code(200));
        call("GET /api/comment/article/5", null).andExpect(is("$.data.length()", 0));
    }

    @Test
    void apiDocsAreOpen() throws Exception {
        // The API docs and Swagger UI are reachable without a token, in line with the open paths
        // in SecurityConfig.
        call("GET /v3/api-docs", null).andExpect(jsonPath("$.paths['/api/comment/{id}/like']").exists());
        call("GET /swagger-ui/index.html", null).andExpect(status().is(200));
    }
}
