/*
 * Stand-in for the repackaged androidx annotation UiThread (documentation only).
 */
package tds.androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface UiThread {
}
