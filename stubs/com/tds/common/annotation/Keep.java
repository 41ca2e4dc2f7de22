/*
 * Stand-in for the common module's Keep marker (kept from shrinking).
 */
package com.tds.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
