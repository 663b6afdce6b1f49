package org.acra.annotation;

import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.sender.HttpSender;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for ACRA's settings annotation on the Application class (org.acra), read by ACRA.init. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
	String formUri();

	HttpSender.Type reportType();

	ReportingInteractionMode mode();

	ReportField[] customReportContent();

	String formKey();
}
