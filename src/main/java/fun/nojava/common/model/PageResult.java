/*
 * One page of items, with the total row count and the page number and size as requested.
 */
package fun.nojava.common.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PageResult<T> {
    private List<T> list;
    private long total;
    private long page;
    private long pageSize;
}
