/*
 * Runtime-retained field annotation that gives a column its required name, plus an optional type
 * string and lenght, which default to "" and 0.
 */
package cn.gc.popgame.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表的列注解
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	
	String type() default "";

	String name();

	int lenght() default 0;
}
