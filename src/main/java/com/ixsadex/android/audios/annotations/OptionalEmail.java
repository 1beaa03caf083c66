package com.ixsadex.android.audios.annotations;

import com.mobsandgeeks.saripaar.annotation.ValidateUsing;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An email field that may be left empty; register it with Validator.registerAnnotation before a
 * Validator is built.
 */
@ValidateUsing(OptionalEmailRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OptionalEmail {
    boolean allowLocal() default false;

    int sequence() default -1;

    /**
     * -1 means no message resource, so the message text below is used instead.
     */
    int messageResId() default -1;

    /**
     * This is the text the feedback form shows for a malformed address.
     */
    String message() default "Invalid email";
}
