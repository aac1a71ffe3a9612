// Stand-in for the annotation of the vendor's password SDK, which no registry serves.
// XmlUtil only asks whether a class carries it, so it has no members.
package javapasswordsdk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface CyberArkGetPassword {
}
