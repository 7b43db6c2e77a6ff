/*
 * Declares a runtime annotation for classes or methods, inherited by subclasses of an annotated
 * class, that names one class, BaseSignedService by default.
 */
package cn.obdevia.signature.annotation;

import cn.obdevia.signature.service.BaseSignedService;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解， 标识业务与秘钥的映射关系，可用于方法或Class上
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface SignedMapping {
    // Left unset, this yields BaseSignedService.class; Class<?> accepts any class.
    Class<?> value() default BaseSignedService.class;
}
