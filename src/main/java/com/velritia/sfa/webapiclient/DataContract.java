/*
 * Annotation kept at runtime so reflection can read its value, Name and Namespace strings, all
 * empty by default.
 */
package com.velritia.sfa.webapiclient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataContract {
    
    String value() default "";
    
    String Name() default "";

    String Namespace() default "";
}
