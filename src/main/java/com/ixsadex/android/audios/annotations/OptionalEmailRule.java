/*
 * Validates an optional email: empty text passes, and any other text must pass the email
 * validator.
 */
package com.ixsadex.android.audios.annotations;

import com.mobsandgeeks.saripaar.AnnotationRule;

import commons.validator.routines.EmailValidator;

public class OptionalEmailRule extends AnnotationRule<OptionalEmail, String> {

    protected OptionalEmailRule(OptionalEmail annotation) {
        super(annotation);
    }

    @Override
    public boolean isValid(String email) {
        if("".equals(email))
            return true;

        // The annotation's allowLocal flag is passed on to the validator instance.
        return EmailValidator.getInstance(mRuleAnnotation.allowLocal()).isValid(email);
    }
}
