/*
 * One row per follower and followed pair, counted for follower and following totals.
 */
package fun.nojava.module.system.entity;

import lombok.Data;

@Data
public class UserFollow {
    private Long id;
    private Long followerId;
    private Long followedId;
}
