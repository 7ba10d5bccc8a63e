package com.sysalin.tv;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * The singleton component implements this, so Hilt_SysalinApplication can inject the application
 * through the component it built.
 */
@OriginatingElement(
    topLevelClass = SysalinApplication.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface SysalinApplication_GeneratedInjector {
  void injectSysalinApplication(SysalinApplication sysalinApplication);
}
