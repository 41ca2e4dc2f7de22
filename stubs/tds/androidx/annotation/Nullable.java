/*
 * Stand-in for the repackaged androidx annotation Nullable (documentation only).
 */
package tds.androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
