/* Stand-in for AndBase's AbIocView (not served by any registry), written from the app's calls: marks an activity field to be bound by AbActivity. */
package com.ab.view.ioc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AbIocView {
	/** id of the view to bind */
	int id();

	/** name of a public method(View) of the activity to call on click; empty for none */
	String click() default "";
}
