// Stand-in for ProGuard's annotations (com.guardsquare:proguard-annotations, which the registry
// here does not serve): marks code that shrinking must keep under its name.
package proguard.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Keep {
}
