/*
 * User row. type and status hold UserType and UserStatus codes, and deleted is the logical-delete
 * flag that MyBatis-Plus adds to its queries.
 */
package fun.nojava.module.system.entity;

import com.baomidou.mybatisplus.annotation.TableLogic;

import lombok.Data;

@Data
public class User {
    private Long id;
    private String email;
    private String password;
    private String nickname;
    private String avatar;
    private String bio;
    private Integer type;
    private Integer status;
    @TableLogic
    private Integer deleted;
    private Integer articleCount;
}
