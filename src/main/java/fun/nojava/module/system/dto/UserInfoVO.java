/*
 * Lombok generates accessors, equals/hashCode, both constructors and a builder for this user view,
 * which the user endpoints return.
 */
package fun.nojava.module.system.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserInfoVO {

  private Long id;
  private String email;
  private String nickname;
  private String avatar;
  private String bio;
  private Integer type;
  private Integer status;
  private Integer articleCount;
  private Integer followerCount;
  private Integer followingCount;
}
