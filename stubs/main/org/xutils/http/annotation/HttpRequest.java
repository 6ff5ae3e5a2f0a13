// Stand-in for xUtils 3 (org.xutils): @HttpRequest on a RequestParams subclass, written from the app's callers.
package org.xutils.http.annotation;

import org.xutils.http.app.ParamsBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface HttpRequest {
    String host();

    String path() default "";

    /** Left at ParamsBuilder.class: no builder from the annotation, the uri is host[/path]. */
    Class<? extends ParamsBuilder> builder() default ParamsBuilder.class;

    String[] signs() default {};

    String[] cacheKeys() default {};
}
