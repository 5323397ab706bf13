/*
 * Boots the Spring application and registers the mapper packages of the system and comment modules
 * as beans. It also adds a MyBatis-Plus interceptor so that selectPage queries are paged.
 */
package fun.nojava;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@MapperScan({"fun.nojava.module.system.mapper", "fun.nojava.module.comment.mapper"})
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    /**
     * 分页插件，方言按 JDBC URL 识别
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // The comment and user services rely on this inner interceptor when they call selectPage,
        // for both the page limit and the total count.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor());
        return interceptor;
    }
}
