// Stand-in for xUtils 3 (org.xutils): @Column (a stored field), written from the app's callers.
package org.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    String name();

    /** The primary key; an int/long id left 0 is generated on save and bound back. */
    boolean isId() default false;
}
