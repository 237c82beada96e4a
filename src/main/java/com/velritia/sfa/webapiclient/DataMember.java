/*
 * Annotation kept at runtime with value and Name strings (empty by default), IsRequired and
 * EmitDefaultValue flags (false by default) and an Order (0 by default).
 */
package com.velritia.sfa.webapiclient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DataMember 
{
	
    String value() default "";
    
    String Name() default "";
    
    boolean IsRequired() default false;

    boolean EmitDefaultValue() default false;
    
    int Order() default 0;
}
