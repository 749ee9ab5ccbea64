/*
 * Runtime-retained class annotation that carries a required table name, so it can be read by
 * reflection when the program runs.
 */
package cn.gc.popgame.tools.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表注解
 * 
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	
	String name() ;

}
